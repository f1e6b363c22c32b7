/*
 * Holds at most one progress dialog and one custom-view dialog per instance; the create methods
 * build and replace them, and show and close act on whichever was built last. Show and close do
 * nothing when no dialog has been created or when it is already in the requested state, so
 * repeated calls have no effect.
 */
package com.pridavan.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pridavan.R;

/**
 * 进度对话框与自定义视图对话框
 */
public class DialogUtil {

	private ProgressDialog progressDialog;

	private Dialog dialog;

	public void createProgressDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.pleaseWait));
		// The user can dismiss it with Back, so closeProgressDialog may find it already gone.
		progressDialog.setCancelable(true);
	}

	public void showProgressDialog() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void create(Context context, View view) {
		createDialog(context, view);
	}

	public void createDialog(Context context, View view) {
		createDialog(context, view, R.style.dialog);
	}

	public void createDialog(Context context, View view, ViewGroup.LayoutParams params) {
		dialog = newDialog(context, R.style.dialog);
		dialog.setContentView(view, params);
	}

	public void createDialog(Context context, View view, int theme) {
		dialog = newDialog(context, theme);
		dialog.setContentView(view);
	}

	private static Dialog newDialog(Context context, int theme) {
		Dialog dialog = new Dialog(context, theme);
		// The no-title feature must be requested before setContentView, which is why callers set
		// the content only after newDialog returns.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	public void showDialog() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
