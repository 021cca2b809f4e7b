/*
 * Shows the settings screen for the signed-in user and handles its actions through xUtils view
 * injection and HTTP callbacks. On create, and whenever a started activity returns, fillData asks
 * the server for the user's details, stores the returned JSON in shared preferences and fills the
 * header from that stored copy. Row taps check for a newer app version, log out, clear the image
 * cache, or open the about, feedback and profile screens. Each request handle goes into
 * cancelList, and onDestroy cancels each one. A response code of 600 from the update check or from
 * logout sends the user to the login screen with the task stack cleared.
 */
package com.privalio.xfy.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.User;
import com.privalio.xfy.utils.SharedPreferenceUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置
 *
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends TitleActivity {
	@ViewInject(R.id.imgUser)
	private ImageView imgUser;
	@ViewInject(R.id.tvUsername)
	private TextView tvUsername;
	@ViewInject(R.id.tvPlace)
	private TextView tvPlace;
	@ViewInject(R.id.ivStatus)
	private ImageView ivStatus;
	@ViewInject(R.id.tvStatus)
	private TextView tvStatus;
	@ViewInject(R.id.ivUserInfo)
	private ImageView ivUserInfo;
	@ViewInject(R.id.tvMobile)
	private TextView tvMobile;
	@ViewInject(R.id.rlCheckUpdate)
	private RelativeLayout rlCheckUpdate;
	@ViewInject(R.id.rlAboutUs)
	private RelativeLayout rlAboutUs;
	@ViewInject(R.id.btnLogOut)
	private Button btnLogOut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to run before fillData so the annotated views are bound by the time the
		// response arrives.
		x.view().inject(this);
		initTitleBarHideSetting(true, R.string.action_settings);
		fillData();
	}
	
	/**
	 * 填充数据
	 */
	private void fillData() {
		// Reads the cached User under key user in preference file user; a cached user is expected,
		// since its uid goes straight into the query.
		User user = SharedPreferenceUtils.get(User.class,getApplicationContext(), "user", "user");
		System.out.println("用户信息："+user);
		RequestParams params = new RequestParams("https://app.example/api/user/getUserDetail.htm");
		params.addQueryStringParameter("uid", user.getUid());
		params.addQueryStringParameter("city", "taiyuan");
		// The handle is kept so onDestroy can cancel the request. Errors and cancellation are
		// ignored, so the screen keeps whatever it showed before.
		cancelList.add(x.http().get(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(CancelledException e) {
				
			}

			@Override
			public void onError(Throwable e, boolean isOnCallback) {
				
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(JSONObject result) {
				try {
					if (result.getInt("code")!=200) {
						return;
					}
					// The data string from the response overwrites the cached user and is read
					// back as an object, so these views and later screens use the same server
					// copy.
					SharedPreferenceUtils.put(getApplicationContext(), "user", "user", result.getString("data"));
					User user = SharedPreferenceUtils.get(User.class,getApplicationContext(), "user", "user");
					// If reading back yields null, the user is sent to login instead of seeing
					// empty fields. An empty or null ID card number marks the account as
					// unverified; anything else marks it verified.
					if(null != user) {
						//设置姓名
						tvUsername.setText(user.getU_real_name());
						//设置地址
						tvPlace.setText(user.getU_localtion());
						//设置手机号码
						tvMobile.setText(user.getU_telphone()+"");
						//如果身份证
						if(StringUtils.isEmpty(user.getU_idcard())) {
							//设置未验证
							ivStatus.setImageDrawable(getResources().getDrawable(R.drawable.set_nov));
							tvStatus.setText("未验证");
						} else {
							//设置已验证
							ivStatus.setImageDrawable(getResources().getDrawable(R.drawable.set_ver));
							tvStatus.setText("已验证");
						}
						
						loadBitmap(imgUser, user.getU_headimg());
					} else {
						Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}));
	}
	
	@Event(R.id.rlCheckUpdate)
	private void checkUpdate(View v) {
		// The query parameters are part of the URL itself, and the token header comes from the
		// cached Account, which must be present.
		RequestParams params = new RequestParams("https://app.example/api/myNew3/appVersionUpdate.htm?city=taiyuan&app_id=3");
		params.addHeader("token", SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account").getToken());
		cancelList.add(x.http().get(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(CancelledException e) {
				
			}

			@Override
			public void onError(Throwable e, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "检查更新失败 " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(JSONObject result) {
				System.out.println("成功"+result);
				try {
					//检测更新成功
					if(result.getInt("code") == 200) {
						// The server version sits at data.t_version.version_number and is compared
						// with the installed version name returned by getAppVersionName.
						String version_number = result.getJSONObject("data").getJSONObject("t_version").getString("version_number");
						String versionName = getAppVersionName(getApplicationContext());
						if(hasUpdate(version_number, versionName)) {
							// download_src and file_name from the same t_version object go to the
							// dialog, which passes them on when the user accepts.
							IsUpdateDialog dialog = new IsUpdateDialog(SettingActivity.this, result.getJSONObject("data").getJSONObject("t_version").getString("download_src"), result.getJSONObject("data").getJSONObject("t_version").getString("file_name"));
							dialog.show();
						} else {
							Toast.makeText(getApplicationContext(), "已是最新版本", Toast.LENGTH_SHORT).show();
						}
					} else if(result.getInt("code") == 600) {
						// Code 600 sends the user to login and clears the back stack; any other
						// non-200 code is ignored without a message.
						Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}));
	}
	
	/**
	 * 判断版本号是否需要更新
	 * @param version_number
	 * @param versionName 
	 * @return
	 */
	private boolean hasUpdate(String version_number, String versionName) {
		// Compares up to three dot-separated numeric parts, major first, and reports true only
		// when a server part is larger while every earlier part is equal. Parts are compared as
		// integers, so 1.10.0 beats 1.9.0, and 1.2.10 against 1.2.9 reaches the third test with 10
		// > 9. Parts after the third are ignored.
		boolean hasUPdate = false;
		try {
			String[] versionStr = version_number.split("\\.");
			String[] nowVersionStr = versionName.split("\\.");
			if(Integer.parseInt(versionStr[0])>Integer.parseInt(nowVersionStr[0])) {
				hasUPdate =  true;
			} else if(Integer.parseInt(versionStr[0])==Integer.parseInt(nowVersionStr[0])
					&& Integer.parseInt(versionStr[1])>Integer.parseInt(nowVersionStr[1])) {
				hasUPdate =  true;
			} else if(Integer.parseInt(versionStr[0])==Integer.parseInt(nowVersionStr[0])
					&& Integer.parseInt(versionStr[1])==Integer.parseInt(nowVersionStr[1])
					&& Integer.parseInt(versionStr[2])>Integer.parseInt(nowVersionStr[2])) {
				hasUPdate =  true;
			}
		} catch (Exception e) {
			// A part that is not an integer, or a version that runs out of parts before a
			// decision, throws and leaves false; e.g. server 1.2 against installed 1.2.9 fails on
			// index 2 and reports no update.
			e.printStackTrace();
		}
		return hasUPdate;
	}
	/**
	 * 下载文件
	 * @param fileName
	 * @param downloadSrc
	 */
	private void download(String fileName, String downloadSrc) {
		
	}
	
	
	/**
	 * 退出登录
	 * @param v
	 */
	@Event(R.id.btnLogOut)
	private void logout(View v) {
		System.out.println("点击退出登录");
		User user = SharedPreferenceUtils.get(User.class,getApplicationContext(), "user", "user");
		RequestParams params = new RequestParams("https://app.example/api/user/logout.htm");
		params.addQueryStringParameter("city", "taiyuan");
		params.addQueryStringParameter("uid", user.getUid());
		params.addHeader("token", SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account").getToken());
		
		// Logout is a POST carrying the uid as a query parameter and the cached token as a header.
		cancelList.add(x.http().post(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(CancelledException e) {
				
			}

			@Override
			public void onError(Throwable e, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "退出登录失败 " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(JSONObject result) {
				System.out.println("退出登录："+result);
				try {
					if(result.getInt("code") == 200) {
						//移除用户信息
						SharedPreferenceUtils.remove(getApplicationContext(), "user", "user");
						// The account entry holding the token is removed along with the user, so
						// no session data stays cached.
						SharedPreferenceUtils.remove(getApplicationContext(), "user", "account");
						// NEW_TASK together with CLEAR_TASK drops this and every earlier activity,
						// so Back does not return to settings.
						Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					} else if(result.getInt("code") == 400404) {
					} else if(result.getInt("code") == 600) {
						// Code 600 also goes to login but leaves the cached user and account
						// entries in place.
						Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}));
	}
	
	/**
	 * 跳转到关于我们
	 * @param v
	 */
	@Event(R.id.rlAboutUs)
	private void toAboutUs(View v) {
		startActivity(new Intent(this, AboutUsActivity.class));
	}
	
	/**
	 * 跳转到意见反馈
	 * @param v
	 */
	@Event(R.id.rlAdvice)
	private void toFeedback(View v) {
		startActivity(new Intent(this, FeedBackActivity.class));
	}
	
	/**
	 * 跳转到个人设置
	 * @param v
	 */
	@Event(R.id.rlUserInfo)
	private void toUserinfo(View v) {
		// Request code 8. onActivityResult reloads for any result, so returning from the profile
		// screen shows the edits saved there.
		startActivityForResult(new Intent(this, UserActivity.class),8);
	}
	
	/**
	 * 清理缓存
	 * @param v
	 */
	@Event(R.id.rlClearUp)
	private void clearUp(View v) {
		// Only the xUtils image cache files are cleared; the cached user data in preferences
		// stays.
		x.image().clearCacheFiles();
		Toast.makeText(getApplicationContext(), "缓存已清理", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		// Any returning activity triggers a fresh fetch, whatever its request or result code.
		super.onActivityResult(requestCode, resultCode, data);
		//填充数据
		fillData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels each request still tracked, so pending calls are abandoned once the screen goes
		// away.
		for(int i = 0 ;i < cancelList.size();i++) {
			cancelList.get(i).cancel();
		}
	}
}
