/*
 * Full-screen dialog that downloads an update package and opens the system installer for it.
 * onCreate reads the source path and file name from the launching intent into static fields.
 * onResume starts a single background thread, which streams the response into a file under the
 * external-storage update folder. The thread reports to MyHandler with what-0 messages: arg1 is
 * bytes read, arg2 the total length and obj a DownloadManager status. The handler redraws the bar,
 * percent and size on the UI thread and calls install on success, while the volatile canDownLoad
 * flag, cleared by the cancel button or onDestroy, stops the copy loop.
 */
package com.privalio.xfy.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privalio.xfy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import org.xutils.x;

public class DownLoadDialog extends Activity {

	private ProgressBar downloadProgress;
	private ImageButton downloadCancel;
	private TextView downloadTip, downloadSize, downloadPrecent;
	public static String DOWNLOAD_FOLDER_NAME = "update";
	public static String DOWNLOAD_FILE_NAME = "xfyHD.apk";

	/**
	 * Built in onCreate from a fixed base URL plus the intent's download_src extra; the download
	 * thread reads it.
	 */
	public static String APK_URL = "";

	public final static String KEY_NAME_DOWNLOAD_ID = "downloadId";

	public static final int KB_2_BYTE = 1024;
	public static final int MB_2_BYTE = 1024 * 1024;
	private MyHandler handler;
	private long countCurrent = 0;
	private long countAll = 0;
    /**
     * 2位小数位的格式。
     */
    static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
    /**
     * Written on the UI thread by the cancel button and onDestroy, and read by the download thread
     * on each chunk; volatile makes the cleared value visible to that thread.
     */
    private volatile boolean canDownLoad = true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download);
		
		// Replaces the default folder name with an absolute path ending in a separator, so plain
		// concatenation with DOWNLOAD_FILE_NAME gives the full path, e.g. external storage path,
		// then update, then the file name.
		DOWNLOAD_FOLDER_NAME = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("update").append(File.separator).toString();
		// Created here on the main thread, so its messages are handled on the UI thread; it must
		// exist before onResume starts the thread that posts to it.
		handler = new MyHandler();
		
		final Intent intent = getIntent();
		DownLoadDialog.APK_URL = "https://server.example" + intent.getStringExtra("download_src");
		DownLoadDialog.DOWNLOAD_FILE_NAME = intent.getStringExtra("file_name");
		
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including a return from the background; startToDownload ignores
		// every call after the first.
		startToDownload();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the copy loop when the activity goes away without the cancel button; the partly
		// written file stays on disk and no install is started.
		canDownLoad = false;
	}

	private void initView() {
		downloadCancel = (ImageButton) findViewById(R.id.download_cancel);
		downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		downloadTip = (TextView) findViewById(R.id.download_tip);
		downloadTip.setText("正在更新，请稍后...");
		downloadSize = (TextView) findViewById(R.id.download_size);
		downloadPrecent = (TextView) findViewById(R.id.download_precent);

	}

	private void initData() {
		downloadCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				canDownLoad = false;
				finish();
			}
		});
	}

	private void startToDownload() {
		// 下载线程只能启动一次
		if (downloadThread.getState() != Thread.State.NEW) {
			return;
		}
		downloadThread.start();
        // obj 0 matches none of the DownloadManager statuses the handler tests, so this message
        // only resets the progress bar to zero.
        handler.sendMessage(handler.obtainMessage(0, 2, 0, 0));
	}

	/**
	 * The field initializer runs at construction, but run uses handler and the static path fields
	 * only after onCreate has set them, because start happens in onResume.
	 */
	private Thread downloadThread = new Thread() {
		public void run() {
			int bytesum = 0;
			int byteread = 0;
			try {
				URL url = new URL(APK_URL);
				handler.sendMessage(handler.obtainMessage(0, 0, 0, DownloadManager.STATUS_RUNNING));
				URLConnection conn = url.openConnection();
				final InputStream inStream = conn.getInputStream();
				// getContentLength returns -1 when the server sends no length; the handler then
				// shows an indeterminate bar.
				int countAll = conn.getContentLength();
				handler.sendMessage(handler.obtainMessage(0, 0, countAll, DownloadManager.STATUS_RUNNING));
				File file = new File(DOWNLOAD_FOLDER_NAME);
				if (!file.exists()) {
					file.mkdir();
				}
				String apkName = DOWNLOAD_FOLDER_NAME + DOWNLOAD_FILE_NAME;
				File apkFile = new File(apkName);
				// A file name from the intent that resolves outside the folder, e.g. one
				// containing ../, throws into the catch below, which reports failure.
				if (!isInsideFolder(file, apkFile)) {
					throw new IOException("Invalid file name: " + DOWNLOAD_FILE_NAME);
				}
				// Deletes an earlier copy so the new download starts from an empty file.
				if (apkFile.exists()) {
					apkFile.delete();
				}
				byte[] buffer = new byte[1024];
				OutputStream outStream = new FileOutputStream(apkName);
				int current = 0;
				// Each read returns up to 1024 bytes; the loop ends at end of stream or once
				// canDownLoad is cleared, and in that case the chunk just read is dropped.
				while ((byteread = inStream.read(buffer)) != -1 && canDownLoad) {// 判断文件是否下载完成
					if (canDownLoad) {
						bytesum += byteread;
						outStream.write(buffer, 0, byteread);
						// Throttles UI updates: current counts reads since the last report, so the
						// first report comes on the 51st read and later ones every 50 reads,
						// roughly every 50 KB with full buffers.
						if (current >= 50) {
							handler.sendMessage(handler.obtainMessage(0, bytesum, countAll, DownloadManager.STATUS_RUNNING));
							Log.i("测试下载", "下载中" + bytesum + "/" + countAll);
							current = 0;
						}
						current = current + 1;
					}
				}
				outStream.close();
				inStream.close();
				if (canDownLoad) {// 取消的下载不去安装
					Log.i("测试下载", "下载成功");
					handler.sendMessage(handler.obtainMessage(0, 0, 0, DownloadManager.STATUS_SUCCESSFUL));
				}
			} catch (Exception e) {
				Log.i("测试下载", "下载失败");
				handler.sendMessage(handler.obtainMessage(0, 0, 0, DownloadManager.STATUS_FAILED));
			}
		}
	};

	/**
	 * Compares canonical paths, which resolve .. and symbolic links; the added trailing separator
	 * keeps a sibling such as /a/update2/x from matching the folder /a/update.
	 */
	private static boolean isInsideFolder(File folder, File child) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return child.getCanonicalPath().startsWith(folderPath);
	}

	@SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 0) {
                // Every sender in this class passes an Integer status in obj, so the unboxing cast
                // holds.
                int status = (Integer) msg.obj;
                if (isDownloading(status)) {
                    downloadProgress.setMax(0);
                    downloadProgress.setProgress(0);
                    // A negative arg2 is the -1 from getContentLength for an unknown length, so no
                    // percent or size can be computed.
                    if (msg.arg2 < 0) {
                        downloadProgress.setIndeterminate(true);
                        downloadPrecent.setText("0%");
                        downloadSize.setText("0M/0M");
                        downloadTip.setText("正在更新，请稍后...");
                    } else {
                        downloadTip.setText("正在更新，请稍后...");
                        downloadProgress.setIndeterminate(false);
                        downloadProgress.setMax(msg.arg2);
                        downloadProgress.setProgress(msg.arg1);
                        downloadPrecent.setText(getNotiPercent(msg.arg1, msg.arg2));
                        downloadSize.setText(getAppSize(msg.arg1) + "/" + getAppSize(msg.arg2));
                    }
                } else {
                    // Any status that is not in progress ends up here; only FAILED and SUCCESSFUL
                    // act, while the status 0 sent by startToDownload just clears the bar.
                    downloadProgress.setMax(0);
                    downloadProgress.setProgress(0);
                    if (status == DownloadManager.STATUS_FAILED) {
                        Toast.makeText(getApplicationContext(), "更新失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                    } else if (status == DownloadManager.STATUS_SUCCESSFUL) {//开启安装页面
                    	install(DownLoadDialog.this, DOWNLOAD_FOLDER_NAME + DOWNLOAD_FILE_NAME); 
                    }
                }
            }
        }
    }
	
    /**
     * Clears the xUtils image cache, checks that the file is a non-empty regular file, then starts
     * the package installer on it and closes this dialog; any exception shows a toast naming the
     * app and also closes it.
     */
    public void install(Context context, String filePath) {
		try {
			//清理图片缓存
			x.image().clearCacheFiles();
			
			File file = new File(filePath);
			if (file.length() <= 0 || !file.exists() || !file.isFile()) {
				return;
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			// Apps targeting Android N or later get an exception when a file URI leaves the app in
			// an intent, so the file is shared through a FileProvider content URI with a read
			// grant; older versions use the plain file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { 
				// authorities 需与清单文件中配置的一致
		        Uri contentUri = FileProvider.getUriForFile(context, "com.privalio.xfy.fileprovider", file);
		        //添加这一句表示对目标应用临时授权该Uri所代表的文件  
		        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			}
			context.startActivity(intent);
			finish();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "更新失败，请至应用商店重新下载" + getResources().getString(R.string.app_name), Toast.LENGTH_LONG).show();
			finish();
		}
	}

    /**
     * RUNNING, PAUSED and PENDING count as in progress; the download thread itself sends only
     * RUNNING, SUCCESSFUL and FAILED.
     */
    public static boolean isDownloading(int status) {
        return status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING;
    }
    
	/**
	 * 获取格式化后的容量单位
	 */
	public static CharSequence getAppSize(long size) {
		// Uses 1024-based units with up to two decimals: 512 gives 512B, 1536 gives 1.5K and
		// 3,145,728 gives 3M, while zero or negative gives 0M.
		if (size <= 0) {
			return "0M";
		}
		if (size >= MB_2_BYTE) {
			return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE)).append("M");
		} else if (size >= KB_2_BYTE) {
			return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE)).append("K");
		} else {
			return size + "B";
		}
	}

    public static String getNotiPercent(long progress, long max) {
        int percent = 0;
        // Truncates toward zero and clamps: 512 of 2048 gives 25%, 999 of 1000 gives 99%, progress
        // above max gives 100%, and a non-positive value gives 0%.
        if (progress <= 0 || max <= 0) {
            percent = 0;
        } else if (progress > max) {
            percent = 100;
        } else {
            percent = (int) (((double) progress / (double) max) * 100);
        }
        return new StringBuilder(16).append(percent).append("%").toString();
    }
}
