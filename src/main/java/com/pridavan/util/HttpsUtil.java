/*
 * Posts a string body over HTTPS and returns the response text, retrying failed attempts. Building
 * an instance replaces the process-wide HttpsURLConnection defaults. It installs a TLS socket
 * factory whose trust manager forwards every check to the platform's default X509 trust manager.
 * It also installs a hostname verifier that forwards to the verifier that was the default at that
 * moment. doPost(content, url) starts the retry chain at 0, and the private overload recurses with
 * a growing count.
 */
package com.pridavan.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtil {
	private int count;
	private boolean flag = false;

	/**
	 * If building the context fails, the socket factory default stays as it was, but the hostname
	 * verifier is still replaced.
	 */
	public HttpsUtil() {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			X509TrustManager xtm = new easyTrustManager();
			X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
			sslContext.init(null, xtmArray, new SecureRandom());
		} catch (GeneralSecurityException gse) {
			gse.printStackTrace();
			sslContext = null;
		}
		if (sslContext != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());
		}
		HttpsURLConnection.setDefaultHostnameVerifier(new easyHostnameVerifier());

	}

	/**
	 * Each new HttpsUtil captures the verifier installed by the one before it, so repeated
	 * construction builds a chain of delegating verifiers that ends at the original default.
	 */
	class easyHostnameVerifier implements HostnameVerifier {
		// verifier that was the default before this one was installed
		private final HostnameVerifier systemVerifier = HttpsURLConnection
				.getDefaultHostnameVerifier();

		public boolean verify(String arg0, SSLSession arg1) {
			return systemVerifier.verify(arg0, arg1);
		}
	}

	class easyTrustManager implements X509TrustManager {
		// platform trust store used to validate peers
		private X509TrustManager systemTrustManager;

		/**
		 * Initializing with a null KeyStore loads the platform's default trust anchors, and the
		 * first X509TrustManager found is used. If none is found, construction fails with a
		 * GeneralSecurityException, which the HttpsUtil constructor catches.
		 */
		easyTrustManager() throws GeneralSecurityException {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					systemTrustManager = (X509TrustManager) manager;
					break;
				}
			}
			if (systemTrustManager == null) {
				throw new GeneralSecurityException("No X509TrustManager available");
			}
		}

		public void checkClientTrusted(X509Certificate[] cert, String arg1)
				throws CertificateException {
			systemTrustManager.checkClientTrusted(cert, arg1);
		}

		public void checkServerTrusted(X509Certificate[] cert, String arg1)
				throws CertificateException {
			systemTrustManager.checkServerTrusted(cert, arg1);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return systemTrustManager.getAcceptedIssuers();
		}
	}

	protected String doPost(final String content, final String postUrl) {
		return doPost(content, 0,postUrl);
	}

	/**
	 * count is an instance field that each level resets from retryCount, so concurrent posts on
	 * one instance share it.
	 */
	private String doPost(final String content, final int retryCount, String postUrl) {
		HttpsURLConnection conn = null;
		OutputStream out = null;
		BufferedReader br = null;
		InputStream is = null;
		StringBuffer sb = new StringBuffer("");
		
		try {
			count = retryCount;
			URL url = new java.net.URL(postUrl);
			conn = (HttpsURLConnection) (url.openConnection());

			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "close");// 关闭连接状态
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);

			out = conn.getOutputStream();
			if (out == null) {
				return "";
			}
			// getBytes() uses the platform default charset.
			out.write(content.getBytes());
			out.flush();
			out.close();
			is = conn.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			String line = "";
			// readLine drops line terminators, so a multi-line body comes back joined without
			// newlines.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			 // This check runs only after the body has been read, and a retry's text replaces what
			 // was read. Starting from 0, calls with counts 0 through 5 run, six attempts in all,
			 // before the limit stops further retries.
			 if (count < 5 && conn.getResponseCode() == -1) {// 连接超链接,未获服务器响应则再次尝试连接
				 count++;
				 String t = doPost(content, count, postUrl);
				 if (t != null) {
					 sb = new StringBuffer(t);
				 }
				 if (count == 5 && !flag) {
					 flag = true;
				 }
			 }
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e("httpsUtil", "Https Get MalformedURLException");
		} catch (IOException e) {
			// c is used only as the attempt number in the log.
			int c = count + 1;
			// Only a request whose body was never sent is tried again.
			if (count < 5 && out == null) {
				count++;
				Log.e("httpsUtil", "connect get an IOException retry to connect"
								+ "times=" + c);
				String t = doPost(content, count, postUrl);
				if (t != null) {
					sb = new StringBuffer(t);
				}
				if (count == 5 && !flag) {
					flag = true;
				}
			} else {
				Log.e("httpsUtil", "Https Get IOException " + e.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close errors are swallowed, so they never replace the text already collected.
			if (conn != null)
				conn.disconnect();
			try {
				if (out != null)
					out.close();
				if (is != null)
					is.close();
				if (br != null)
					br.close();
			} catch (Throwable e) {

			}
		}
		// Returns an empty string, never null, when every attempt fails or the URL is malformed.
		return sb.toString();
	}
}
