/*
 * Builds a URL-encoded form body from name-value pairs and posts it with HttpURLConnection, using
 * 15-second connect and read timeouts. It then reads the whole answer into a UTF-8 string. The
 * connection is disconnected in finally, whatever the outcome.
 */
package com.evmerel.payment.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * Posts UTF-8 forms to the payment servers. Every failure (no connection, a non-2xx answer) comes
 * out as a RuntimeException, so callers without a throws clause can pass it on.
 */
public class NetworkRequestAgent {
	/**
	 * Milliseconds, applied both to connecting and to reading.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * The context is not kept.
	 */
	public NetworkRequestAgent(Context context) {
	}

	/**
	 * Returns the answer's body. A null value is sent as an empty one.
	 */
	public String sendRequest(String url, NameValuePair... params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// Pairs are joined in the given order, e.g. (a, "x y") and (b, null) give a=x+y&b=.
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			// Encoded once up front so setFixedLengthStreamingMode gets the exact byte count. An
			// empty params list posts a zero-length body.
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			// Answers such as 302 or 404 throw before any body is read.
			if (code < 200 || code > 299) {
				throw new RuntimeException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int length;
			while ((length = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, length);
			}
			in.close();
			return buffer.toString("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException("request to " + url + " failed", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The same post as sendRequest under another name.
	 */
	public String checkForPayAppUpdate(String url, NameValuePair[] params) {
		return sendRequest(url, params);
	}
}
