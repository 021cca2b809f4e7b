/*
 * Shows the organisation units fetched from the server so the user can assign cars to each one,
 * then returns the units that received cars. fillList loads the units into list, which the adapter
 * displays. Tapping a unit opens OnekeyAllotCar with the unit's oid and list position. That
 * screen's result (code 9) writes the chosen car names and ids back into the same list entry. The
 * confirm button then keeps the units whose car ids are non-empty and finishes with result code
 * 10, and every request is kept in cancelList so onDestroy can cancel it.
 */
package com.privalio.xfy.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.ArmerAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Armer;
import com.privalio.xfy.utils.SharedPreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OneKeyAllotArmer extends TitleActivity implements AdapterView.OnItemClickListener {

	private ListView lvArmer;
	/**
	 * Backs the adapter and is changed in place (cleared, refilled, entries updated), so the
	 * adapter has to be notified after each change.
	 */
	private List<Armer> list = new ArrayList<>();
	private static int REQUEST_CODE = 1;
	private ArmerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onekey_allot_armer);
		setTitle("发布警情");
		showBackwardView(true);
		showSettingView(true, R.string.allot_armer_ok,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// return only the units that have cars allotted
						ArrayList<Armer> allot = new ArrayList<>();
						for (int i = 0; i < list.size(); i++) {
							// A unit counts as allotted when its car id string is non-null and
							// non-empty. OnekeyAllotCar sends an empty string when no car is
							// selected, so such a unit is left out.
							if(!StringUtils.isEmpty(list.get(i).getAllotCarsId())){
								allot.add(list.get(i));
							}
						}
						Intent intent = new Intent();
						intent.putExtra("armers", allot);
						// The caller receives the filtered units under the "armers" extra with
						// result code 10.
						setResult(10, intent);
						finish();
					}
				});
		
		lvArmer = (ListView) findViewById(R.id.lvArmer);
		adapter = new ArmerAdapter(this, list,false);
		lvArmer.setAdapter(adapter);

		lvArmer.setOnItemClickListener(this);
		
		fillList();
	}

	private void fillList() {
		RequestParams params = new RequestParams(
				"https://service.example/api/myNew2/getAllOrg.htm");
		params.addQueryStringParameter("city", "taiyuan");
		Account account = SharedPreferenceUtils.get(
				Account.class, getApplicationContext(),
				"user",
				"account");
		// The session token stored under the "user" preferences is sent as a header on the
		// request.
		params.addHeader("token", account.getToken());
		Callback.Cancelable c = x.http().get(params,
				new Callback.CommonCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							// Code 200 replaces the list, 300 shows a toast and closes the screen,
							// 400404 shows a toast, and 600 sends the user to LoginActivity; any
							// other code is ignored.
							if (json.getInt("code") == 200) {
								JSONObject data = json.getJSONObject("data");
								JSONArray arr = data.getJSONArray("allOrgZd");
								list.clear();
								if (arr.length() > 0) {
									JSONArray jArmerArr = data
											.getJSONArray("allOrgZd");
									for (int i = 0; i < jArmerArr.length(); i++) {

										Gson g = new Gson();
										// Each array element is turned back into text and parsed
										// by Gson into an Armer.
										Armer a = g.fromJson(jArmerArr.get(i)
												.toString(), Armer.class);

										list.add(a);

									}

									adapter.notifyDataSetChanged();

								}
							} else if (json.getInt("code") == 300) {
								Toast.makeText(getApplicationContext(), "权限不足",
										Toast.LENGTH_SHORT).show();
								finish();
							} else if (json.getInt("code") == 400404) {
								Toast.makeText(getApplicationContext(), "失败",
										Toast.LENGTH_SHORT).show();
							} else if (json.getInt("code") == 600) {
								Intent intent = new Intent(
										getApplicationContext(),
										LoginActivity.class);
								// NEW_TASK together with CLEAR_TASK drops the existing back stack,
								// so the login screen starts alone.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							}
						} catch (JsonSyntaxException e) {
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
				});
		// Registering the request lets onDestroy cancel it if the screen closes before the
		// response arrives.
		cancelList.add(c);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Armer armer = list.get(position);
		Intent intent = new Intent(this, OnekeyAllotCar.class);
		Bundle bundle = new Bundle();
		bundle.putString("oid", armer.getOid());
		// The position comes back in the result so the reply can be matched to its list entry.
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 9 is the value OnekeyAllotCar sets on confirm; the request code is not
		// checked. Example: a reply with position 2 and carids "3,7" updates the third unit, which
		// is then included on confirm.
		if(resultCode== 9){
			int position =data.getIntExtra("position", 0);
			String carnames = data.getStringExtra("carnames");
			String carids =data.getStringExtra("carids");
			list.get(position).setAllotCarsName(carnames);
			list.get(position).setAllotCarsId(carids);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(int i = 0;i<cancelList.size();i++){
			cancelList.get(i).cancel();
		}
	}
}
