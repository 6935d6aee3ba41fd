/*
 * onPreExecute opens an indeterminate ProgressDialog showing the string resource's text on the UI
 * thread. onPostExecute closes the dialog and drops the reference.
 */
package com.valmetor.game.uc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * An AsyncTask that shows a loading dialog with the given message while it runs. Subclasses that
 * override onPostExecute must call super.onPostExecute so the dialog is closed.
 */
public abstract class AsyncLoadingTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private final Context mContext;
	private final int mMessageResId;
	private ProgressDialog mDialog;

	public AsyncLoadingTask(Context ctx, int messageStringResId) {
		mContext = ctx;
		mMessageResId = messageStringResId;
	}

	@Override
	protected void onPreExecute() {
		// The context must be able to show a dialog, such as an Activity.
		mDialog = ProgressDialog.show(mContext, "", mContext.getString(mMessageResId), true);
	}

	@Override
	protected void onPostExecute(Result result) {
		// Checks isShowing so a dialog already dismissed elsewhere is not dismissed again.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
