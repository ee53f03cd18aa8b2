/*
 * Sends one form-encoded POST and reads the whole reply back as text in the same charset. It
 * encodes each entry, opens the connection with 10-second timeouts, streams a fixed-length body
 * and always disconnects. Network failures and HTTP error statuses surface as IOException from
 * getInputStream.
 */
package com.beldelin.platform.review.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

	/**
	 * POSTs params form-encoded in the given encoding and returns the response body.
	 */
	public static String submitPostData(String strUrl, Map<String, String> params, String encode) throws IOException {
		StringBuilder body = new StringBuilder();
		// Fields follow the map's iteration order, and a null value is sent as empty. For example,
		// q="a b" and k=null in utf-8 give q=a+b&k=, in HashMap's order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encode));
		}
		byte[] data = body.toString().getBytes(encode);

		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
			// The length is the byte count of the encoded body, so multibyte characters are
			// counted correctly, and the body is streamed rather than buffered.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				res.write(buf, 0, n);
			}
			in.close();
			return new String(res.toByteArray(), encode);
		} finally {
			conn.disconnect();
		}
	}
}
