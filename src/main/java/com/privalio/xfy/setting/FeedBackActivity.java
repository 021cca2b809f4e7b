/*
 * Lets a user send free-text feedback to the server. xUtils injects the layout and views in
 * onCreate and routes btnConfirm clicks to submit, which posts the text with the stored user's uid
 * and a fixed city. The response code decides the toast: 200 and 400404 both close the screen,
 * while other codes leave it open. Each request is kept in cancelList so onDestroy can cancel it.
 */
package com.privalio.xfy.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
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

@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends TitleActivity{

	@ViewInject(R.id.etContent)
	private EditText etContent;
	@ViewInject(R.id.btnConfirm)
	private Button btnConfirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initTitleBarHideSetting(true, R.string.title_activity_feed_back);
	}
	@Event(value=R.id.btnConfirm)
    private void submit(View v){
		String content = etContent.getText().toString();
		// StringUtils.isEmpty treats only null or zero length as empty, so text made only of
		// spaces is still sent.
		if(StringUtils.isEmpty(content)){
			Toast.makeText(getApplicationContext(), "请先填写反馈内容", Toast.LENGTH_SHORT).show();
		}else{
			RequestParams params = new RequestParams("https://server.example/api/user/addQueBack.htm");
			params.addQueryStringParameter("city", "taiyuan");
			params.addQueryStringParameter("content", content);
			// Reads the saved User through SharedPreferenceUtils; only its uid goes into the
			// request.
			User user = SharedPreferenceUtils.get(User.class, getApplicationContext(), "user", "user");
			params.addQueryStringParameter("uid", user.getUid());
			
			Callback.Cancelable cancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {

				@Override
				public void onSuccess(JSONObject result) {
					System.out.println("反馈结果：" + result);
					try {
						// Codes other than 200 and 400404 show nothing and keep the screen open; a
						// missing code field throws JSONException, which is only logged.
						if(result.getInt("code") == 200){
							Toast.makeText(getApplicationContext(), "反馈成功", Toast.LENGTH_SHORT).show();
							finish();
						}else if(result.getInt("code") == 400404){
							Toast.makeText(getApplicationContext(), "用户不存在，反馈失败", Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ex.printStackTrace();
				}

				@Override
				public void onCancelled(CancelledException cex) {
					cex.printStackTrace();
				}

				@Override
				public void onFinished() {}
				
			});
			
			// Keeps the handle so onDestroy can cancel a request still pending when the screen
			// closes.
			cancelList.add(cancelable);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels each stored request, covering every submit made while the screen was open.
		for(int i = 0; i < cancelList.size(); i++){
			cancelList.get(i).cancel();
		}
	}
}
