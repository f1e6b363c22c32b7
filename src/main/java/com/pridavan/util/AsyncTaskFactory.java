/*
 * Runs the app's background work on AsyncTask subclasses: voice-clip downloads, location lookups
 * through GpsUtil, generic HTTP(S) requests and APK downloads. Each task hands its result to a
 * callback passed by the caller, and it does so from onPostExecute on the UI thread. One shared
 * instance, obtained through getInstance, owns the storage folder paths and creates those folders
 * when it is first built. Each task stores its callback through an overloaded execute before it
 * starts, so the callback must be given in that call. Voice and location requests are
 * de-duplicated by their first parameter while a task runs, but plain requests and APK downloads
 * are not.
 */
package com.pridavan.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.pridavan.PiaoaoApplication;
import com.pridavan.global.GlobalField;
import com.melrirel.common.util.http.Request;
import com.melrirel.common.util.http.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AsyncTaskFactory {
	private static AsyncTaskFactory _instance;
	private static final String TAG = AsyncTaskFactory.class.getSimpleName() + " # init";
	/**
	 * Holds the keys (the first parameter) of voice downloads still running; an entry is added
	 * before its task starts and removed in onPostExecute, whether or not the download succeeded.
	 */
	private LinkedList<String> requestQueue = new LinkedList<String>();
	/**
	 * All folders sit under external storage; folderMap gets its provider suffix in the
	 * constructor or in changeMap, and folderAPK is the bare root.
	 */
	public String folder = Environment.getExternalStorageDirectory() + "/melrirel/.userhead";
	public String folderCircle = Environment.getExternalStorageDirectory() + "/melrirel/.circleHead";
	public String folderPiaotu = Environment.getExternalStorageDirectory() + "/melrirel/.piaotu";
	public String folderMap = Environment.getExternalStorageDirectory() + "/melrirel/";
	public String folderWeibo = Environment.getExternalStorageDirectory() + "/melrirel/.sinaweibo/";
	public String folderSoft = Environment.getExternalStorageDirectory() + "/melrirel/.soft";
	public String folderVoice = Environment.getExternalStorageDirectory() + "/melrirel/.voice";
	public String folderAPK = Environment.getExternalStorageDirectory() + "/melrirel/";

	public static final String TYPE_USERHEAD = "userhead";
	public static final String TYPE_CIRLCE_HEAD = "circlehead";
	public static final String TYPE_PIAOTU = "piaotu";

	private AsyncTaskFactory() {

		// The map folder is chosen from GlobalField.isGoogle at construction time, giving either
		// .../melrirel/.googlemap or .../melrirel/.gaode.
		if (GlobalField.isGoogle) {
			folderMap = folderMap + ".googlemap";
		} else {
			folderMap = folderMap + ".gaode";
		}

		// mkdirs also creates the melrirel root, which is why folderAPK needs no call of its own;
		// folders that already exist are left untouched.
		File f = new File(folderPiaotu);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(folder);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(folderMap);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(folderSoft);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(folderCircle);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(folderWeibo);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(folderVoice);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Rebuilds the path from the storage root instead of appending to it, so repeated calls never
	 * stack suffixes.
	 */
	public void changeMap() {
		if (GlobalField.isGoogle) {
			folderMap = Environment.getExternalStorageDirectory() + "/melrirel/.googlemap";
		} else {
			folderMap = Environment.getExternalStorageDirectory() + "/melrirel/.gaode";
		}
	}

	/**
	 * 0 selects the Google folder; every other value, including negatives, selects .gaode. Only
	 * the folder changes; getMapUrl still reads GlobalField.isGoogle.
	 */
	public void changeMap(int i) {
		if (i == 0) {
			folderMap = Environment.getExternalStorageDirectory() + "/melrirel/.googlemap";
		} else {
			folderMap = Environment.getExternalStorageDirectory() + "/melrirel/.gaode";
		}
	}

	/**
	 * Creates the instance lazily on the first call, and that call also creates the folders; later
	 * calls return the same object.
	 */
	public final static AsyncTaskFactory getInstance() {
		if (_instance == null) {
			_instance = new AsyncTaskFactory();
		}
		return _instance;
	}

	/**
	 * params[0] is both the de-duplication key and the download source, and params[1] is the file
	 * name. A second call with the same key while the first is running is dropped, and its
	 * callback is never called.
	 */
	public final void addVoiceTask(
			final ILocationStrCallback resultCallback, final String... params) {
		if (!requestQueue.contains(params[0])) {
			requestQueue.add(params[0]);
			new GetVoiceAsyncTask().execute(resultCallback, params);
		}
	}

	private class GetVoiceAsyncTask extends
			AsyncTask<String, Integer, String> {
		private ILocationStrCallback _resultCallback;
		private String key;

		/**
		 * Stores the callback before starting so onPostExecute can see it; the inner call resolves
		 * to AsyncTask's own execute(String...).
		 */
		public final void execute(
				final ILocationStrCallback resultCallback,
				final String... params) {
			_resultCallback = resultCallback;
			execute(params);
		}

		@Override
		protected final String doInBackground(final String... params) {
			// Kept so onPostExecute can remove the same entry from requestQueue.
			key = params[0];
			// On success the path is built from params[1], so the name "a1" gives
			// folderVoice/a1.amr; on failure the callback receives null.
			if (Utils.downloadVoice(params[0], params[1])) {
				return folderVoice + "/" + params[1] + ".amr";
			}
			return null;
		}

		@Override
		protected final void onPostExecute(final String result) {
			// The key is removed before the callback runs, so the callback may start a new
			// download with the same key.
			requestQueue.remove(key);
			if (_resultCallback != null) {
				_resultCallback.resultCallback(result);
			}
		}
	}

	/**
	 * Storing a null value at once marks the key as pending, so repeat calls for the same key are
	 * ignored while the lookup runs.
	 */
	public final void addLocationTask(
			final IResultCallback resultCallback, final String... params) {
		if (!Utils.isExistLocationKey(params[0])) {
			Utils.putlocationKey(params[0], null);
			new GetFromLocationAsyncTask().execute(resultCallback, params);
		}
	}

	/**
	 * Not de-duplicated: each call starts a new task.
	 */
	public final void addRequestTask(final IResponseback resultCallBack,
			final Request param) {
		new RequestAsyncTask().execute(resultCallBack, param);
	}

	private class RequestAsyncTask extends
			AsyncTask<Request, Integer, ResponseResult> {
		private IResponseback _resultCallback;

		public final void execute(final IResponseback resultCallback,
				final Request... params) {
			_resultCallback = resultCallback;
			execute(params);
		}

		@Override
		protected final ResponseResult doInBackground(
				final Request... params) {
			Request request = params[0];
			final ResponseResult result = new ResponseResult();
			// A null request or a null method leaves response null, but the callback still gets a
			// non-null ResponseResult. Any method string containing "HTTPS" goes through
			// Utils.domobHttps.
			if (request != null && request.method != null) {
				if (request.method.contains("HTTPS")) {
					result.response = Utils.domobHttps(request);
				} else
					result.response = Utils.doRequest(request);
			}

			return result;
		}

		@Override
		protected final void onPostExecute(final ResponseResult result) {
			if (_resultCallback != null) {
				_resultCallback.resultCallback(result);
			}
		}
	}

	private class GetFromLocationAsyncTask extends
			AsyncTask<String, Integer, String> {
		private IResultCallback _resultCallback;
		private String url;
		private boolean isHome;

		public final void execute(
				final IResultCallback resultCallback,
				final String... params) {
			_resultCallback = resultCallback;
			execute(params);
		}

		@Override
		protected final String doInBackground(
				final String... params) {
			// Exactly four parameters set isHome; params[0] is also the key that addLocationTask
			// stored.
			isHome = params.length == 4;
			url = params[0];
			return GpsUtil.gpsToLocation(isHome, params);
		}

		@Override
		protected final void onPostExecute(final String result) {
			// Replaces the null placeholder with the result, which may itself be null. The
			// callback always gets null, so callers read the value back through Utils.
			Utils.putlocationKey(url, result);
			if (_resultCallback != null) {
				_resultCallback.resultCallback(null);
			}
		}
	}

	/**
	 * Returns the running task so the caller can stop it with cancel().
	 */
	public final DownLoadUpdateAPK addDownLoadAPK(
			final ProgressCallback resultCallback,
			final String... params) {

		DownLoadUpdateAPK apkTask = new DownLoadUpdateAPK();
		apkTask.execute(resultCallback, params);
		return apkTask;
	}

	public class DownLoadUpdateAPK extends AsyncTask<String, Integer, Integer> {
		private ProgressCallback _resultCallback;
		/**
		 * volatile so that a write from the caller's thread is seen by the read loop in
		 * doInBackground, which checks it once per chunk.
		 */
		private volatile boolean cancel;

		public void cancel() {
			cancel = true;
		}

		public final void execute(final ProgressCallback resultCallback,
				final String... params) {
			_resultCallback = resultCallback;
			execute(params);
		}

		@Override
		protected final Integer doInBackground(final String... params) {
			// -1 means failure (no network, null URL, a non-200 status, an I/O error or a cancel);
			// only a complete read sets 100.
			Integer result = -1;
			if (!Utils.IsConnectedToNetwork(PiaoaoApplication.globalContext))
				return result;

			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet;
			String url = params[0];

			if (url == null) {
				return result;
			}
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// When Utils.isNeedProxy() is true, traffic routes through
				// GlobalField.hostUrl:hostPort; the request itself is built the same way in both
				// branches.
				if (Utils.isNeedProxy()) {
					HttpHost proxy = new HttpHost(GlobalField.hostUrl,
							GlobalField.hostPort, "http");
					httpClient.getParams().setParameter(
							"http.route.default-proxy", proxy);

					httpGet = new HttpGet(url);
				} else {
					httpGet = new HttpGet(url);
				}

				HttpParams httpParams = httpClient.getParams();
				// Allows 3 s to connect and 5 s of silence between reads before the request fails.
				HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
				HttpConnectionParams.setSoTimeout(httpParams, 5000);
				HttpResponse response = httpClient.execute(httpGet, localContext);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					File file;
					try {
						// With only a URL the file is folderAPK/piaoxin.apk; otherwise params[1]
						// names it, so "v2" gives v2.apk.
						if (params.length == 1) {
							file = new File(folderAPK + "piaoxin.apk");
						} else {
							file = new File(folderAPK + params[1] + ".apk");
						}

						// Deleting first keeps bytes from an earlier download out of the new file.
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();
						fos = new FileOutputStream(file);
					} catch (IOException e) {
						return result;
					}

					try {
						is = entity.getContent();

						// getContentLength returns -1 when the length is unknown; fileSize is then
						// not positive, progress stays 0 and no update is published.
						int fileSize = (int) entity.getContentLength();
						byte[] buffer = new byte[1024];
						int readLen = 0;
						int lastP = 0;
						int downLoadSize = 0;
						while ((readLen = is.read(buffer)) > 0) {
							downLoadSize += readLen;
							// The long cast keeps downLoadSize*100 from overflowing int; for
							// example, 524,288 of 2,097,152 bytes gives 25.
							int now = fileSize > 0 ? (int) ((long) downLoadSize * 100 / fileSize) : 0;
							// Progress is published only when the percentage changes, so there are
							// at most about 100 updates. cancel is checked on every chunk, and a
							// cancel deletes the partial file before returning -1.
							if (lastP != now || cancel) {

								if (cancel) {
									file.delete();
									return result;
								}
								lastP = now;
								publishProgress(lastP);
							}
							fos.write(buffer, 0, readLen);
						}

						// Reached only when the stream ends without a cancel or a read error.
						result = 100;
					} catch (Exception ee) {
					}
				} else {
					// Aborting releases the connection without reading the body, and result stays
					// -1.
					httpGet.abort();
				}
			} catch (Exception e) {

			} finally {
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (Exception ee) {

				}
				// Each download builds its own DefaultHttpClient, so shutting its manager down
				// affects only this task.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected final void onPostExecute(final Integer result) {
			if (_resultCallback != null) {
				_resultCallback.resultCallback(result);
			}
		}

		@Override
		protected final void onProgressUpdate(final Integer... progress) {
			// 100 is suppressed here so the callback sees it only once, from onPostExecute, as the
			// completion signal. Because lastP starts at 0, ProgressCallback receives 1–99 while
			// running, then 100 or -1.
			if (_resultCallback != null && progress[0] != 100) {
				_resultCallback.resultCallback(progress[0]);
			}
		}
	}

	/**
	 * Builds the tile URL for x, y and zoom; the provider follows GlobalField.isGoogle at call
	 * time, not folderMap.
	 */
	public static String getMapUrl(final int x, final int y, final int zoom) {
		if (GlobalField.isGoogle) {
			return "http://mt3.google.cn/vt/lyrs=m@130&hl=zh-CN&gl=cn&x=" + x
					+ "&y=" + y + "&z=" + zoom;
		}
		return "http://emap0.mapabc.com/mapabc/maptile?v=w2.61&x=" + x + "&y="
				+ y + "&z=" + zoom;
	}

	/**
	 * locationName is inserted unchanged, so any URL encoding is up to the caller.
	 */
	public static String getNameToGpsUrl(final String locationName) {
		return "http://maps.google.com/maps/geo?q=" + locationName
				+ "&output=json";
	}

	/**
	 * x and y are joined with a comma in that order, using Java's default double-to-string
	 * formatting.
	 */
	public static String getGpsToLocationURL(final double x, final double y) {
		return "http://maps.google.com/maps/geo?q=" + x + "," + y
				+ "&output=json&sensor=false&accuracy=4&oe=utf-8";
	}

	public boolean isNeedDownLoad(final long lastTime) {
		long now = System.currentTimeMillis();
		// Integer division counts whole days, so 14 days 23 hours gives 14 (false) and 15 days
		// gives true. A lastTime in the future gives a negative count and false, and 86,400,000
		// fits in an int.
		int day = (int) ((now - lastTime) / (1000 * 60 * 60 * 24));
		return day > 14;
	}

	public interface ILocationStrCallback {
		void resultCallback(String result);
	}

	/**
	 * GetFromLocationAsyncTask always passes null here.
	 */
	public interface IResultCallback {
		void resultCallback(AsyncResult result);
	}

	public interface IResponseback {
		void resultCallback(ResponseResult result);
	}

	/**
	 * Receives both progress percentages and the final result code of DownLoadUpdateAPK.
	 */
	public interface ProgressCallback {
		void resultCallback(int progress);
	}

	/**
	 * Wraps the response so the callback gets an object even when no request was sent.
	 */
	public static class ResponseResult {
		public Response response;
	}

	public static class AsyncResult {
		public int[] datas;
		public Bitmap _byteBuffer;
		public String _url;
	}
}
