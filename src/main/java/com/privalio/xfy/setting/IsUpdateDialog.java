/*
 * Wraps an untitled AlertDialog around one of two inflated layouts and decides what its buttons
 * do. The one-argument constructor builds a cancel-or-update prompt whose update button opens this
 * app's store listing through launchAppDetail. The three-argument constructor keeps a download
 * source and file name and, once permissions are in place, hands them to DownLoadDialog as intent
 * extras. Callers construct it and then call show(), which attaches the inflated view and sizes
 * the window; dismiss() closes it.
 */
package com.privalio.xfy.setting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.privalio.xfy.R;

public class IsUpdateDialog implements OnClickListener {

	private Dialog mDialog;
	private Activity context;
	private TextView title;
	private TextView update;
	View	contentView;
	
	//下载的地址和文件名
	private String mdownload_src;
	private String mfile_name;
	public IsUpdateDialog(Activity context) {
		this.context = context;
		// The layout is inflated once here and is only attached to the dialog window later, in
		// show().
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_update, null);
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCanceledOnTouchOutside(true);
		contentView.findViewById(R.id.tv_cancel_update).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		
		contentView.findViewById(R.id.tv_select_update).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// An empty market package leaves the intent unrestricted, so any installed handler
				// of market links can open the listing.
				launchAppDetail("com.privalio.xfy", "");
				mDialog.dismiss();
			}
		});
	}
	
	public IsUpdateDialog(Activity context,final String mdownload_src,final String mfile_name) {
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_hasupdate, null);
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCanceledOnTouchOutside(true);
		update = (TextView) contentView.findViewById(R.id.update);
		title = (TextView) contentView.findViewById(R.id.tv_title);
		update.setOnClickListener(this);
		this.mdownload_src = mdownload_src;
		this.mfile_name = mfile_name;
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// All four permissions must already be granted before the download starts. If any
				// one is missing, all four are requested with request code 11 and the dialog stays
				// open, so this listener only moves on during a later tap.
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
				   // 若未授权，则请求权限
					ActivityCompat.requestPermissions(context,
							new String[]{
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_PHONE_STATE
							},11);
				} else {
				// 若已授权，则执行方法
					mDialog.dismiss();
					// The file name and source travel under the keys file_name and download_src,
					// and the started activity must read them under those keys.
					Intent intent = new Intent();
					intent.putExtra("file_name", mfile_name);
					intent.putExtra("download_src", mdownload_src);
					intent.setClass(context, DownLoadDialog.class);
					context.startActivity(intent);
				}
				
				
			}
		});
	}
	
	/**
	 * Opens the store details page for appPkg, optionally pinned to marketPkg. An empty appPkg
	 * does nothing. Any exception, for example when no app can handle the market URI, is printed
	 * and swallowed, so callers get no failure signal.
	 */
	public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg))
                return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public void dismiss() {
		mDialog.dismiss();
	}
	
	public void show() {
		mDialog.show();
		// The content view is set after show() because an AlertDialog builds its own layout when
		// first shown, and that layout would replace a view set earlier.
		mDialog.getWindow().setContentView(contentView);
		
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// Width is the display width in pixels minus 130, e.g. 1080 - 130 = 950, which leaves a
		// margin on both sides.
		lp.width = display.getWidth()-130; // 设置宽度
		mDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Lets the instance itself act as a click listener that just closes the dialog.
	 */
	@Override
	public void onClick(View view) {
		dismiss();
	}
}
