/*
 * Asks the user to update, downloads the new package to external storage on a background thread,
 * then opens it for installation. Progress and cancellation go through static fields on
 * HttpHelper: the download thread writes progress and reads interceptFlag, and the dialog's cancel
 * button sets interceptFlag. The Handler turns the thread's UPDATE and DOWN_OVER messages into
 * progress-bar updates and the install step.
 */
package com.sydabex.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.sydabex.R;
import com.sydabex.common.SysDefs;
import com.sydabex.net.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 提示更新，下载新版本并打开安装
 */
public class UpdateManager {
	private Context mContext;
	private String downloadUrl;
	private File apkFile;
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;

	/**
	 * Created with no looper argument, so it binds to the looper of the thread that builds the
	 * UpdateManager, which must be the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SysDefs.UPDATE:
				mProgress.setProgress(HttpHelper.progress);
				break;
			case SysDefs.DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo(String downloadUrl, String apkName) {
		this.downloadUrl = downloadUrl;
		this.apkFile = new File(Environment.getExternalStorageDirectory(), apkName);
		new AlertDialog.Builder(mContext)
				.setTitle("软件更新")
				.setMessage("发现新版本，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(mContext)
				.setTitle("正在下载新版本")
				.setView(v)
				.setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						HttpHelper.interceptFlag = true;
					}
				})
				.show();
		// Both flags are reset before the thread starts, so an earlier cancel does not stop the
		// new download.
		HttpHelper.progress = 0;
		HttpHelper.interceptFlag = false;
		new Thread(downApkRunnable).start();
	}

	private Runnable downApkRunnable = new Runnable() {
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				// The loop ends on cancel or at end of stream, where read returns -1.
				while (!HttpHelper.interceptFlag && (HttpHelper.numread = is.read(buf)) > 0) {
					fos.write(buf, 0, HttpHelper.numread);
					count += HttpHelper.numread;
					// getContentLength returns -1 when the size is unknown; then no progress is
					// posted.
					if (length > 0) {
						// The long multiply avoids int overflow on large files. For example, 51200
						// of 204800 bytes gives 5120000 / 204800 = 25 percent.
						HttpHelper.progress = (int) (count * 100L / length);
						mHandler.sendEmptyMessage(SysDefs.UPDATE);
					}
				}
				fos.close();
				is.close();
				// 取消时不安装
				if (!HttpHelper.interceptFlag)
					mHandler.sendEmptyMessage(SysDefs.DOWN_OVER);
			} catch (Exception e) {
				Log.d("UpdateManager", "download:" + e.getMessage());
			}
		}
	};

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The downloaded file is passed by file URI with the package-archive MIME type so the
		// system installer opens it.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
