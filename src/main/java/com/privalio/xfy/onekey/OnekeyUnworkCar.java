/*
 * Shows vehicles in groups, loaded in two stages. fillData fetches the groups under
 * data.carTypeNumList as UnworkGroupCar objects and appends them to the list shared with the
 * adapter. For each group it then calls fillSubList, which fetches that group's vehicles by its
 * type and appends them to the group's own list, so groups appear first and their children fill in
 * as later responses arrive. Every request sends the city as a query parameter and the stored
 * account token as a header. Each request handle goes into cancelList so that onDestroy can cancel
 * them.
 */
package com.privalio.xfy.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.UnworkCarAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.UnworkCar;
import com.privalio.xfy.entity.UnworkGroupCar;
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

/**
 * 未出警车辆
 * 
 */
@ContentView(R.layout.activity_onekey_unwork_car)
public class OnekeyUnworkCar extends TitleActivity {
	/**
	 * Set by x.view().inject in onCreate and null before that call, so nothing may touch it
	 * earlier.
	 */
	@ViewInject(R.id.expandableListView1)
	private ListView lvCar;
	private UnworkCarAdapter adapter;
	/**
	 * The adapter is built over this same list object, so callbacks change it in place and then
	 * call notifyDataSetChanged; assigning a new list would detach it from the adapter.
	 */
	private List<UnworkGroupCar> list = new ArrayList<UnworkGroupCar>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setAdapter below, which would otherwise dereference a null lvCar.
		x.view().inject(this);
		initTitleBarHideSetting(true, R.string.title_activity_onekey_unwork_car);

		// 构件适配器
		adapter = new UnworkCarAdapter(getApplicationContext(), list);
		lvCar.setAdapter(adapter);
		// Only starts the request; the list stays empty until onSuccess runs.
		fillData();
	}

	public void fillData() {
		String url = "https://server.example/api/myNew2/getwCarFe.htm";
		RequestParams params = new RequestParams(url);

		String city = "taiyuan" ;
		params.addQueryStringParameter("city", city);
		// 获取本地token
		String token = SharedPreferenceUtils.get(Account.class,
				getApplicationContext(), "user", "account").getToken();
		// The same stored token is read again for each request on this screen.
		params.addHeader("token", token);
		// The handle returned by get is kept so that onDestroy can cancel the request.
		cancelList.add(x.http().get(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					// A response without a code key makes getInt throw JSONException, which the
					// catch below only prints.
					if (result.getInt("code") == 200) {

						// 步骤1，获取data对象
						JSONObject data = result.getJSONObject("data");
						// 步骤2，获取所有表示汽车种类的json数组
						JSONArray carTypeNumList = data
								.getJSONArray("carTypeNumList");

						// Each array element is read back as a string and parsed on its own; for
						// example, three elements give three groups and start three sub-requests.
						for (int i = 0; i < carTypeNumList.length(); i++) {
							String string = carTypeNumList.getString(i);

							Gson gson = new Gson();
							UnworkGroupCar car = gson.fromJson(string,
									UnworkGroupCar.class);
							// The group is added before its sub-request starts, so that callback
							// fills the same object the adapter already holds.
							list.add(car);
							/**
							 * 根据不同的汽车种类的查询对应的具体车辆情况
							 */
							fillSubList(car);
						}
						// Runs once after the loop, so all new groups show in a single refresh.
						adapter.notifyDataSetChanged();
					} else if (result.getInt("code") == 300) {
						Toast.makeText(getApplicationContext(), "权限不足",
								Toast.LENGTH_SHORT).show();
						// Code 300 closes the whole screen here, while the same code in
						// fillSubList only shows a toast.
						finish();
					} else if (result.getInt("code") == 400404) {
						Toast.makeText(getApplicationContext(), "失败",
								Toast.LENGTH_SHORT).show();
					} else if (result.getInt("code") == 600) {
						// 如果是600过期或超时
						Intent intent = new Intent(
								getApplicationContext(),
								LoginActivity.class);
						// NEW_TASK with CLEAR_TASK starts login as the only activity of a fresh
						// task, so Back cannot return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				} catch (JsonSyntaxException e) {
					// If element i fails to parse, groups 0 to i-1 stay in the list and their
					// sub-requests have already been sent, but this callback never refreshes the
					// adapter.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		}));
	}

	// 根据不同的type，查询具体的车辆情况
	private void fillSubList(final UnworkGroupCar car) {

		// Called once for each group parsed in fillData; the group is captured as final so the
		// callback can append to it.
		String url = "https://server.example/api/myNew2/typeOrgNUM.htm";
		final RequestParams params = new RequestParams(url);

		String city = "taiyuan";
		params.addQueryStringParameter("city", city);
		// The group's type selects which vehicles the server returns.
		params.addQueryStringParameter("type", car.getType());

		// 获取本地token
		String token = SharedPreferenceUtils.get(Account.class,
				getApplicationContext(), "user", "account").getToken();
		params.addHeader("token", token);

		cancelList.add(x.http().get(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				System.out.println("未出警车辆详情：" + car.getType() + " < "
						+ result);
				try {
					if (result.getInt("code") == 200) {
						JSONObject data = result.getJSONObject("data");
						JSONArray carTypeNumList = data
								.getJSONArray("carTypeNumList");

						for (int i = 0; i < carTypeNumList.length(); i++) {
							String string = carTypeNumList.getString(i);

							Gson gson = new Gson();
							UnworkCar unworkCar = gson.fromJson(string,
									UnworkCar.class);
							// Children go into the group's own list rather than the top-level
							// list, so the adapter reaches them through their group.
							car.getList().add(unworkCar);
						}
						// Called once per finished sub-request, so with N groups the view
						// refreshes up to N more times.
						adapter.notifyDataSetChanged();
					} else if (result.getInt("code") == 300) {
						Toast.makeText(getApplicationContext(), "权限不足",
								Toast.LENGTH_SHORT).show();
					} else if (result.getInt("code") == 400404) {
						Toast.makeText(getApplicationContext(), "失败",
								Toast.LENGTH_SHORT).show();
					} else if (result.getInt("code") == 600) {
						// 如果是600过期或超时
						Intent intent = new Intent(getApplicationContext(),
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
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onFinished() {
				
			}
		}));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every handle this screen registered, including requests from both fillData and
		// fillSubList.
		for (int i = 0; i < cancelList.size(); i++) {
			cancelList.get(i).cancel();
		}			
	}

}
