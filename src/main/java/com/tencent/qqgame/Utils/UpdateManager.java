/*
 * Downloads an APK through the system DownloadManager into the app's external Downloads folder,
 * shows a progress dialog, and opens the package installer once the download succeeds.
 * doStartDownload registers a notification-click receiver, a content observer on the downloads
 * provider and a completion receiver, then enqueues the request. Observer changes and matching
 * completion broadcasts go through updateView, which queries the enqueued id and then refreshes
 * progress, offers a retry on failure, or tears down when the row is gone. It returns the status
 * so callers can run installApk on success. The host activity must forward onPause and onResume.
 * stopDownload is the shared teardown for cancel, failure, install and finalization.
 */
package com.tencent.qqgame.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.tencent.qqgame.xqwza.R;

import java.io.File;

	public class UpdateManager {
		private final static String tag = "xqDownload";

		/* 下载包安装路径 */
		private String apkName = "qqgame_xqwza.apk";

		private Activity mContext;
		private String httpDownloadUrl;

		private DownloadManager manager;
		private DownloadChangeObserver mDownLoadChangeObserver;

		/**
		 * Id returned by enqueue; -1 means no queued task, which stopDownload and
		 * queryDownloadedApk check before using it.
		 */
		private long lastDownload = -1;
		private final static String DL_ID = "downloadId";

		/**
		 * True from doStartDownload until stopDownload; it gates URL deduplication in
		 * startDownload, the work in onResume and the handling of completion broadcasts.
		 */
		private boolean isRunning = false;

		private ProgressBar mProgress;
		private TextView mTextView;
		private AlertDialog downloadDialog;

		private DownloadReceiver mDownloadReceiver;

		/**
		 * Registered in doStartDownload and unregistered only inside stopDownload's dialog branch,
		 * because the dialog and this receiver are created together.
		 */
		BroadcastReceiver onNotification = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.v(tag, " onNotification ");
				if (intent.getAction()
						  .equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
					long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
							0);
					Log.v(tag, " ACTION_NOTIFICATION_CLICKED id : " + id);
					Log.v(tag, " context.getPackageName() : " + context.getPackageName());
					if (mContext.getPackageName()
								.equals(context.getPackageName())) {
						notificationClicked(id);
					}
				}
			}
		};

		public static final int INSTALL_PACKAGES_REQUESTCODE = 8001;

		/**
		 * The URL starts empty so no real URL can match it. The observer's Handler uses the main
		 * looper, so onChange, and with it the dialog updates in updateView, run on the UI thread.
		 */
		public UpdateManager(Activity activity) {
			mContext = activity;

			httpDownloadUrl = "";
			manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

			mDownLoadChangeObserver = new DownloadChangeObserver(new Handler(
					Looper.getMainLooper()
			));

		}

		/**
		 * A repeat call with the same URL while running is ignored; a different URL first removes
		 * the current task with stopDownload(true), then starts the new one.
		 */
		public void startDownload(String downloadUrl, final long apkSize) {
			if (isRunning && downloadUrl.equals(httpDownloadUrl))
				return;

			if (isRunning && !downloadUrl.equals(httpDownloadUrl))
				stopDownload(true);

			httpDownloadUrl = downloadUrl;
			doStartDownload();
		}

		/**
		 * Every listener is registered before enqueue, so no progress change or completion
		 * broadcast for the new id can be missed.
		 */
		protected void doStartDownload() {
			mDownloadReceiver = new DownloadReceiver();

			mContext.registerReceiver(onNotification,
					new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED)
			);

			mContext.getContentResolver()
					.registerContentObserver(Uri.parse("content://downloads/my_downloads"),
							true,
							mDownLoadChangeObserver
					);
			mContext.registerReceiver(mDownloadReceiver,
					new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
			);

			isRunning = true;

			File filePath = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
					apkName);
			// Removing an old copy keeps the download at the fixed name that doInstallApk rebuilds
			// on API 24 and later.
			if (filePath.exists()) {
				filePath.delete();
			}

			DownloadManager.Request request =
					new DownloadManager.Request(Uri.parse(httpDownloadUrl));

			request.setTitle("下载");
			request.setDescription(apkName);
			request.setShowRunningNotification(true);
			request.setAllowedNetworkTypes(
					DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI
			);
			request.setVisibleInDownloadsUi(true);
			request.setDestinationInExternalFilesDir(
					mContext, Environment.DIRECTORY_DOWNLOADS, apkName
			);
			request.setMimeType("application/vnd.android.package-archive");

			lastDownload = manager.enqueue(request);
			Log.i(tag, "lastDownload:" + lastDownload);


			showDownloadDialog();
		}

		/**
		 * Only the observer and completion receiver are released; isRunning, the dialog and the
		 * notification receiver stay, so onResume can pick the task up again.
		 */
		public void onPause() {
			Log.i(tag, "onPause,isRunning = " + isRunning);
			if (isRunning && mDownloadReceiver != null) {
				mContext.getContentResolver()
						.unregisterContentObserver(mDownLoadChangeObserver);
				mContext.unregisterReceiver(mDownloadReceiver);
				mDownloadReceiver = null;
			}
		}

		void stopDownload(boolean clearDownloadTask) {
			Log.i(tag, "stopDownload,clearDownloadTask = " + clearDownloadTask);
			// The null check keeps a receiver from being unregistered twice, because
			// unregisterReceiver throws IllegalArgumentException for one that is not registered.
			if (isRunning && mDownloadReceiver != null) {
				mContext.getContentResolver()
						.unregisterContentObserver(mDownLoadChangeObserver);
				mContext.unregisterReceiver(mDownloadReceiver);
				mDownloadReceiver = null;
			}

			isRunning = false;
			if (downloadDialog != null) {
				mContext.unregisterReceiver(onNotification);
				downloadDialog.hide();
				downloadDialog.dismiss();
				downloadDialog = null;
			}

			// Removing the task also deletes its file; installApk passes false so the APK and
			// lastDownload survive for the installer.
			if (clearDownloadTask) {
				if (lastDownload >= 0)
					manager.remove(lastDownload);
				lastDownload = -1;
			}


		}

		public void onResume() {
			Log.i(tag, "onResume,isRunning = " + isRunning);
			if (!isRunning)
				return;

			// updateView may already have called stopDownload (row gone) or shown the retry dialog
			// (failure), leaving isRunning false, so the second check below skips re-registering.
			int ret = updateView();
			if (ret == DownloadManager.STATUS_SUCCESSFUL) {
				installApk();
			} else if (isRunning) {
				mDownloadReceiver = new DownloadReceiver();
				mContext.getContentResolver()
						.registerContentObserver(Uri.parse("content://downloads/my_downloads"),
								true,
								mDownLoadChangeObserver
						);
				mContext.registerReceiver(mDownloadReceiver,
						new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				);
			}
		}

		/**
		 * Removes any queued task if the manager is garbage-collected while a download is still
		 * tracked.
		 */
		@Override
		protected void finalize() throws Throwable {
			Log.i(tag, "finalize,isRunning = " + isRunning);
			stopDownload(true);
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		}

		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		}

		public static native void nativeExitGameIfForceUpdate();

		public void installApk() {
			Log.i(tag, "installApk,isRunning = " + isRunning);
			doInstallApk();

			// Runs after the installer intent is sent and keeps the download task, tearing down
			// only the listeners and the dialog.
			stopDownload(false);
		}

		protected void doInstallApk() {
			Log.v(tag, " doInstallApk, lastDownload=" + lastDownload + ",isRunning = " + isRunning);

			Intent it = new Intent();
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setAction(Intent.ACTION_VIEW);
			Uri uri = null;
			// Below API 23 the DownloadManager content URI is handed to the installer directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				uri = manager.getUriForDownloadedFile(lastDownload);
			}
			else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				// On API 23 the local path from the completed row is wrapped as a file URI.
				File file = queryDownloadedApk(lastDownload);
				uri = Uri.fromFile(file);
			}
			else {
				//Android 7.0之后获取uri要用contentProvider
				uri =
						FileProvider.getUriForFile(mContext,
								"qqgame_xqwza.fileProvider",
								new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
										apkName
								)
						);
				// From API 24 a file URI passed to another app throws FileUriExposedException, so
				// a FileProvider content URI is used. Its authority must match the app's declared
				// provider, and the grant flag lets the installer read it.
				it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			Log.v(tag, " doInstallApk, uri=" + uri);
			it.setDataAndType(uri, "application/vnd.android.package-archive");
			mContext.startActivity(it);
		}

		/**
		 * Returns null when the id is -1, when no successful row matches it, or when its local URI
		 * is empty.
		 */
		protected File queryDownloadedApk(long downloadId) {
			File targetApkFile = null;
			if (downloadId != -1) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
				Cursor cur = manager.query(query);
				if (cur != null) {
					if (cur.moveToFirst()) {
						String uriString =
								cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						if (!TextUtils.isEmpty(uriString)) {
							targetApkFile = new File(Uri.parse(uriString)
														.getPath());
						}
					}
					cur.close();
				}
			}
			return targetApkFile;
		}

		/**
		 * Registered with descendants enabled, so it fires for changes to any download row;
		 * updateView narrows the query to lastDownload.
		 */
		class DownloadChangeObserver extends ContentObserver {

			public DownloadChangeObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {
				// 单条下载更新
				super.onChange(selfChange);
				updateView();
			}
		}

		class DownloadReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

					long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					Log.v(tag, " onReceive, lastDownload= " + lastDownload + ",id=" + id
							+ ",isRunning=" + isRunning);
					// Broadcasts for other downloads, or arriving after stopDownload, are ignored.
					if (isRunning && id == lastDownload) {

						int ret = updateView();
						if (ret == DownloadManager.STATUS_SUCCESSFUL)
							installApk();
					}

				}
			}
		}

		void notificationClicked(long id) {
			Log.v(tag, " notificationClicked : " + id);

			Intent it = new Intent();
			// REORDER_TO_FRONT brings an existing instance of the host activity class forward
			// instead of stacking a new one.
			it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			it.setClass(mContext, mContext.getClass());
			mContext.startActivity(it);
		}

		private void showDownloadDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			builder.setTitle("下载进度");

			// 给下载对话框增加进度条
			LayoutInflater inflater = LayoutInflater.from(mContext);
			final View v = inflater.inflate(R.layout.progress, null);

			mProgress = v.findViewById(R.id.progress);
			mTextView = v.findViewById(R.id.percent);
			builder.setView(v);

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.v(tag, " showDownloadDialog, cancel ");
					stopDownload(true);
				}
			});

			downloadDialog = builder.create();

			// Not cancelable, so the back key cannot dismiss it; the only way out is the cancel
			// button, which removes the task.
			downloadDialog.setCancelable(false);
			downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning true consumes the search key so it cannot act while the dialog is
					// up.
					if (keyCode == KeyEvent.KEYCODE_SEARCH)
						return true;
					return false;
				}

			});
			downloadDialog.show();

			// A zero total takes the else branch of updateProgress, clearing the text and the bar
			// until real sizes arrive.
			updateProgress(0, 0);
		}

		private void showRetryDownloadDialog(String message) {
			// Unregisters everything and removes the failed task first; the retry button then
			// calls doStartDownload with the same httpDownloadUrl, which registers again and
			// enqueues a fresh task.
			stopDownload(true);

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.v(tag, " showRetryDownloadDialog, ok ");
					dialog.dismiss();
					doStartDownload();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.v(tag, " showRetryDownloadDialog, cancel ");
					dialog.dismiss();
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
		}

		protected void updateProgress(long downloadByteSoFar, long downloadTotalSize) {
			if (downloadDialog != null) {
				if (downloadTotalSize > 0) {
					// Sizes are truncated to one decimal MB. For example, 5,242,880 of 20,971,520
					// bytes shows 5.0 MB / 20.0 MB and 25 percent, while 1.56 MB becomes 15.6,
					// then 15, then 1.5.
					float fSoFar = (int) (downloadByteSoFar / 1024.0f / 1024.0f * 10) / 10.0f;
					float fTotal = (int) (downloadTotalSize / 1024.0f / 1024.0f * 10) / 10.0f;
					mTextView.setText("已下载: " + fSoFar + " MB / " + fTotal + " MB");
					// Multiplying by 100.0f first makes the arithmetic float, so the long byte
					// counts cannot overflow here.
					int progress = (int)(100.0f * downloadByteSoFar / downloadTotalSize);
					mProgress.setProgress(progress);

					Log.i(tag, "下载进度：" + downloadByteSoFar + "/"
							+ downloadTotalSize + ",progress" + progress);
				} else {
					mTextView.setText("");
					mProgress.setProgress(0);
				}
			}
		}

		private int updateView() {
			Log.v(tag, " updateView, lastDownload= " + lastDownload + ",isRunning=" + isRunning);

			// The slots hold bytes so far, total bytes, status, and failure reason (filled only
			// when the status is FAILED).
			int[] bytesAndStatus = new int[]{0, 0, 0, 0};

			DownloadManager.Query query =
					new DownloadManager.Query().setFilterById(lastDownload);

			Cursor c = null;
			try {
				c = manager.query(query);
				if (c != null && c.moveToFirst()) {
					bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(
							DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(
							DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					Log.i(tag, "status=" + bytesAndStatus[2]);

					if (bytesAndStatus[2] == DownloadManager.STATUS_FAILED) {
						bytesAndStatus[3] =
								c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
					}
				} else {
					//task is cancel
					Log.i(tag, "updateView, task is cancel");
					// No DownloadManager status equals 0 (they are 1, 2, 4, 8 and 16), so 0 serves
					// as the marker for a task whose row no longer exists, for example one removed
					// from the downloads UI.
					bytesAndStatus[2] = 0;
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}


			if (bytesAndStatus[2] == DownloadManager.STATUS_FAILED) {
				String message = failMessage(bytesAndStatus[3]);
				showRetryDownloadDialog(message);
			}
			else if (bytesAndStatus[2] == 0) {
				stopDownload(true);
			}
			else if (bytesAndStatus[1] > 0) {
				updateProgress(bytesAndStatus[0], bytesAndStatus[1]);
			}

			// Callers compare this against STATUS_SUCCESSFUL to decide whether to install.
			return bytesAndStatus[2];
		}

		public static native boolean restoreApk(
				String srcpath, String dstpath, String
						packageName
		);

		/**
		 * Any reason not listed here, including the HTTP status codes DownloadManager reports as
		 * reasons, falls back to the unknown-error text.
		 */
		String failMessage(int reason) {
			String message = "下载失败，未知错误";
			switch (reason) {
				case DownloadManager.ERROR_CANNOT_RESUME:
					message = "下载失败，无法重新开始任务";
					break;
				case DownloadManager.ERROR_DEVICE_NOT_FOUND:
					message = "下载失败，设备没找到";
					break;
				case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
					message = "文件已存在";
					break;
				case DownloadManager.ERROR_FILE_ERROR:
					message = "下载失败，文件错误";
					break;
				case DownloadManager.ERROR_HTTP_DATA_ERROR:
					message = "下载失败，http数据错误";
					break;
				case DownloadManager.ERROR_INSUFFICIENT_SPACE:
					message = "下载失败，空间不足";
					break;
				case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
					message = "下载失败，重定向太多";
					break;
				case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
					message = "下载失败，未处理http";
					break;
			}
			return message;
		}
	}
