/*
 * Shows one remote image full screen with stepwise zoom and a save-to-storage action. onCreate
 * wires the buttons, then reads a "Url" extra and starts GetPhotoTask, whose background step
 * downloadImage fetches and decodes the image while a progress dialog shows. The decoded bitmap is
 * kept in the static oriBitmap, which every zoom step rescales from and savePhoto writes out;
 * onDestroy recycles it. zoomLeval is shared by zoomIn, zoomOut and updateControlBar. It holds a
 * step from -2 to 2 and decides both the scale and which zoom button still responds.
 */
package com.pridavan.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.ui.customview.MyView;
import com.pridavan.util.DialogUtil;
import com.pridavan.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class UI_PiaotuPreview extends MelriRelActivity implements View.OnClickListener {
	
	private MyView mImagePreview;
	private ImageView mBtnZoomIn;
	private ImageView mBtnZoomout;
	private ImageView mBtnSave;
	private static final String VIEW_TAG = "飘图的大图浏览页面";
	
	/**
	 * Stays within -2..2, where 0 is the unscaled image; each step picks a fixed factor rather
	 * than multiplying the previous one.
	 */
	private int zoomLeval = 0;//当前的缩放级别
	
	/**
	 * Static, so one decoded original is shared by all instances of this activity; the soft
	 * reference lets the VM drop it under memory pressure, which is why every user checks get()
	 * for null.
	 */
	private static  SoftReference<Bitmap> oriBitmap;
	
	/**
	 * Written by zoomIn and zoomOut just before matrix is built; sx and sy always get the same
	 * value, so the aspect ratio is kept.
	 */
	float sx = 0f;//x的缩放比例
	float sy = 0f;//y的缩放比例
	private Matrix matrix;//用来实现缩放的矩阵

	private int bottomBarHeight;
	
	private DialogUtil dialogUtil;
	
	private static final int PHOTO_FRAME_WIDTH = 12;
	private static final int TOP_BAR_HEIGHT =25;
	private static final int BOTTOM_TOOL_BAR_HEIGHT = 42;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.piaotu_preview);
		
		initView();
		initData();
		MobclickAgent.onEvent(this, VIEW_TAG);
	}
	
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String url = null;
		if (bundle != null) {
			url = bundle.getString("Url");
			// Without extras no download starts and the view stays empty.
			new GetPhotoTask().execute(url);
		}		
		
		// The bottom bar's height is taken from the zoom button image and subtracted from the
		// screen height given to the view.
		bottomBarHeight = BitmapFactory.decodeResource(getResources(), R.drawable.btn_zoom_in_up).getHeight();
		
		mImagePreview.initScreen(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight()-bottomBarHeight);
	}
	
	private void initView() {
		mImagePreview = (MyView) findViewById(R.id.iv_preview);
		mBtnZoomIn = (ImageView) findViewById(R.id.btn_zoom_in);
		mBtnZoomout = (ImageView) findViewById(R.id.btn_zoom_out);
		mBtnSave = (ImageView) findViewById(R.id.btn_save);
	
		mBtnZoomIn.setOnClickListener(this);
		mBtnZoomout.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
	}
	
	/**
	 * downloadImage runs off the UI thread, while onPreExecute and onPostExecute run on the UI
	 * thread, where the dialog, toast and view updates must happen.
	 */
	class GetPhotoTask extends AsyncTask<String, Integer, SoftReference<Bitmap>> {
		
		@Override
		protected void onPreExecute() {
			dialogUtil.showProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected SoftReference<Bitmap> doInBackground(String... params) {		
			return downloadImage(params[0]);
		}
		
		@Override
		protected void onPostExecute(SoftReference<Bitmap> bitmap) {
			// Covers both a failed download (null reference) and a body that BitmapFactory could
			// not decode (a reference holding null).
			if (bitmap == null || bitmap.get() == null) {//原始图片不存在
				dialogUtil.closeProgressDialog();
				Toast.makeText(getBaseContext(), R.string.original_pic_not_exit, Toast.LENGTH_SHORT).show();
			} else {
				dialogUtil.closeProgressDialog();				
				// Stored only on success, so a failed load leaves any earlier original in place.
				oriBitmap = bitmap;
				mImagePreview.setImageBitmap(bitmap.get());	
				updateControlBar();
				  Animation am = AnimationUtils.loadAnimation(UI_PiaotuPreview.this, R.anim.scale_anim);
				  mImagePreview.startAnimation(am);
			}
			
			super.onPostExecute(bitmap);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the pixel memory at once; clear() then empties the shared reference so
		// later null checks in zoom or save see no image.
		if (oriBitmap != null) {
			if ((oriBitmap.get() != null) && !oriBitmap.get().isRecycled()) {
				oriBitmap.get().recycle();
				oriBitmap.clear();
			}
		}
	}

	private void zoomOut() {
		//当前图片存在并且当前缩放级别大于下限
		if (oriBitmap != null && oriBitmap.get() != null && zoomLeval > -2) {
			// The level and buttons change before the bitmap is built; e.g. from 0 a zoom-out
			// gives -1 and factor 2/3, so a 300 by 301 original becomes 200 by 200.
			zoomLeval -=1;
			updateControlBar();
			switch (zoomLeval) {
				case 1://133%
					sx = sy = 4 /(float) 3;
					break;
				case 0://100%
					sx = sy = 1;
					break;
				case -1://66%
					sx = sy = 2/(float) 3;
					break;
				case -2://50%
					sx = sy = 0.5f;
					break;
				default:
					break;
			}
			matrix = new Matrix();
			matrix.postScale(sx, sy);
			Bitmap b = null;
			try {
				// Scales from the untouched original, not the bitmap on screen, so repeated steps
				// never compound; the source rectangle starts at y=1 and drops the top row. An
				// OutOfMemoryError leaves b null and the previous bitmap on screen.
				b =  Bitmap.createBitmap(oriBitmap.get(),0, 1, oriBitmap.get().getWidth(), oriBitmap.get().getHeight()-1, matrix, true);
			}catch (OutOfMemoryError e) {
				
			}
			
			if (b != null) {
				mImagePreview.setImageBitmap(b);
			}
		}
	}
	
	private void zoomIn() {
		//当前图片存在并且当前缩放级别小于最大
		if(oriBitmap != null && oriBitmap.get() != null && zoomLeval < 2) {
			// Example: from level 1 a zoom-in reaches 2, factor 3/2, and updateControlBar then
			// makes the zoom-in button unclickable.
			zoomLeval +=1;
			updateControlBar();
			switch (zoomLeval) {
				case 2://150%
					sx = sy = 3/(float) 2;
					break;
				case 1://133%
					sx = sy = 4/(float) 3;
					break;
				case 0://100%
					sx = sy = 1;
					break;
				case -1://66%
					sx = sy = 2/(float) 3;
					break;
				default:
					break;
			}
			
			matrix = new Matrix();
			matrix.postScale(sx, sy);
			Bitmap b = null;
			try {
				// Same source rectangle as in zoomOut, again built from the original.
				b = Bitmap.createBitmap(oriBitmap.get(),0,1, oriBitmap.get().getWidth(), oriBitmap.get().getHeight()-1, matrix, true);
			}catch (OutOfMemoryError e) {
				
			}
			
			if (b != null) {
				mImagePreview.setImageBitmap(b);
			}
		}
	}
	
	private void savePhoto() {
		if (oriBitmap != null && oriBitmap.get() != null) {// 原始图片存在
			// The current time in milliseconds names the file, so each save creates a new file
			// instead of replacing an earlier one.
			Long identify = Calendar.getInstance().getTimeInMillis();
			String saveurl = "/sdcard/melrirel/downloadphoto/"+identify+".jpg";

			File mFile = new File(saveurl);

			File dir = new File("/sdcard/melrirel/downloadphoto");
			try {
				if (!dir.exists()) {
					dir.mkdirs();
				}

				if (!mFile.exists()) {

					mFile.createNewFile();
				}
				FileOutputStream fOut = null;
				fOut = new FileOutputStream(mFile);
				try {
					// Writes the original at full JPEG quality, not the zoomed bitmap on screen;
					// the finally closes the stream even if compress or flush throws.
					oriBitmap.get().compress(Bitmap.CompressFormat.JPEG, 100, fOut);

					fOut.flush();
				} finally {
					fOut.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.save_photo_error, Toast.LENGTH_SHORT).show();
				return;
			}

			Toast.makeText(this, getResources().getString(R.string.save_photo_to)+mFile.getAbsolutePath(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_zoom_in:
				zoomIn();
				break;
			case R.id.btn_zoom_out:
				zoomOut();
				break;
			case R.id.btn_save:
				savePhoto();
				break;
			default:
				break;
		}
	}
	
	private SoftReference<Bitmap> downloadImage(String url) {
		// Returns null without a network, for a null url, a non-200 status or any exception;
		// onPostExecute treats all of these as a missing image.
		if (!Utils.IsConnectedToNetwork(PiaoaoApplication.globalContext)) {
			return null;
		}
		HttpClient client = new DefaultHttpClient();

		// 设置客户端上下文
		HttpContext localContext = new BasicHttpContext();

		if (url == null) {
			return null;
		}

		try {
			HttpGet get ;
	    	// Both branches build the same request; the only difference is the proxy from
	    	// GlobalField set on the client when Utils.isNeedProxy() is true.
	    	if (Utils.isNeedProxy()) {
		    	HttpHost proxy = new HttpHost(GlobalField.hostUrl, GlobalField.hostPort, "http");
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				get = new HttpGet(url);
	    	} else {
	    		get = new HttpGet(url);
	    	}
	    	HttpParams httpParameters = client.getParams();
			// 3000 ms to connect, then 5000 ms of silence while reading, before the request fails
			// into the catch below.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpResponse response = client.execute(get, localContext);
			// Only status 200 is decoded; other responses are aborted to release the connection
			// and fall through to the final return null.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				return new SoftReference<Bitmap>(BitmapFactory.decodeStream(entity.getContent()));
			} else {
				get.abort();
			}
		} catch (OutOfMemoryError e) {
			// Flushes the application's image cache to free memory, then falls through to return
			// null.
			PiaoaoApplication.getInstance().getImageCache().flush();
		} catch (Exception e) {
			Log.e("download exception: ", e.toString());
			return null;
		} finally {
			// Runs on every path, including the returns inside the try, so each call's client is
			// shut down after use.
			client.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// After a rotation width and height swap, so the drawable area is recomputed without the
		// bar and the view's coordinates are reset before redrawing.
		mImagePreview.initScreen(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight()-bottomBarHeight);
		mImagePreview.initCoord();
		mImagePreview.invalidate();
	}
	
	private void updateControlBar() {
		// At an end level only the button that would leave the range is disabled; any middle level
		// re-enables both, e.g. going from 2 to 1 makes zoom-in clickable again.
		if(zoomLeval != 2 && zoomLeval != -2) {
			mBtnZoomIn.setClickable(true);
			mBtnZoomout.setClickable(true);
		}
		if (zoomLeval == 2) {
			mBtnZoomIn.setClickable(false);
		}
		if (zoomLeval == -2) {
			mBtnZoomout.setClickable(false);
		}
	}
}
