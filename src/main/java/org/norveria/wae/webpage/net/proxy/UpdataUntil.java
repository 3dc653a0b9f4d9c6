/*
 * Checks for a newer client. A worker thread fetches and parses an XML descriptor, keeps its url,
 * and compares its version text with the installed versionName. Results go to a main-looper
 * Handler, which shows the update dialog or a failure toast. Choosing update starts another thread
 * that downloads the package through Decryp and starts the installer on it. The download reads
 * dowmloadurl, so it depends on a check having finished first.
 */
package org.norveria.wae.webpage.net.proxy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * 检查客户端的更新：与服务器上的版本不同时询问用户，更新则下载安装包并交给安装程序
 */
public class UpdataUntil {

	Context context;
	String dowmloadurl = "";

	/**
	 * Bound to the main looper so that toasts and the dialog are created on the UI thread, even
	 * though the messages come from worker threads.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdataProxyUntil.UPDATA_CLIENT:
				showUpdataDialog();
				break;
			case UpdataProxyUntil.GET_UNDATAINFO_ERROR:
				Toast.makeText(context, "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
				break;
			case UpdataProxyUntil.DOWN_ERROR:
				Toast.makeText(context, "下载新版本失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdataUntil(Context context) {
		this.context = context;
	}

	/** 启动线程检查版本，启动时检查("startcheckversion")版本已最新则不提示 */
	public void updatamethod(String checkType) {
		new Thread(new CheckVersionTask()).start();
	}

	public class CheckVersionTask implements Runnable {

		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(
						"http://proxylist.example/document/update.xml").openConnection();
				conn.setConnectTimeout(5000);
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(conn.getInputStream()).getDocumentElement();
				// If the version or url element is missing, item(0) is null and the call throws;
				// the catch below then reports a failed check.
				String version = root.getElementsByTagName("version").item(0).getTextContent().trim();
				dowmloadurl = root.getElementsByTagName("url").item(0).getTextContent().trim();
				String currentversion = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
				// Any difference counts, not only a higher number: "1.9" against an installed
				// "2.0" still offers the update, while equal text sends no message.
				if (!version.equals(currentversion)) {
					handler.sendEmptyMessage(UpdataProxyUntil.UPDATA_CLIENT);
				}
			} catch (Exception e) {
				Log.e(UpdataProxyUntil.TAG, "version check failed", e);
				handler.sendEmptyMessage(UpdataProxyUntil.GET_UNDATAINFO_ERROR);
			}
		}
	}

	void showUpdataDialog() {
		new AlertDialog.Builder(context).setTitle("版本升级").setMessage("发现新版本，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downLoadApk();
					}
				}).setNegativeButton("取消", null).show();
	}

	void downLoadApk() {
		new Thread() {
			@Override
			public void run() {
				try {
					File file = Decryp.decryption(dowmloadurl,
							Environment.getExternalStorageDirectory() + "/Aide", "/update.apk");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// NEW_TASK lets the installer start from a context that is not necessarily an
					// activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					Log.e(UpdataProxyUntil.TAG, "download failed", e);
					handler.sendEmptyMessage(UpdataProxyUntil.DOWN_ERROR);
				}
			}
		}.start();
	}
}
