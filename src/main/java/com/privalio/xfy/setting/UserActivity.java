/*
 * Edits the signed-in user's profile, starting from the cached User and saving through the server.
 * Save posts the form through editUserInfo(false), which closes the screen with result 6 on
 * success. Choosing a photo returns a bitmap that uploadHead writes to a JPEG and uploads. On
 * success it records the returned image name in headimgId and calls editUserInfo(true), which
 * posts the whole current form with the new image and keeps the screen open. The map picker only
 * changes the location text, which is sent on the next save.
 */
package com.privalio.xfy.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privalio.xfy.PasswordActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.entity.User;
import com.privalio.xfy.onekey.OnekeyMapActivity;
import com.privalio.xfy.utils.SharedPreferenceUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user)
public class UserActivity extends TitleActivity {
	@ViewInject(R.id.etNickname)
	private EditText etNickname;
	@ViewInject(R.id.tvDept)
	private TextView tvDept;
	@ViewInject(R.id.tvJob)
	private TextView tvJob;
	@ViewInject(R.id.tvPlace)
	private TextView tvPlace;
	@ViewInject(R.id.etMobile)
	private EditText etMobile;
	@ViewInject(R.id.etIdnumber)
	private EditText etIdnumber;
	@ViewInject(R.id.llModifyPwd)
	private LinearLayout llModifyPwd;
	@ViewInject(R.id.tvToLocation)
	private TextView tvToLocation;
	/**上传之后返回的图片名称*/
	private String headimgId;
	
	@ViewInject(R.id.ivUserHead)
	private ImageView ivUserHead;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		showBackwardView(true);
		setTitle(R.string.title_activity_user);
		showSettingView(true, R.string.save, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//上传用户信息
				editUserInfo(false);
			}
		});
		//初始化数据
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The fields come only from the cached User and no request is made here, so the form shows
		// what was last stored.
		User user = SharedPreferenceUtils.get(User.class,getApplicationContext(), "user", "user");
		//姓名
		etNickname.setText(user.getU_real_name());
		//部门
		tvDept.setText(user.getOrgName());
		//职位
		tvJob.setText(user.getU_position());
		//地点
		tvPlace.setText(user.getU_localtion());
		//手机号码
		etMobile.setText(user.getU_telphone());
		//身份证号
		etIdnumber.setText(user.getU_idcard());
		
		loadBitmap(ivUserHead, user.getU_headimg());
	}
	
	/**
	 * 跳转到修改密码
	 * @param v
	 */
	@Event(R.id.llModifyPwd)
	private void toModifyPwd(View v) {
		startActivity(new Intent(this, PasswordActivity.class));
	}
	
	/**
	 * 跳转到拍照
	 * @param v
	 */
	@Event(R.id.ivImgBtn)
	private void toUploadImage(View v) {
		// PhotoActivity has to answer with result code 5 and a Bitmap extra named image, because
		// onActivityResult checks for that pair.
		startActivityForResult(new Intent(this, PhotoActivity.class), 8);
	}
	
	/**
	 * 跳转到地图选址
	 * @param v
	 */
	@Event(R.id.tvToLocation)
	private void toLocation(View v) {
		Intent intent = new Intent(this,OnekeyMapActivity.class);
		intent.putExtra("type", "addr");
		// Request code 6 pairs with result code 8 and an address extra in onActivityResult.
		startActivityForResult(intent, 6);
	}
	
	
	
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//返回拍摄的照片
		if(requestCode == 8 && resultCode == 5&&null != data) {
			Bitmap bitmap = data.getParcelableExtra("image");
			
			// The preview changes before the upload, so the new head image shows even if the
			// upload then fails.
			ivUserHead.setImageBitmap(bitmap);
			//上传图片
			uploadHead(bitmap);
		}
		
		//地图选址
		if(requestCode == 6 && resultCode == 8&&null != data) {
			String address = data.getStringExtra("address");
			// Only the text changes here; the address is saved by the next editUserInfo call,
			// which reads tvPlace.
			tvPlace.setText(address);
		}
	}

	/**
	 * 编辑用户个人信息
	 * @param isUploadHead 
	 */
	private void editUserInfo(boolean isUploadHead) {
		// Every field is sent from the current form contents, including untouched ones, together
		// with uid and udid from the cache.
		final User user = SharedPreferenceUtils.get(User.class,getApplicationContext(), "user", "user");
		//姓名
		String name = etNickname.getText().toString();
		//身份证
		String idNumber = etIdnumber.getText().toString();
		//手机号码
		String mobile = etMobile.getText().toString();
		//地址
		String location = tvPlace.getText().toString();
		RequestParams params = new RequestParams("https://app.example/api/user/editUserDetail.htm");
		params.addBodyParameter("uid", user.getUid());
		params.addBodyParameter("udid", user.getUdid());
		params.addBodyParameter("u_real_name", name);
		params.addBodyParameter("u_idcard", idNumber);
		params.addBodyParameter("u_telphone", mobile);
		params.addBodyParameter("u_localtion", location);
		// A head image name exists only after a successful upload on this screen; otherwise the
		// parameter is left out and the server gets no head image field.
		if(!StringUtils.isEmpty(headimgId)) {
			params.addBodyParameter("u_headimg", headimgId);
		}
		params.addQueryStringParameter("city", "taiyuan");
		cancelList.add(x.http().post(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(CancelledException e) {
				e.printStackTrace();
			}

			@Override
			public void onError(Throwable e, boolean isOnCallback) {
				e.printStackTrace();
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(JSONObject result) {
				try {
					if(result.getInt("code") == 200) {
						// Only a save started by the button shows a toast, sets result 6 and
						// finishes. The save that follows a head upload succeeds silently and
						// keeps the screen open. Non-200 codes and errors are only printed.
						if(!isUploadHead) {
							Toast.makeText(getApplicationContext(), "个人信息修改成功", Toast.LENGTH_SHORT).show();
							setResult(6);
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}));
	}

	/**
	 * 上传用户头像
	 * @param bitmap
	 */
	private void uploadHead(Bitmap bitmap) {
		// The bitmap goes to a fixed file in the external storage root, replaced on each upload.
		// If writing fails, the upload is skipped.
		File file = new File(Environment.getExternalStorageDirectory(),"temp_file_for_user.jpg");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			// Quality 100 is the highest JPEG quality setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		//上传图片
		RequestParams params = new RequestParams("https://app.example/upload.htm");
		params.addQueryStringParameter("city", "taiyuan");
		params.setMultipart(true);
		// The file is sent as a multipart part named multipartRequest, with the city as a query
		// parameter.
		params.addBodyParameter("multipartRequest", file);
		
		cancelList.add(x.http().post(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(CancelledException e) {
				e.printStackTrace();
			}

			@Override
			public void onError(Throwable e, boolean isOnCallback) {
				e.printStackTrace();
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(JSONObject result) {
				try {
					if(result.getInt("code") == 200) {
						// The value field holds the uploaded image name, and keeping it in
						// headimgId means later saves from this screen send it too.
						headimgId = result.getString("value");
						editUserInfo(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		}));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels each request still tracked, so pending uploads and saves are abandoned once the
		// screen goes away.
		for(int i = 0 ;i < cancelList.size();i++) {
			cancelList.get(i).cancel();
		}
	}
}
