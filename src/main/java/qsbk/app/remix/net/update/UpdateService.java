/*
 * Downloads an APK from the URL passed in the start intent and shows percentage progress through
 * PushNotifier. On success it opens the package installer. The static isUpgrading flag is set in
 * startService. It is cleared on success, on failure, or when onStartCommand throws, so only one
 * download is requested at a time. Downloader callbacks do not touch the UI directly; they post
 * Messages to mHandler. The no-argument Handler is bound to the Looper of the thread that
 * constructs the service.
 */
package qsbk.app.remix.net.update;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.File;

import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.live.util.StoragePaths;
import qsbk.app.remix.R;
import qsbk.app.remix.media.download.DownloadListener;
import qsbk.app.remix.media.download.Downloader;
import qsbk.app.remix.nav.PushNotifier;

public class UpdateService extends Service {
	public static final String APK_URL = "apk_url";
	public static final String SERVICE_ACTION = "com.kklink.yuexia.service.versionupdate";
	private final String TAG = UpdateService.class.getSimpleName();
	
	private final int MSG_LOADING = 1;
	private final int MSG_LOAD_SUCCESS = 2;
	private final int MSG_LOAD_FAILED = 3;
	/**
	 * The flag is static, so it persists across service instances within the process. startService
	 * reads it to drop new requests while a download is pending.
	 */
	private static boolean isUpgrading = false;

	private NotificationManager mNotifiManager; // 通知管理器
	/**
	 * Holds the last percentage shown, so the notification is re-posted only when progress rises.
	 */
	private int mOldProcess = 0;
	private int mLoadingProcess;
	private String mApkFileName = "Remix.apk";
	/**
	 * Both the directory and the file name are fixed, so each download overwrites the same file.
	 */
	private String mApkFileLocalPath = StoragePaths.getApkDownloadPath() + "/" + mApkFileName;
	private String mApkUrl;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Messages are skipped if the handler's thread is interrupted, but super.handleMessage
			// is still called either way.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MSG_LOADING:
					mLoadingProcess = msg.arg1;
					if (mLoadingProcess > mOldProcess) {
						displayNotificationMessage(mLoadingProcess);
						mOldProcess = mLoadingProcess;
					}
					break;

				case MSG_LOAD_SUCCESS:
					mNotifiManager.cancel(0);
					try {
					    Intent intent = new Intent(Intent.ACTION_VIEW);
					    Logger.d(TAG,mApkFileLocalPath);
                        if (Build.VERSION.SDK_INT >= 24) {
                            Uri contentUri =  FileProvider.getUriForFile(UpdateService.this,
                            		getPackageName() + ".fileProvider", new File(mApkFileLocalPath));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(new File(mApkFileLocalPath)), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivity(intent);
					} catch (Throwable e) {
						Logger.e(TAG, "jump to install failed", e);
						Toast toast = Toast.makeText(UpdateService.this, getString(R.string.net_download_fail), Toast.LENGTH_SHORT);
						toast.show();
						VdsAgent.showToast(toast);
					}
					// The service stops and the flag is cleared whether or not the installer
					// activity could be started.
					stopSelf();
					isUpgrading = false;
					break;

				case MSG_LOAD_FAILED:
					Toast toast = Toast.makeText(UpdateService.this, getString(R.string.net_download_fail), Toast.LENGTH_SHORT);
					toast.show();
					VdsAgent.showToast(toast);
					stopSelf();
					isUpgrading = false;
					break;

				default:
					break;
				}
			}

			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		VdsAgent.onServiceStartCommand(this, intent, flags, startId);
		try {
			// A null intent, as on a system restart of the service, throws here. The catch then
			// stops the service and clears the flag.
			mApkUrl = intent.getStringExtra(APK_URL);
			downLoadApk();
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
			isUpgrading = false;
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * A null or empty URL is ignored. While a download is pending, further calls are silently
	 * dropped. The flag is set right after the start request, so the next caller sees it.
	 */
	public static void startService(Context context, String url) {
		if (TextUtils.isEmpty(url))
			return;
		Logger.d("UpdateService", "isUpgrading: " + isUpgrading);
		if (!isUpgrading) {
			Intent service = new Intent(context, UpdateService.class);
			service.setAction(SERVICE_ACTION);
			service.putExtra(APK_URL, url);
			context.startService(service);
			isUpgrading = true;
		}
	}
	
	public static boolean isUpgrading() {
		return isUpgrading;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("InlinedApi")
	private void displayNotificationMessage(int process) {
        PushNotifier.instance().showNotification(getApplicationContext(), "update_progress", getString(R.string.net_update_processing), getString(R.string.net_current_process) + ": " + process + "%", process, System.currentTimeMillis(), null);
	}

    /**
     * The old file is deleted before the download is started, so a leftover APK from an earlier
     * run is not installed.
     */
    private void downLoadApk() {
        mNotifiManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE); // 获取通知管理器的引用
        Logger.d(TAG, "download start...");
		//保存更新文件到根目录
		Downloader downloader = new Downloader(mApkUrl);
		downloader.addDownloadListener(new DownloadListener() {
			@Override
			public void onSuccess(String requestTag) {
				sendMsg(MSG_LOAD_SUCCESS, 0);
			}

			@Override
			public void onFailed(String requestTag, String errorMsg) {
                mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
			}

			@Override
			public void onProgress(String requestTag, int completedBytes, int totalBytes) {
				// Multiplying by 100L does the math in long, so large byte counts do not overflow
				// int. For example, 1,500,000 of 3,000,000 bytes gives 150,000,000 / 3,000,000 =
				// 50%. An unknown or zero total reports 0.
				int process = totalBytes > 0 ? (int) (completedBytes * 100L / totalBytes) : 0;
				sendMsg(MSG_LOADING, process);
			}
		});
		FileUtils.deleteFileIfExist(mApkFileLocalPath);
		downloader.downLoad(StoragePaths.getApkDownloadPath(), mApkFileName);
    }

    /**
     * arg1 carries the percentage for MSG_LOADING; the success branch ignores it.
     */
    private void sendMsg(int what, int process) {
		Message message = new Message();
		message.what = what;
        message.arg1 = process;
		mHandler.sendMessage(message);
	}
}
