/*
 * Downloads one PDF and shows it. onCreate reads the "url" extra, and a worker thread streams the
 * file from a fixed base address plus that path into temp.pdf. The file goes in external storage
 * when it is mounted, or in the data directory otherwise, and any earlier copy is deleted first.
 * After the write, the thread posts to the UI thread, which loads the file into pdfview. Any
 * exception on the thread is only printed, so the view stays blank. getSDFreeSize reports the free
 * external space in whole megabytes.
 */
package com.privalio.xfy.onekey;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_onekey_yuan_detail)
public class OnekeyYuanDetail extends TitleActivity {
	private static String TAG = "OnekeyYuanDetail";
	@ViewInject(R.id.pdfview)
	private PDFView pdfview;

	/**
	 * Set in onCreate and read by the worker thread, which appends it to the base address.
	 */
	String fileUrl = "";
	/**
	 * Written on the worker thread and read on the UI thread, in a Runnable posted only after the
	 * file is closed.
	 */
	private File willLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initTitleBarHideSetting(true, R.string.title_activity_onekey_yuan_detail);

		fileUrl = getIntent().getStringExtra("url");

		// Android does not allow network I/O on the main thread, so the download runs on a
		// separate thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					/* 指定URL */
					URL url = new URL(
							"http://server.example/" + fileUrl);
					/* 取得连接 */
					URLConnection conn = url.openConnection();
					/* 取得输入流 */
					InputStream input = conn.getInputStream();
					/* 取得文件大小 */
					int contentLength = conn.getContentLength();
					// Used only for logging; URLConnection reports -1 when the length is unknown.
					Log.e(TAG, "contentLength = " + contentLength);

					// 获取存储卡的存储路径
					String sdPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					// 获取存储卡的存储路径
					String storePath = null;
					// 判断sd卡的状态
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// 如果sd卡的状态为挂载的状态，则将文件写入到sd卡中.
						storePath = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath();
					} else {
						// 否则将该文件存放在data目录下.
						storePath = Environment.getDataDirectory()
								.getAbsolutePath();
						System.out.println("sd卡不存在 或不能读写");
					}
					File storeDir = new File(storePath);
					if (!storeDir.exists()) {
						// mkdir creates only the last directory of the path and fails if any
						// parent is missing.
						storeDir.mkdir();
					}

					// The fixed name means each opened document overwrites the one opened before.
					String tempPath = storePath + File.separator + "temp.pdf";

					willLoad = new File(tempPath);
					if (willLoad.exists()) {
						willLoad.delete();
					}

					/* 读到流中 */
					int count = 0;
					/* 创建临时文件 */
					OutputStream output = new FileOutputStream(tempPath);
					/* 每次存入的值 */
					byte data[] = new byte[1024];
					// Each read fills up to 1024 bytes; for example, a 2500-byte file is read as
					// 1024, 1024 and 452 bytes, and then -1 ends the loop.
					while ((count = input.read(data)) != -1) {
						/* 向软件目录中写 */
						output.write(data, 0, count);
					}
					Log.e(TAG, "download-finish");
					// The output is closed before the viewer opens the file, so all written bytes
					// are in place.
					output.close();
					input.close();
					// View calls must run on the UI thread, so the load is posted there.
					runOnUiThread(new Runnable() {
						public void run() {
							pdfview.fromFile(willLoad).defaultPage(1).load();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 获取SD可用容量
	 */
	public long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// Free bytes are available blocks times block size, then divided twice by 1024 with
		// integer division; for example, 1000 blocks of 4096 bytes give 4096000 bytes, then 4000,
		// then 3 MB after truncation.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
	}

}
