/*
 * Opens the URL from the url extra in a full-screen WebView and reads the result that the page
 * prints as text. After each page load, the chosen WebViewClient injects script that hands the
 * document's HTML to the Methods bridge. getHTML pulls the body's own text through getPin, parses
 * it as JSON with code and message when it can, and returns the values as RESULT_OK extras before
 * finishing.
 */
package com.pridavan.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WebActivity extends Activity {

	String mUrl;
	/**
	 * Holds the body text from getHTML, then the code as a string once JSON parsing gets that far;
	 * finishOAuth returns whatever it holds.
	 */
	String responseCode;
	String responseMessage;
	/**
	 * Last URL reported by logClient's onPageStarted.
	 */
	String startedUrl;

	WebView view;

	/**
	 * Default client: on every finished load, intermediate pages included, it runs script that
	 * sends '<head>' plus the html element's innerHTML plus '</head>' to Methods.getHTML.
	 */
	WebViewClient finishClient = new WebViewClient() {
		public void onPageFinished(WebView view, String url) {
			view.loadUrl("javascript:window.Methods.getHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			super.onPageFinished(view, url);
		}
	};

	/**
	 * Used when the flag extra is false; it also records startedUrl and logs each finished URL
	 * before injecting the same script.
	 */
	WebViewClient logClient = new WebViewClient() {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			startedUrl = url;
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.e("finish", url);
			view.loadUrl("javascript:window.Methods.getHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra("url");

		view = new WebView(this);
		// The bridge name must match window.Methods in the injected script, and JavaScript must be
		// enabled for the injection to run.
		view.addJavascriptInterface(new JavaScriptInterface(), "Methods");
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setSupportZoom(true);
		view.getSettings().setBuiltInZoomControls(true);
		// flag defaults to true when absent, which selects finishClient.
		if (getIntent().getBooleanExtra("flag", true)) {
			view.setWebViewClient(finishClient);
		} else {
			view.setWebViewClient(logClient);
		}

		view.loadUrl(mUrl);
		setContentView(view);
	}

	/**
	 * Returns only the body element's own text, excluding text inside child elements; a body
	 * holding {"code":0,"message":"ok"} as plain text yields that string.
	 */
	public String getPin(String html) {
		String ret = "";
		Document doc = Jsoup.parse(html);
		Elements bodys = doc.select("body");
		if (bodys != null) {
			ret = bodys.get(0).ownText();
		}

		return ret;
	}

	class JavaScriptInterface {

		@JavascriptInterface
		public void getHTML(String html) {
			responseCode = getPin(html);
			if (!TextUtils.isEmpty(responseCode)) {
				try {
					// For {"code":0,"message":"ok"} this returns response "0" and message "ok".
					JSONObject jo = new JSONObject(responseCode);
					int code = (Integer) jo.get("code");
					responseCode = String.valueOf(code);
					responseMessage = jo.getString("message");
					if (responseCode != null && !responseCode.equals("")) {
						Intent intent = new Intent();
						intent.putExtra("response", responseCode);
						intent.putExtra("message", responseMessage);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				} catch (JSONException e) {
					if (responseCode != null && !responseCode.equals("")) {
						Intent intent = new Intent();
						intent.putExtra("response", responseCode);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
		}

		@JavascriptInterface
		public void finishOAuth() {
			Intent intent = new Intent();
			intent.putExtra("response", responseCode);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
