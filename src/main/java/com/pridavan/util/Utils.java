/*
 * Gathers the app's network and text helpers. Every HTTP call goes through openConnection, which
 * adds the operator proxy on WAP connections and sets fixed timeouts. The download and upload
 * helpers build on it, return null or false instead of throwing, and disconnect in finally.
 * doRequest carries out the generic Request/Response objects, with headers passed as JSON text.
 * The remaining helpers keep a synchronized map of looked-up locations, turn face codes in text
 * into image spans, and map scores to levels.
 */
package com.pridavan.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.pridavan.PiaoaoApplication;
import com.pridavan.global.GlobalField;
import com.melrirel.common.util.http.Request;
import com.melrirel.common.util.http.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Utils {
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	/** Reverse-geocoding results by request URL; a null value marks a lookup still running. */
	private static final HashMap<String, String> locationCache = new HashMap<String, String>();

	/** Score a user needs to reach each level: 10 * level * level (0, 10, 40, 90, 160, ...). */
	private static final int SCORE_PER_LEVEL_SQUARE = 10;

	public static boolean IsConnectedToNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is up, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean connectWifi() {
		ConnectivityManager cm = (ConnectivityManager) PiaoaoApplication.globalContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only reports whether Wi-Fi is connected; it does not connect.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * True on a mobile connection through a WAP access point, which only reaches the web through
	 * the operator's proxy GlobalField.hostUrl:hostPort.
	 */
	public static boolean isNeedProxy() {
		ConnectivityManager cm = (ConnectivityManager) PiaoaoApplication.globalContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		// On a mobile connection the extra info holds the access point name, which is compared
		// without regard to case.
		String apn = info.getExtraInfo();
		return apn != null && (apn.equalsIgnoreCase("cmwap") || apn.equalsIgnoreCase("uniwap")
				|| apn.equalsIgnoreCase("3gwap"));
	}

	static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn;
		if (isNeedProxy()) {
			// The proxy address is read from GlobalField on every call.
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(GlobalField.hostUrl, GlobalField.hostPort));
			conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		} else {
			conn = (HttpURLConnection) new URL(url).openConnection();
		}
		// These defaults are in milliseconds; doRequest may override them per request.
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads until the stream ends; the caller still closes the stream.
		while ((len = is.read(buffer)) > 0) {
			bos.write(buffer, 0, len);
		}
		return bos.toByteArray();
	}

	/** Body of a GET on url, or null when it does not answer 200. */
	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			// Any other status, 206 included, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				return readAll(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			// disconnect runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Body of a GET on url as UTF-8 text, or null when it does not answer 200. */
	static String downloadText(String url) {
		byte[] data = download(url);
		try {
			// Always decoded as UTF-8, whatever charset the server names.
			return data == null ? null : new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** Downloads and decodes the image at url; null when that fails. */
	public static Bitmap downloadImage(String url) {
		byte[] data = download(url);
		try {
			// Decoding a large image can exhaust memory; that case gives null instead of crashing.
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Downloads the voice clip at url to the voice folder as name.amr. A failed download leaves no
	 * file behind.
	 */
	public static boolean downloadVoice(String url, String name) {
		// The name gets .amr appended, and an existing file of that name is overwritten.
		File file = new File(AsyncTaskFactory.getInstance().folderVoice + "/" + name + ".amr");
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		boolean ok = false;
		try {
			conn = openConnection(url);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				// ok is set only after the whole body has been copied.
				ok = true;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				// A failed close may leave data unwritten, so the download counts as failed.
				ok = false;
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (!ok) {
			// Removes a partial file; when nothing was written, the delete simply finds no file.
			file.delete();
		}
		return ok;
	}

	/**
	 * The server's Last-Modified time of url in milliseconds, as a decimal string; null when the
	 * server gives none or cannot be reached.
	 */
	public static String getLastModifyTime(String url) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			// HEAD fetches only the headers, which is enough for Last-Modified.
			conn.setRequestMethod("HEAD");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			long time = conn.getLastModified();
			// getLastModified gives 0 when the header is absent.
			return time == 0 ? null : String.valueOf(time);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static boolean isExistLocationKey(String key) {
		// All access goes through this lock because HashMap is not thread-safe.
		synchronized (locationCache) {
			return locationCache.containsKey(key);
		}
	}

	public static void putlocationKey(String key, String location) {
		synchronized (locationCache) {
			locationCache.put(key, location);
		}
	}

	/**
	 * POSTs data to baseUrl with the given query and returns the trimmed answer, or null unless
	 * the server answers 200.
	 */
	private static String upload(String baseUrl, String query, String contentType, byte[] data) {
		HttpURLConnection conn = null;
		try {
			// A base URL without a query gets '?' before the query, and one that already has a
			// query gets '&'.
			String url = baseUrl + (baseUrl.indexOf("?") == -1 ? "?" : "&") + query;
			conn = openConnection(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			// Must be set before getOutputStream; the body is then streamed with a Content-Length
			// header instead of being buffered.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				// trim drops surrounding whitespace, such as a trailing newline, from the answer,
				// which callers store as a URL.
				return new String(readAll(is), "UTF-8").trim();
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Uploads bitmap as JPEG to GlobalField.imageUploadBaseURL?id=ID&type=TYPE, type being an
	 * UploadFileType: a user head (id is the uid) or circle head (id is the circle id) is then
	 * served at imageDownloadBaseURL/avatar|circle/(id / 10000)/id.jpg; for a message photo the
	 * server answers the photo's URL, kept in GlobalField.piaoxinImageUrl.
	 */
	public static boolean uploadImage(long id, int type, Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// At quality 100 the whole JPEG is held in memory before it is sent.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		String answer = upload(GlobalField.imageUploadBaseURL, "id=" + id + "&type=" + type, "image/jpeg",
				bos.toByteArray());
		if (answer == null) {
			return false;
		}
		// Only a message photo's answer is kept; for heads the answer only signals success.
		if (type == UploadFileType.TYPE_PIAO_TU) {
			GlobalField.piaoxinImageUrl = answer;
		}
		return true;
	}

	/**
	 * Uploads the voice clip to GlobalField.voiceUploadBaseURL?id=UID; the server answers the
	 * clip's URL, kept in GlobalField.piaoxinAudioUrl.
	 */
	public static boolean uploadAudio(long uid, File file) {
		byte[] data;
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				// The whole clip is read into memory and sent with a fixed length.
				data = readAll(fis);
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			return false;
		}
		String answer = upload(GlobalField.voiceUploadBaseURL, "id=" + uid, "audio/amr", data);
		if (answer == null) {
			return false;
		}
		GlobalField.piaoxinAudioUrl = answer;
		return true;
	}

	/**
	 * Carries out request: method "POST" sends reqContent, anything else is a GET. headerParams,
	 * when given, is a JSON object of header names and values, and the answer's headers come
	 * back the same way. The body is returned only when needResponse is set; code is -1 when the
	 * server could not be reached.
	 */
	public static Response doRequest(Request request) {
		Response response = new Response();
		response.rid = request.rid;
		HttpURLConnection conn = null;
		try {
			conn = openConnection(request.reqUrl);
			// A per-request timeout replaces both defaults.
			if (request.timeout != null) {
				conn.setConnectTimeout(request.timeout);
				conn.setReadTimeout(request.timeout);
			}
			if (request.userAgent != null)
				conn.setRequestProperty("User-Agent", request.userAgent);
			if (request.range != null)
				conn.setRequestProperty("Range", request.range);
			if (request.content_type != null)
				conn.setRequestProperty("Content-Type", request.content_type);
			// headerParams is JSON text such as {"Accept":"text/html"}, and each key becomes a
			// request header.
			if (request.headerParams != null) {
				JSONObject headers = new JSONObject(request.headerParams);
				Iterator<String> names = headers.keys();
				while (names.hasNext()) {
					String name = names.next();
					conn.setRequestProperty(name, headers.getString(name));
				}
			}
			// The check uses contains rather than equals, so "HTTPS_POST" also posts.
			boolean post = request.method != null && request.method.contains("POST");
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				// A POST without content still sends an empty body.
				if (request.reqContent != null)
					out.write(request.reqContent.getBytes("UTF-8"));
				out.close();
			}
			// The status is read before anything else, so a failure later in the method keeps it
			// rather than -1.
			response.code = conn.getResponseCode();
			JSONObject headers = new JSONObject();
			for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
				// The status line has a null key and is skipped; a repeated header keeps only its
				// first value.
				if (entry.getKey() != null && !entry.getValue().isEmpty())
					headers.put(entry.getKey(), entry.getValue().get(0));
			}
			response.headerParams = headers.toString();
			// This is -1 when the server sends no length.
			response.contentLength = String.valueOf(conn.getContentLength());
			if (request.needResponse) {
				// getInputStream throws for 4xx and 5xx answers, so their body is read from the
				// error stream, which may be null.
				InputStream is = response.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				if (is != null) {
					try {
						response.responseContent = new String(readAll(is), "UTF-8");
					} finally {
						is.close();
					}
				}
			}
		} catch (Exception e) {
			// code is an object, so null means the server never answered.
			if (response.code == null)
				response.code = -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	/**
	 * doRequest for an HTTPS method ("HTTPS_GET", "HTTPS_POST"), with the platform trust checks
	 * that HttpsUtil installs.
	 */
	public static Response domobHttps(Request request) {
		new HttpsUtil();
		return doRequest(request);
	}

	/** Opens the package installer on folderAPK/fileName. */
	public static void installAPP(Context context, String fileName) {
		// fileName is appended to folderAPK as is, with no separator added.
		File file = new File(AsyncTaskFactory.getInstance().folderAPK + fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Shows each face code of the text, such as "[微笑]", as its face image
	 * (GlobalField.mFaceContents to GlobalField.mThumbIds).
	 */
	public static CharSequence parsePiaoxinContent(String content) {
		if (content == null) {
			return null;
		}
		SpannableString spannable = new SpannableString(content);
		Resources res = PiaoaoApplication.globalContext.getResources();
		// mFaceContents and mThumbIds are parallel arrays: face code i is shown with image i.
		for (int i = 0; i < GlobalField.mFaceContents.length; i++) {
			String face = GlobalField.mFaceContents[i];
			int index = content.indexOf(face);
			while (index != -1) {
				Drawable drawable = res.getDrawable(GlobalField.mThumbIds[i]);
				// ImageSpan draws within the drawable's bounds, so without this the face would
				// have no size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), index, index + face.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after each match, so a code repeated back to back gets one
				// span per occurrence.
				index = content.indexOf(face, index + face.length());
			}
		}
		return spannable;
	}

	public static int calcMinScoreForLevel(int level) {
		return SCORE_PER_LEVEL_SQUARE * level * level;
	}

	public static int calcLevelForScore(int score) {
		int level = 0;
		// A score of 100 passes levels 1 (10), 2 (40) and 3 (90) but not 4 (160), giving level 3;
		// a negative score stays at level 0.
		while (calcMinScoreForLevel(level + 1) <= score) {
			level++;
		}
		return level;
	}
}
