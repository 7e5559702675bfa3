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
		byte[] data = (params == null ? "" : params).getBytes(enc);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + enc);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readText(conn.getInputStream(), enc);
		} finally {
			conn.disconnect();
		}
	}

	static String readText(InputStream in, String enc) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), enc);
		} finally {
			in.close();
		}
	}
}
