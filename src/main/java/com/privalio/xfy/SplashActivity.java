/*
 * Shows a splash screen, optionally with a GIF from external storage. After a three-second delay
 * it either opens the login screen or tries an automatic login with the stored account. onCreate
 * runs checkWelcomeImage before skipToLogin. The delayed runnable reads the saved account, and
 * login posts it with the push registration ID. On success it stores the returned user data and a
 * refreshed token before opening the main screen. Each request handle goes into cancelList so
 * onDestroy can cancel requests still pending.
 */
package com.privalio.xfy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.privalio.xfy.entity.Account;
import com.privalio.xfy.utils.SharedPreferenceUtils;
import com.hikvision.artemis.sdk.util.SharePrefrenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends Activity {
	private GifImageView splash_gifimageview;
	/**
	 * Holds each handle returned by the HTTP client's post call, so onDestroy can cancel any
	 * request still in flight.
	 */
	protected List<Callback.Cancelable> cancelList = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		checkWelcomeImage();
		skipToLogin();
	}

	/** 检查显示SD卡中的欢迎图片 */
	private void checkWelcomeImage() {
		splash_gifimageview = (GifImageView) findViewById(R.id.splash_gifimageview);

		// Builds the path <external storage>/firimages/firloading.fir; the file is only read when
		// the preference helper reports that a loading image exists.
		StringBuilder builder = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator) // 相当于“/”
				.append("firimages") // 图片都存于此文件夹
				.append(File.separator) // 相当于“/”
				.append("firloading.fir");
		String picRealPath = builder.toString();
		try {
			SharePrefrenceUtil util = new SharePrefrenceUtil(this);
			if (util.hasLoadingImage()) {
				File file = new File(picRealPath);
				GifDrawable gifFromFile = new GifDrawable(file);
				splash_gifimageview.setImageDrawable(gifFromFile);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			Drawable d = Drawable.createFromPath(picRealPath);
			splash_gifimageview.setImageDrawable(d);
		}
	}

	private void skipToLogin() {
		// The Handler is created on the main thread in onCreate, so the runnable runs there 3000
		// ms later and can start activities directly.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 获取用户名与密码
				Account account = SharedPreferenceUtils
						.get(Account.class, getApplicationContext(), "user", "account");
				// No saved account means no automatic login, so the user goes straight to the
				// login screen.
				if (account == null) {
					Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					login(account.getUsername(), account.getPassword(), account.getToken());
				}
			}
		}, 3000);
	}

	/**
	 * 登录
	 */
	private void login(final String username, final String password, String token) {
		try {
			String registrationID = JPushInterface.getRegistrationID(getApplicationContext());

			// Credentials go in the form body, while city, push registration ID and the stored
			// token go in the query string; the token is also sent as a header.
			RequestParams params = new RequestParams("https://app.example/api/user/loginPb.htm");

			params.setHeader("token", token);

			params.addBodyParameter("username", username);

			params.addBodyParameter("password", password);

			params.addQueryStringParameter("city", "taiyuan");

			params.addQueryStringParameter("registrationId", registrationID);

			params.addQueryStringParameter("token", token);

			cancelList.add(x.http().post(params, new Callback.CommonCallback<JSONObject>() {

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					Toast.makeText(getApplicationContext(), "登录异常 " + cex.getMessage(),
							Toast.LENGTH_LONG).show();

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "登录异常 " + ex.getMessage(),
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinished() {
					// 自动登录未成功（网络错误或非200）时转到登录页
					if (!isFinishing() && !isDestroyed()) {
						startActivity(new Intent(SplashActivity.this, LoginActivity.class));
						finish();
					}
				}

				@Override
				public void onSuccess(JSONObject result) {
					System.out.println("登录结果：" + result.optInt("code"));
					try {
						// Only code 200 moves on to the main screen. Code 400404 shows the
						// server's msg text and 500 shows a fixed message; any other code shows
						// nothing before onFinished opens the login screen.
						if (result.getInt("code") == 200) {
							// 将获取到的用户数据保存
							SharedPreferenceUtils.put(getApplicationContext(), "user", "user",
									result.getString("data"));
							// 保存到账户
							JSONObject account = new JSONObject();
							account.put("username", username);
							account.put("password", password);
							// The token saved for the next launch comes from the response's data
							// object and replaces the one just sent; username and password are
							// kept as entered.
							account.put("token", result.getJSONObject("data").getString("token"));
							SharedPreferenceUtils.put(getApplicationContext(), "user", "account",
									account.toString());
							Intent intent = new Intent(SplashActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						} else if (result.getInt("code") == 400404) {
							Toast.makeText(getApplicationContext(), result.getString("msg"),
									Toast.LENGTH_SHORT).show();
						} else if (result.getInt("code") == 500) {
							Toast.makeText(getApplicationContext(), "重复登录失败", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "登录异常 " + e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				}
			}));
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every tracked request, whether or not it has already completed.
		for (int i = 0; i < cancelList.size(); i++) {
			cancelList.get(i).cancel();
		}
	}
}
