/*
 * Shows a list of Yuan entries. onCreate picks a source from the intent's "name" extra: a
 * non-empty name calls fillCnameList, which queries by that name, while a missing or empty name,
 * or any exception while reading it, calls fillAllList. Both methods parse one array from the
 * response data into the list shared with the adapter. After a successful load they show tvEmpty
 * with a message if the list is empty and hide it otherwise. Tapping a row opens OnekeyYuanDetail
 * with that row's file address passed as the "url" extra. Request handles are stored in cancelList
 * and cancelled in onDestroy.
 */
package com.privalio.xfy.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.YuanAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Yuan;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 应急预案
 */
@ContentView(R.layout.activity_onekey_yuan)
public class OnekeyYuanActivity extends TitleActivity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.listView1)
	private ListView lvYuan;
	/**
	 * Made visible only after a code-200 response leaves the list empty; before any response its
	 * state comes from the layout.
	 */
	@ViewInject(R.id.tvEmpty)
	private TextView tvEmpty;
	/**
	 * The adapter is built over this same list object, and onItemClick indexes it directly, so
	 * list order must match row order.
	 */
	private List<Yuan> list = new ArrayList<Yuan>();
	private YuanAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injects lvYuan and tvEmpty; both are null until this call.
		x.view().inject(this);
		initTitleBarHideSetting(true, R.string.title_activity_onekey_yuan);

		adapter = new YuanAdapter(getApplicationContext(), list);
		lvYuan.setAdapter(adapter);
		// The activity is its own click listener, which opens the detail screen via onItemClick.
		lvYuan.setOnItemClickListener(this);

		try {
			String name = getIntent().getStringExtra("name");
			// isEmpty is true for both null and "", so opening the screen with no extra, or with
			// an empty name, loads the full list.
			if (StringUtils.isEmpty(name)) {
				fillAllList();
			} else {
				fillCnameList(name);
			}
		} catch (Exception e) {
			fillAllList();
		}

	}

	/**
	 * The name is sent as "nameorcopname", and results are read from data.copyuanList instead of
	 * data.yuanList.
	 */
	private void fillCnameList(String cname) {
		String url = "https://server.example/api/myNew/getCopYuan.htm";
		RequestParams params = new RequestParams(url);
		String city = "taiyuan" ;
		params.addQueryStringParameter("city", city);
		params.addQueryStringParameter("nameorcopname", cname);
		// 获取本地token
		String token = SharedPreferenceUtils.get(Account.class,
				getApplicationContext(), "user", "account").getToken();
		params.addHeader("token", token);
		// The handle is kept so that onDestroy can cancel this request.
		cancelList.add(x.http().get(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					// A response without a code key throws JSONException, which is only printed,
					// and tvEmpty stays as the layout set it.
					if (result.getInt("code") == 200) {
						// 步骤1，获取data对象
						JSONObject data = result.getJSONObject("data");
						// 步骤2，获取data中内容对象
						JSONArray yuanList = data.getJSONArray("copyuanList");

						for (int i = 0; i < yuanList.length(); i++) {
							String string = yuanList.getString(i);
							// A new Gson is created for each element; each array entry is parsed
							// on its own as a Yuan.
							Gson gson = new Gson();
							Yuan yuan = gson.fromJson(string, Yuan.class);
							list.add(yuan);
						}
						adapter.notifyDataSetChanged();
						// The list is checked after appending, so an empty array gives size 0 and
						// shows the message, while for example two entries hide it.
						if (list.size() == 0) {
							// The message for an empty name search differs from the one
							// fillAllList shows.
							tvEmpty.setText("该单位还没有录入应急预案");
							tvEmpty.setVisibility(View.VISIBLE);
						} else {
							tvEmpty.setVisibility(View.GONE);
						}
					} else if (result.getInt("code") == 300) {
						Toast.makeText(getApplicationContext(), "权限不足",
								Toast.LENGTH_SHORT).show();
						// Code 300 closes the screen after the toast.
						finish();
					} else if (result.getInt("code") == 400404) {
						Toast.makeText(getApplicationContext(), "失败",
								Toast.LENGTH_SHORT).show();
					} else if (result.getInt("code") == 600) {
						// 如果是600过期或超时
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity.class);
						// NEW_TASK with CLEAR_TASK makes login the only activity of a fresh task,
						// so Back cannot return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				} catch (JsonSyntaxException e) {
					// A parse failure part-way leaves earlier entries in the list, but the adapter
					// is not refreshed and tvEmpty is not updated.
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

	/**
	 * Used when no name was passed in; results are read from data.yuanList.
	 */
	private void fillAllList() {
		String url = "https://server.example/api/myNew2/getyuanList.htm";
		RequestParams params = new RequestParams(url);
		String city = "taiyuan";
		params.addQueryStringParameter("city", city);
		// cname is always sent, with an empty value, on this path.
		params.addQueryStringParameter("cname", "");
		// 获取本地token
		String token = SharedPreferenceUtils.get(Account.class,
				getApplicationContext(), "user", "account").getToken();
		params.addHeader("token", token);
		cancelList.add(x.http().get(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					if (result.getInt("code") == 200) {
						// 步骤1，获取data对象
						JSONObject data = result.getJSONObject("data");
						// 步骤2，获取data中内容对象
						JSONArray yuanList = data.getJSONArray("yuanList");

						for (int i = 0; i < yuanList.length(); i++) {
							String string = yuanList.getString(i);
							Gson gson = new Gson();
							Yuan yuan = gson.fromJson(string, Yuan.class);
							list.add(yuan);
						}
						adapter.notifyDataSetChanged();
						if (list.size() == 0) {
							// This message differs from the one fillCnameList shows, so the user
							// can tell a general empty list from an empty search.
							tvEmpty.setText("没有应急预案");
							tvEmpty.setVisibility(View.VISIBLE);
						} else {
							tvEmpty.setVisibility(View.GONE);
						}
					} else if (result.getInt("code") == 300) {
						Toast.makeText(getApplicationContext(), "权限不足",
								Toast.LENGTH_SHORT).show();
						finish();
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

	/**
	 * position is the index of the tapped row, which is also its index in list, because the
	 * adapter shows the list in order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(this, OnekeyYuanDetail.class);
		// The detail screen adds this value to its fixed base address to build the download
		// address.
		intent.putExtra("url", list.get(position).getFileAddress());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request this screen started, whichever of the two loaders made it.
		for (int i = 0; i < cancelList.size(); i++) {
			cancelList.get(i).cancel();
		}			
	}

}
