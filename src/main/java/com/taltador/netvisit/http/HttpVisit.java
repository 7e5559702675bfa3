/*
 * Sends blocking HTTP POSTs and returns the whole reply, or null for any status other than 200.
 * Both form senders build a body and go through post, which opens the connection, writes the body
 * at a fixed length, checks the status and reads the reply into memory. The connection is
 * disconnected on every path, including early returns and exceptions.
 */
package com.taltador.netvisit.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking form POSTs (application/x-www-form-urlencoded). Returns the reply text, or null when the
 * server does not answer 200. The JVM's proxy settings apply.
 */
public class HttpVisit {

	/**
	 * Encodes each parameter in enc as k=v&k=v and posts it.
	 */
	public static String sendPostRequest(String url, Map<String, String> params, String enc) throws Exception {
		// A null map gives an empty body and a null value gives k=; entries follow the map's
		// order, and with UTF-8 {a: "x y"} becomes a=x+y.
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), enc)).append('=').append(URLEncoder.encode(value, enc));
			}
		}
		return sendPostRequest(url, sb.toString(), enc);
	}

	/**
	 * Posts an already encoded parameter string as the body, in enc.
	 */
	public static String sendPostRequest(String url, String params, String enc) throws Exception {
		// A null string is sent as an empty body, and the reply is decoded with the same enc
		// whatever charset the server declares.
		byte[] reply = post(url, "application/x-www-form-urlencoded; charset=" + enc,
				(params == null ? "" : params).getBytes(enc));
		return reply == null ? null : new String(reply, enc);
	}

	/**
	 * Posts data as contentType, with any further header name/value pairs, and returns the reply's
	 * bytes, or null when the server does not answer 200.
	 */
	public static byte[] post(String url, String contentType, byte[] data, String... headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting may take 15 s and each read wait 30 s; longer waits throw a timeout out
			// of the call.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", contentType);
			// Headers come in name and value pairs; an odd trailing name is ignored, so three
			// strings set one header.
			for (int i = 0; i + 1 < headers.length; i += 2) {
				conn.setRequestProperty(headers[i], headers[i + 1]);
			}
			// The body is streamed with a fixed Content-Length, so exactly data.length bytes must
			// be written.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any other status, even another 2xx, gives null, and the error body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					reply.write(buffer, 0, n);
				}
				return reply.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
