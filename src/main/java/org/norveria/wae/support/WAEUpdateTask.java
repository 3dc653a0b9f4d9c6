/*
 * Base class for long background tasks that drive a horizontal progress dialog. initProgressDialog
 * must run before execute, because onPreExecute shows the dialog that it builds. Published
 * progress moves the bar, and both finishing and cancelling dismiss the dialog.
 */
package org.norveria.wae.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import org.norveria.wae.manager.EngineManager;

/**
 * 耗时任务的基类：运行时显示进度对话框，取消对话框即取消任务并停止网页更新
 */
public abstract class WAEUpdateTask extends AsyncTask<Integer, Integer, Void> {

	private ProgressDialog progressDialog;

	public void initProgressDialog(Context context, String title, String content, int max) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(content);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(max);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog sets the engine's shared isTaskCancelled flag before it
				// cancels the task itself.
				EngineManager.getInstance().getWaeSupport().isTaskCancelled = true;
				cancel(true);
			}
		});
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Only the first published value is used.
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		progressDialog.dismiss();
	}

	@Override
	protected void onCancelled() {
		progressDialog.dismiss();
	}
}
