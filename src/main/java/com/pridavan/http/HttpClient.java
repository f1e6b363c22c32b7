/*
 * Sends each JSON-RPC request as a UTF-8 POST body to the fixed address and returns the response
 * body decoded as UTF-8. JSONRpcClient calls doPost, which wraps post: a failed post is rethrown
 * when isRetry is false and tried once more when it is true. Each post opens its own connection
 * and always disconnects it in the finally block.
 */
package com.pridavan.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONRpcClient;

/**
 * The JSONRpcClient that posts each request to its address.
 */
public class HttpClient extends JSONRpcClient {

	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 20000;

	private final String address;

	public HttpClient(String address) {
		this.address = address;
	}

	@Override
	protected String doPost(String request, boolean isRetry) throws IOException {
		try {
			return post(request);
		} catch (IOException e) {
			if (!isRetry) {
				throw e;
			}
			return post(request);
		}
	}

	private String post(String request) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 fails the call; a 500, for example, becomes an IOException
			// naming the code and the address, which doPost may then retry.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + address);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
