/*
 * Keeps at most one loading dialog, held in a static field. Showing a new dialog first closes the
 * old one, so a second request never leaves an orphan dialog on screen.
 */
package com.taltador.zbszx1.tools;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络请求期间显示的等待框，同一时间只有一个
 */
public class DialogUtils {

	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context) {
		// The old dialog is dismissed before the field is overwritten, so it can never be left
		// showing with nothing holding it.
		closeProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("加载中...");
		progressDialog.show();
	}

	public static void closeProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The field is cleared even when the dialog had already been hidden, so closing twice
			// does nothing.
			progressDialog = null;
		}
	}
}
