/*
 * Home screen reached after login. It sizes a grid of feature tiles from the screen dimensions,
 * routes tile taps to the feature activities, and starts two server calls in onCreate. getUpdate
 * compares the server's latest version with the installed one through hasUpdate, or sends the user
 * back to LoginActivity on code 600. getLoadingImage fetches loading-image metadata, stores it via
 * SharePrefrenceUtil and starts downloadThread to save the image on external storage. A receiver
 * registered in onCreate and unregistered in onDestroy listens for push message broadcasts, and
 * the back key needs two presses within two seconds to exit, coordinated through isExit and
 * mHandler.
 */
package com.privalio.xfy;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.camp.CampMonitorRegionActivity;
import com.privalio.xfy.car.CarActivity;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.GetAuthModel;
import com.privalio.xfy.entity.LoadingImage;
import com.privalio.xfy.entity.User;
import com.privalio.xfy.jpush.JpushUtil;
import com.privalio.xfy.onekey.OnekeyActivity;
import com.privalio.xfy.setting.IsUpdateDialog;
import com.privalio.xfy.setting.SettingActivity;
import com.privalio.xfy.utils.GsonTools;
import com.privalio.xfy.utils.HttpNetUtils;
import com.privalio.xfy.utils.PostParams;
import com.privalio.xfy.utils.RespListener;
import com.privalio.xfy.utils.SharedPreferenceUtils;
import com.hikvision.artemis.sdk.util.ToastUtil;
import com.privalio.xfy.water.WaterActivity;
import com.hikvision.artemis.sdk.util.SharePrefrenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends TitleActivity {

	@ViewInject(R.id.glMain)
	private GridLayout glMain;
	/**
	 * Application context set in onCreate, used for toasts raised from network callbacks.
	 */
	protected Context context;
	@ViewInject(R.id.btnOneKey)
	private LinearLayout btnOneKey;
	@ViewInject(R.id.btnKey)
	private LinearLayout btnKey;
	@ViewInject(R.id.btnCar)
	private LinearLayout btnCar;
	@ViewInject(R.id.btnPlan)
	private LinearLayout btnPlan;
	@ViewInject(R.id.btnGrid)
	private LinearLayout btnGrid;
	@ViewInject(R.id.btnEquip)
	private LinearLayout btnEquip;
	@ViewInject(R.id.btnWater)
	private LinearLayout btnWater;
	@ViewInject(R.id.btnMail)
	private LinearLayout btnMail;
	@ViewInject(R.id.btnCamp)
	private LinearLayout btnCamp;
	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	/**
	 * Action that MessageReceiver filters on; KEY_MESSAGE and KEY_EXTRAS name the string extras it
	 * reads.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.privalio.xfy.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * True between onResume and onPause; being static, other classes can read it without a
	 * reference to the activity.
	 */
	public static boolean isForeground = false;

	/**
	 * Set by the first back press and cleared by mHandler two seconds later; a second press while
	 * it is still true exits.
	 */
	private static boolean isExit = false;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	private SharePrefrenceUtil sharePrefrenceUtil;
	/**
	 * Downloads the file whose path is held in the stored LoadingImage and writes it to
	 * firimages/firloading.fir on external storage.
	 */
	private Thread downloadThread = new Thread(){

		@Override
		public void run() {
			try{
				URL url = new URL("http://zs.example" + sharePrefrenceUtil.getLoadingImage().getFilePath());
				URLConnection con = url.openConnection();
				InputStream is = con.getInputStream();
				con.getContentLength();
				int numread;
				// The directory is created on first use, and any earlier image is deleted so the
				// new download replaces it.
				String sdcardPath = Environment.getExternalStorageDirectory() + File.separator + "firimages" + File.separator;
				File file = new File(sdcardPath);
				if (!file.exists()) {
					file.mkdirs();
				}

				String imagePath = sdcardPath + File.separator + "firloading.fir";
				file = new File(imagePath);
				if (file.exists()) {
					file.delete();
				}
				byte[] buf = new byte[1024];
				OutputStream os = new FileOutputStream(imagePath);
				int count = 0;
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while ((numread = is.read(buf)) != -1) {
					os.write(buf, 0, numread);
					if (count >= 50) {
						count = 0;
					}
					count = count + 1;
				}
				os.close();
				is.close();

			}catch (Exception e){
				// Any failure, whether network, file or missing stored metadata, clears the saved
				// LoadingImage, so the next start sees no saved image and downloads again.
				sharePrefrenceUtil.clearLoadingImage();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();

		this.setTitle(R.string.app_name);
		x.view().inject(this);

		// 增加标题栏内容
		showBackwardView(false);
		showSettingView(true, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});

		sharePrefrenceUtil = new SharePrefrenceUtil(MainActivity.this);
		sharePrefrenceUtil.setIsToken("1");

		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenW = manager.getDefaultDisplay().getWidth();
		int screenH = manager.getDefaultDisplay().getHeight();
		// Two tiles per row after a 20 px margin, and four rows sharing the height left after
		// reserving 300 px. Example: a 1080x1920 screen gives tiles (1080-20)/2 = 530 wide and
		// (1920-300)/4 = 405 high.
		int icoW = (screenW - 20) / 2;
		int icoH = (screenH - 300) / 4;

		// Each tile gets its own LayoutParams instance rather than sharing one.
		GridLayout.LayoutParams oneKeyParas = new GridLayout.LayoutParams();
		oneKeyParas.width = icoW;
		oneKeyParas.height = icoH;

		GridLayout.LayoutParams keyParas = new GridLayout.LayoutParams();
		keyParas.width = icoW;
		keyParas.height = icoH;

		GridLayout.LayoutParams carParas = new GridLayout.LayoutParams();
		carParas.width = icoW;
		carParas.height = icoH;

		GridLayout.LayoutParams planParas = new GridLayout.LayoutParams();
		planParas.width = icoW;
		planParas.height = icoH;

		GridLayout.LayoutParams gridParas = new GridLayout.LayoutParams();
		gridParas.width = icoW;
		gridParas.height = icoH;

		GridLayout.LayoutParams equipParas = new GridLayout.LayoutParams();
		equipParas.width = icoW;
		equipParas.height = icoH;

		GridLayout.LayoutParams waterParas = new GridLayout.LayoutParams();
		waterParas.width = icoW;
		waterParas.height = icoH;

		GridLayout.LayoutParams mailParas = new GridLayout.LayoutParams();
		mailParas.width = icoW;
		mailParas.height = icoH;

		GridLayout.LayoutParams campParas = new GridLayout.LayoutParams();
		campParas.width = icoW;
		campParas.height = icoH;

		btnOneKey.setLayoutParams(oneKeyParas);
		btnKey.setLayoutParams(keyParas);
		btnCar.setLayoutParams(carParas);
		btnPlan.setLayoutParams(planParas);
		btnGrid.setLayoutParams(gridParas);
		btnEquip.setLayoutParams(equipParas);
		btnWater.setLayoutParams(waterParas);
		btnMail.setLayoutParams(mailParas);
		btnCamp.setLayoutParams(campParas);

		// Paired with unregisterReceiver in onDestroy; the two calls must stay matched.
		registerMessageReceiver();

		// 判断权限 6.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 检查该权限是否已经获取
			int ret1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
			int ret2 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
			int ret3 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
			if (ret1 != PackageManager.PERMISSION_GRANTED || ret2 != PackageManager.PERMISSION_GRANTED || ret3 != PackageManager.PERMISSION_GRANTED) {
				// 如果没有授予该权限，就去提示用户请求
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE}, 11);
			}
		}

		// Both requests start immediately, without waiting for the permission answer.
		getUpdate();

		getLoadingImage();

	}

	private void getUpdate() {

		RequestParams params = new RequestParams("https://zs.example/api/myNew3/appVersionUpdate.htm?city=taiyuan&app_id=3");
		// Reads the account saved by LoginActivity; its token authorises the version request.
		Account account = SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account");

		params.addHeader("token", account.getToken());

		cancelList.add(x.http().get(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					// Only code 200 leads to the version comparison and 600 leads back to login;
					// other codes, errors and cancellations are ignored silently.
					if (result.getInt("code") == 200) {
						String newVersionCode = result.getJSONObject("data").getJSONObject("t_version").getString("version_number");
						String currentVersionCode = getAppVersionName(getApplicationContext());
						if (hasUpdate(newVersionCode, currentVersionCode)) {
							IsUpdateDialog isUpdateDialog = new IsUpdateDialog(MainActivity.this);
							isUpdateDialog.show();
						}
					} else if (result.getInt("code") == 600) {
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						// NEW_TASK with CLEAR_TASK removes this and every other activity in the
						// task, so back from the login screen does not return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						MainActivity.this.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}
		}));


	}

	private void getLoadingImage(){
		final PostParams params = new PostParams();

		params.put("city", sharePrefrenceUtil.getCity());
		HttpNetUtils.GET_LOADING_IMAGE(this, params, new RespListener(this) {
			@Override
			public void getResp(JSONObject result) {

				try{
					if (result != null && result.getInt("code") == 200) {
						LoadingImage loadingImage = GsonTools.getVo(
								result.getJSONObject("data").toString(), LoadingImage.class);
						// Skips the download when both sxtime and edtime match the stored image.
						// Otherwise the new metadata is saved first, because downloadThread reads
						// the file path from preferences.
						if (sharePrefrenceUtil.hasLoadingImage()) {
							if (loadingImage.getSxtime().equals(sharePrefrenceUtil.getLoadingImage().getSxtime()) &&
									loadingImage.getEdtime().equals(sharePrefrenceUtil.getLoadingImage().getEdtime())) {
								return;
							}
							sharePrefrenceUtil.setLoadingImage(loadingImage);
							downloadThread.start();
						} else {
							sharePrefrenceUtil.setLoadingImage(loadingImage);
							downloadThread.start();
						}
					}else{
						// A null or non-200 response clears the stored image, as does malformed
						// JSON below.
						sharePrefrenceUtil.clearLoadingImage();
					}
				}catch (JSONException e){
					sharePrefrenceUtil.clearLoadingImage();
				}
			}

			@Override
			public void doFailed() {

			}
		});

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Compares dot-separated numeric parts left to right and stops at the first difference.
	 * Example: "1.2.10" against "1.2.9" matches 1 and 2, then finds 10 > 9 and returns true. Only
	 * the common-length prefix is compared, so "1.2.1" against "1.2" returns false. A non-numeric
	 * part throws and leaves the result false.
	 */
	private boolean hasUpdate(String newVersionCode, String currentVersionCode) {

		boolean result = false;
		try {
			String[] newSplit = newVersionCode.trim().split("\\.");
			String[] currSplit = currentVersionCode.trim().split("\\.");

			for (int i = 0; i < newSplit.length && i < currSplit.length; i++) {
				int newCode = Integer.valueOf(newSplit[i]);
				int currCode = Integer.valueOf(currSplit[i]);
				if (newCode < currCode) {
					break;
				} else if (newCode > currCode) {
					result = true;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * One handler for every tile and the title bar settings button, dispatched by view id; the
	 * camp tile is the only one that checks access before opening.
	 */
	@Event(value = {R.id.btnCamp, R.id.btnCar, R.id.btnEquip, R.id.btnGrid, R.id.btnKey, R.id.btnMail, R.id.btnOneKey, R.id.btnPlan, R.id.btnWater, R.id.btnTitleBarSetting}, type = View.OnClickListener.class)
	private void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.btnCar:
				intent.setClass(MainActivity.this, CarActivity.class);
				startActivity(intent);
				break;
			case R.id.btnEquip:
				startActivity(new Intent(MainActivity.this, ZbByzdTypeAcitivity.class));
				break;
			case R.id.btnGrid:
				startActivity(new Intent(MainActivity.this, ZhanQuImageActivity.class));
				break;
			case R.id.btnKey:
				startActivity(new Intent(MainActivity.this, SearchCompanyAcitivity.class));
				break;
			case R.id.btnMail:
				startActivity(new Intent(MainActivity.this, PhoneBooksActivity.class));
				break;
			case R.id.btnOneKey:
				intent.setClass(MainActivity.this, OnekeyActivity.class);
				startActivity(intent);
				break;
			case R.id.btnPlan:
				intent.setClass(MainActivity.this, YuAnTypeActivity.class);
				startActivity(intent);
				break;
			case R.id.btnTitleBarSetting:
				intent.setClass(MainActivity.this, SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.btnWater:
				intent.setClass(MainActivity.this, WaterActivity.class);
				startActivity(intent);
				break;
			case R.id.btnCamp:
				getStatus();
				break;
			default:
				break;
		}
	}


	public void getStatus() {
		final PostParams params = new PostParams();
		// The uid comes from the User JSON that LoginActivity saved under key "user".
		params.put("uid", SharedPreferenceUtils.get(User.class, this, "user", "user").getUid());
		params.put("city", "taiyuan");

		HttpNetUtils.GETYINGQUJKAUTH(this, params, new RespListener(this) {

			@Override
			public void getResp(JSONObject result) {
				if (result != null) {
					GetAuthModel getAuthModel = GsonTools.getVo(result.toString(), GetAuthModel.class);
					// Opening the camp monitoring screen needs both code 200 and data equal to the
					// string "200"; a null response does nothing.
					if (getAuthModel.getCode() == 200) {
						if (getAuthModel.getData().equals("200")) {
							//接调视频监控页面
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, CampMonitorRegionActivity.class);
							startActivity(intent);
						} else {
							ToastUtil.toast(context, "您没有权限查看营区监控");
						}
					} else {
						ToastUtil.toast(context, "权限查询失败");
					}
				}
			}

			@Override
			public void doFailed() {

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so it never reaches the default handling that would close this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			// Clears isExit after 2000 ms, which bounds the window for the second press.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			// Ends the whole process after finishing this activity.
			System.exit(0);
		}
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority only changes delivery order for ordered broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds a "message : ..." text and adds the extras line only when JpushUtil reports
			// them as non-empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!JpushUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}

	private void setCostomMsg(String msg) {
	}

}
