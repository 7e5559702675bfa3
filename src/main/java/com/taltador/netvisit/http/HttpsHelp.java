package com.taltador.netvisit.http;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Blocking JSON POSTs over HTTPS, trusting what the platform trusts.
 */
public class HttpsHelp {

	/**
	 * Posts the JSON text in enc and returns the reply text, or null when the server does not
	 * answer 200.
	 */
	public static String sendPOSTRequestForInputStream(String url, String json, String enc) throws Exception {
		byte[] data = json.getBytes(enc);
		HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json; charset=" + enc);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return HttpVisit.readText(conn.getInputStream(), enc);
		} finally {
			conn.disconnect();
		}
	}
}
