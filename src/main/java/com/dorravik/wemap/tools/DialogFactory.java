/*
 * Shows and dismisses one shared progress dialog from any thread. The singleton caches the
 * application context and a main-looper Handler on the first call that supplies a Context.
 * showProgressDialog then posts work to the main thread, which replaces any showing dialog with a
 * new one built on the application context as a system-alert window. dissmissProgressDialog closes
 * it.
 */
package com.dorravik.wemap.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import com.dorravik.wemap.App;

public class DialogFactory {

	private static DialogFactory instance = new DialogFactory();
	private AlertDialog dialog;
	public  ProgressDialog mProgressDialog;
	private App application = null;
	private boolean isSystemdialog;
	private Handler mainHandler;
	
	public static DialogFactory getInstance(){
		return instance;
	}
	
	public void dissmissProgressDialog() {
		// The field is cleared only when the dialog was showing; a hidden dialog stays referenced.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void showProgressDialog(Context context,String msg) {
		showProgressDialog(context, "提示", msg);
	}

	public synchronized void showProgressDialog(final Context context,final String title, final String msg) {
		
		// With no cached application and a null context, there is nothing to build the dialog on,
		// so the call returns silently.
		if (application == null && context != null) {
			application = (App) context.getApplicationContext();
			if (mainHandler == null) {
				mainHandler = new Handler(application.getMainLooper());
			}
		} else if (application == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				dissmissProgressDialog();
				if (mProgressDialog == null || !mProgressDialog.isShowing()) {
					mProgressDialog = new ProgressDialog(application);
				}
				mProgressDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
				mProgressDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				isSystemdialog = true;
				mProgressDialog.setTitle(title);
				mProgressDialog.setMessage(msg);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
			}
		});
	}
}
