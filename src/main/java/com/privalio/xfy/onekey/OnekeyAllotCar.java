/*
 * Lets the user pick cars belonging to one organisation and returns the selection; the
 * organisation's oid arrives in the starting intent. fillList loads that organisation's cars into
 * list for CarAdapter. When the confirm button is pressed, the selection is read from each Car's
 * isSelected flag. The reply carries the selected cars, their joined names and ids, and the
 * position values copied from the starting intent, under result code 9.
 */
package com.privalio.xfy.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.CarAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Car;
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
import org.xutils.x;

public class OnekeyAllotCar extends TitleActivity {

	/**
	 * Filled by fillList and read at confirm time; the selection is stored on the Car objects
	 * themselves.
	 */
	private List<Car> list = new ArrayList<>();
	private ListView lvCar;
	private CarAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onekey_allot_car);
		setTitle("发布警情");
		showBackwardView(true);
		showSettingView(true, R.string.confirm, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ArrayList<Car> cars = new ArrayList<>();
				String carnames = "";
				String carids = "";
				// names are joined with "/", ids with ","
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isSelected()) {
						cars.add(list.get(i));
						carnames += list.get(i).getType() + "/";
						carids += list.get(i).getCid() + ",";
					}
				}

				intent.putExtra("cars", cars);
				// Strips the trailing separator; with nothing selected, both strings stay empty.
				// Example: selected cars of types A and B with cids 3 and 7 give carnames "A/B/"
				// and carids "3,7,", which become "A/B" and "3,7".
				String cnames = carnames.length() == 0 ? "" : carnames
						.substring(0, carnames.length() - 1);
				String cids = carids.length() == 0 ? "" : carids.substring(0,
						carids.length() - 1);
				intent.putExtra("carnames", cnames);
				intent.putExtra("carids", cids);
				// The position is echoed unchanged so the caller can update the matching entry;
				// parentPosition defaults to 0 when absent.
				intent.putExtra("position", getIntent().getExtras()
						.getInt("position"));
				intent.putExtra("parentPosition", getIntent().getExtras()
						.getInt("parentPosition", 0));
				// Code 9 is the value OneKeyAllotArmer checks for in onActivityResult.
				setResult(9, intent);
				finish();
			}
		});
		
		lvCar = (ListView) findViewById(R.id.lvCar);
		adapter = new CarAdapter(getApplicationContext(), list);
		lvCar.setAdapter(adapter);
		// The starting intent has to carry extras, and the oid it holds selects which
		// organisation's cars are requested.
		fillList(getIntent().getExtras().getString("oid"));
	}

	private void fillList(String oid) {
		RequestParams params = new RequestParams(
				"https://service.example/api/myNew2/getAllCarByOrgId.htm");
		params.addQueryStringParameter("city", "taiyuan");
		// Limits the request to cars of the organisation passed in.
		params.addQueryStringParameter("oid", oid);
		Account account = SharedPreferenceUtils.get(
				Account.class, getApplicationContext(),
				"user",
				"account");
		params.addHeader("token", account.getToken());
		Callback.Cancelable c = x.http().get(params,
				new Callback.CommonCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							if (json.getInt("code") == 200) {
								JSONObject data = json.getJSONObject("data");
								JSONArray arr = data.getJSONArray("carlist");
								// Code 200 replaces the list with the parsed cars, 300 shows a
								// toast and finishes, 400404 shows a toast, and 600 restarts at
								// LoginActivity; other codes do nothing.
								list.clear();
								if (arr.length() > 0) {
									JSONArray jCarArr = data
											.getJSONArray("carlist");
									for (int i = 0; i < jCarArr.length(); i++) {

										Gson g = new Gson();
										Car car = g.fromJson(jCarArr.get(i)
												.toString(), Car.class);

										list.add(car);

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
		// Kept so that onDestroy can cancel the request if the screen closes first.
		cancelList.add(c);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(int i = 0;i<cancelList.size();i++){
			cancelList.get(i).cancel();
		}
	}
}
