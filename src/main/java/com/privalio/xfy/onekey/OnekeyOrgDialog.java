/*
 * Shows one organisation, passed in as an Armer under the intent bundle "data", and the cars
 * allotted to it, in a dimmed dialog-sized window. onCreate fills in the name and an initial
 * status, binds cnumList to its adapter, then calls fillList. fillList requests the organisation's
 * cars by oid with the stored token. On code 200 the response is parsed into cnumList and the
 * status text is set by whether any cars came back. The request is kept in cancelList so onDestroy
 * can cancel it.
 */
package com.privalio.xfy.onekey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.adapter.CnumAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Armer;
import com.privalio.xfy.entity.Cnum;
import com.privalio.xfy.utils.SharedPreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_onekey_org_dialog)
public class OnekeyOrgDialog extends Activity {
	@ViewInject(R.id.ivClose)
	private ImageView ivClose;
	@ViewInject(R.id.tvOrgName)
	private TextView tvOrgName;
	@ViewInject(R.id.tvStatus)
	private TextView tvStatus;
	@ViewInject(R.id.lvCars)
	private ListView lvCars;
	@ViewInject(R.id.tvEmpty)
	private TextView tvEmpty;
	private Armer armer;
	private List<Cnum> cnumList = new ArrayList<Cnum>();
	private CnumAdapter cnumAdapter;

	/**
	 * Holds every request this activity starts, so that onDestroy can cancel all of them.
	 */
	protected List<Callback.Cancelable> cancelList = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnekeyOrgDialog.this.finish();

			}
		});

		this.getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		int width = Math.round(this.getResources().getDimension(R.dimen.water_popup_width));
		int height = Math.round(this.getResources().getDimension(R.dimen.water_popup_height));
		// Width comes from a dimension resource; the window stays fully opaque and the background
		// is dimmed by 0.6.
		p.width = width;
		p.alpha = 1.0f;
		p.dimAmount = 0.6f;
		this.getWindow().setAttributes(p);
		// A missing "data" bundle, a wrong extra type, or a failure while building the request all
		// land in the catch below, which shows a toast and closes the dialog.
		try {
			armer = (Armer) this.getIntent().getBundleExtra("data")
					.getSerializable("data");
			
			tvOrgName.setText(armer.getO_name());
			// allotCarsId is shown until a code 200 response replaces it with a status text.
			tvStatus.setText(armer.getAllotCarsId());
			cnumAdapter=new CnumAdapter(getApplicationContext(), cnumList);
			lvCars.setAdapter(cnumAdapter);
			// The adapter is bound before the request, so the callback only has to notify it.
			fillList();
	
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			this.finish();
		}


	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		return true;
	}
    public void fillList(){
		RequestParams params = new RequestParams("https://server.example/api/myNew2/getOrgCarById.htm");
		params.addQueryStringParameter("city", "taiyuan");
		params.addQueryStringParameter("oid", armer.getOid());
		// The token header comes from the account stored under "user"/"account"; if that lookup
		// gives null, getToken throws inside onCreate's try.
		Account account = SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account");
		params.addHeader("token",account.getToken());
		cancelList.add(x.http().get(params,
				new Callback.CommonCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result) {
						try {
							// On code 200 each element of data.allcar becomes a Cnum through Gson;
							// the status then reads "未出警" with the empty view shown for zero cars,
							// or "已出警" otherwise.
							if(result.getInt("code")==200){
								
								JSONArray jArray=result.getJSONObject("data").getJSONArray("allcar");
	                              // Items are appended without clearing, which matches fillList
	                              // being called once, from onCreate.
	                              for (int i = 0; i <jArray.length(); i++) {
									Gson gson=new Gson();
									Cnum cnum=gson.fromJson(jArray.get(i).toString(),Cnum.class);
									cnumList.add(cnum);
								}
								
								cnumAdapter.notifyDataSetChanged();
								
								if(cnumList.size()==0){
									tvStatus.setText("未出警");
									tvEmpty.setVisibility(View.VISIBLE);
								
								}else{
									tvStatus.setText("已出警");
									tvEmpty.setVisibility(View.GONE);
							
								}
								
							}else if(result.getInt("code")==300){
								Toast.makeText(getApplicationContext(), "权限不足", Toast.LENGTH_SHORT).show();
								OnekeyOrgDialog.this.finish();
				            
				            
							}else if(result.getInt("code")==400404){
								
								Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
				            	
				            	
							}else if(result.getInt("code") == 600){
				                //跳转登录页面
				                Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
				                // Code 600 opens login in a cleared task, which removes this
				                // dialog and the activities beneath it.
				                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				                startActivity(intent);
				            }

						} catch (JsonSyntaxException e) {
							// A parse error is only logged; any cars added before it stay in the
							// list but the adapter is not notified.
							e.printStackTrace();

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
	protected void onDestroy() {
		super.onDestroy();
		// Cancels each recorded request so that no callback touches the views after destroy.
		for (int i = 0; i < cancelList.size(); i++) {
			cancelList.get(i).cancel();
		}
	}

}
