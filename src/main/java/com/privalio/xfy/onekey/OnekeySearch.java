/*
 * A dialog-sized search window: the user types a term and presses the search button. The "type"
 * intent extra, defaulting to 1, chooses whether the term is sent as a type query or as an
 * organisation name. The response's data array is parsed into CarOrZd items, each stamped with the
 * caller's sid, and shown in the list. Requests are tracked and cancelled in onDestroy, and any
 * touch no view consumes closes the window.
 */
package com.privalio.xfy.onekey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.adapter.CarOrZdAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.CarOrZd;
import com.privalio.xfy.utils.SharedPreferenceUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_onekey_search)
public class OnekeySearch extends Activity {
	@ViewInject(R.id.etSearch)
	private EditText etSearch;
	@ViewInject(R.id.btnSearch)
	private Button btnSearch;
	private CarOrZdAdapter adapter;
	@ViewInject(R.id.lvCarsOrZd)
	private ListView lvCarsOrZd;
	/**
	 * Passed in by the caller and copied onto every result item.
	 */
	private String sid;

	/**
	 * 1 selects the type query; any other value selects the name search.
	 */
	private int type;

	protected List<Callback.Cancelable> cancelList = new ArrayList();

	private List<CarOrZd> list = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		int width = Math.round(this.getResources().getDimension(R.dimen.onekey_search_width));
		int height = Math.round(this.getResources().getDimension(R.dimen.onekey_search_height));
		// Both width and height come from dimension resources; the window is opaque, with a 0.6
		// dim behind it.
		p.height = height;
		p.width = width;
		p.alpha = 1.0f;
		p.dimAmount = 0.6f;
		this.getWindow().setAttributes(p);
		type = this.getIntent().getIntExtra("type", 1);
		sid = this.getIntent().getStringExtra("sid");
		adapter = new CarOrZdAdapter(this, list);
		lvCarsOrZd.setAdapter(adapter);

	}

	/**
	 * xUtils binds this method to the search button's click through the annotation.
	 */
	@Event(R.id.btnSearch)
	private void searchCarOrZd(View v) {
		String str = etSearch.getText().toString();
		// Null or empty input does nothing; whitespace is not trimmed, so a single space still
		// searches.
		if (StringUtils.isEmpty(str)) {
			return;

		}
		fillData(str, type);

	}

	/**
	 * 获取数据方法
	 * 
	 * @param txt
	 * @param type
	 */
	private void fillData(String txt, int type) {
		RequestParams params;
		// Both endpoints take the fixed city; the term goes in "type" for type 1 and in "oname"
		// otherwise.
		if (type == 1) {
			params = new RequestParams("https://server.example/api/myNew3/typeOrgNUM2.htm");
			params.addQueryStringParameter("city", "taiyuan");
			params.addQueryStringParameter("type", txt);

		} else {
			params = new RequestParams("https://server.example/api/myNew3/getOrgCarByName.htm");
			params.addQueryStringParameter("city", "taiyuan");
			params.addQueryStringParameter("oname", txt);

		}
		Account account = SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account");
		// The token header comes from the stored account; unlike the dialog, nothing here catches
		// a failure to read it.
		params.addHeader("token",account.getToken());
		cancelList.add(x.http().get(params, new Callback.CommonCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result) {
						// The list is emptied before the code is checked, so any response, a
						// non-200 one included, clears the previous results.
						list.clear();
						adapter.notifyDataSetChanged();
						try {
							if(result.getInt("code")==200){
								JSONObject jsonData = result.getJSONObject("data");
								JSONArray carOrZdArray = null;
								// Whichever of carTypeNumList or allcar is present is used. If
								// neither is present, getJSONArray throws and the catch below logs
								// it.
								if (jsonData.has("carTypeNumList")) {

									carOrZdArray = jsonData.getJSONArray("carTypeNumList");
								} else {
									carOrZdArray = jsonData.getJSONArray("allcar");
								}

								for (int i = 0; i < carOrZdArray.length(); i++) {
									Gson gson = new Gson();

									CarOrZd carOrZd = gson.fromJson(carOrZdArray.getString(i), CarOrZd.class);
									// Each parsed item carries the sid of this window's caller.
									carOrZd.setSid(sid);
									list.add(carOrZd);
								}

								adapter.notifyDataSetChanged();
							}else if(result.getInt("code")==300){
								// Code 300 and code 400404 only show a toast; the list stays
								// empty.
								Toast.makeText(getApplicationContext(), "没有权限", Toast.LENGTH_SHORT).show();
								
							}else if(result.getInt("code")==400404){
				            	
				            	Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
				            	
				            }else if(result.getInt("code") == 600){
				                //跳转登录页面
				                Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
				                // Code 600 restarts at login in a cleared task, which closes this
				                // window.
				                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				                startActivity(intent);
				            }




						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {

					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onFinished() {

					}
				}));

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not consumed by a view finishes the window.
		this.finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request started by fillData, including ones from earlier searches.
		for (int i = 0; i < cancelList.size(); i++) {
			cancelList.get(i).cancel();
		}
	}

}
