/*
 * Posts JSON through HttpVisit.post with a JSON content type and turns the reply back into text.
 */
package com.taltador.netvisit.http;

/**
 * Blocking JSON POSTs over HTTPS, trusting what the platform trusts.
 */
public class HttpsHelp {

	/**
	 * Posts the JSON text in enc and returns the reply text, or null when the server does not
	 * answer 200.
	 */
	public static String sendPOSTRequestForInputStream(String url, String json, String enc) throws Exception {
		// No extra headers; the timeouts and the 200-or-null rule of HttpVisit.post apply.
		byte[] reply = HttpVisit.post(url, "application/json; charset=" + enc, json.getBytes(enc));
		return reply == null ? null : new String(reply, enc);
	}
}
