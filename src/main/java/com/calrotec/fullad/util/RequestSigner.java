package com.calrotec.fullad.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Signs ad requests: the sign is the MD5 hex of the URL's query part followed by the app's secret.
 */
public final class RequestSigner {

	private static final String SECRET = "fullad-2014";

	private RequestSigner() {
	}

	private static String sign(String query) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest((query + SECRET).getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	// Sends the signed URL with GET and returns the body; any answer but 200 throws.
	public static String sendRequest(String url) throws Exception {
		String query = url.substring(url.indexOf('?') + 1);
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "&sign=" + sign(query)).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("ad server answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
