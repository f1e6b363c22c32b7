// Stand-in for the Alipay secure-payment demo helpers: the dialog, progress and log helpers that
// the payment screen calls.
package com.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public final class BaseHelper {
	private BaseHelper() {
	}

	/** Shows a message dialog with one confirm button. */
	public static void showDialog(Activity context, String title, String message, int iconId) {
		new AlertDialog.Builder(context)
				.setIcon(iconId)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}

	/** Shows and returns a progress dialog. */
	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}
}
