/*
 * Dispatcher screen that lists the alarms in progress, with a button that opens NewAlarmActivity
 * and a per-row action that ends an alarm. Ending takes two steps. First the adapter's end
 * callback stores the alarm's sid in a field and opens ConfirmActivity. When that returns with
 * result code 23 under REQUEST_CODE_END, setEnd sends the stored sid and the user's uid to the
 * server and reloads the list on success. The list is cleared and refetched on every resume and
 * after every returned result, and every request is registered in cancelList so onDestroy can
 * cancel it.
 */
package com.privalio.xfy.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privalio.xfy.ConfirmActivity;
import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.AlarmAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Alarm;
import com.privalio.xfy.entity.User;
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

public class OnekeyDdActivity extends TitleActivity implements View.OnClickListener {
	/**
	 * Identifies the confirmation round trip, so onActivityResult can tell it apart from request
	 * code 9, which is used for a new alarm.
	 */
	private static final int REQUEST_CODE_END = 6;
	private ListView lvBattle;
	private Button btnNewJqing;
	private TextView tvNoBattle;
	private AlarmAdapter adapter;
	private List<Alarm> list = new ArrayList<>();
	/**
	 * Carries the sid of the alarm being ended across the ConfirmActivity round trip; setEnd reads
	 * it after the confirmation returns.
	 */
	private String sid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onekey_dd);
		setTitle(R.string.title_activity_onekey);
		showBackwardView(true);
		showSettingView(false, 0, null);

		btnNewJqing = (Button) findViewById(R.id.btnNewJqing);
		lvBattle = (ListView) findViewById(R.id.lvBattle);
		tvNoBattle = (TextView) findViewById(R.id.tvNoBattle);
		btnNewJqing.setOnClickListener(this);

		// Mode 2 with a listener lets rows start the end flow, whereas OnekeyActivity passes mode
		// 1 and no listener.
		adapter = new AlarmAdapter(this, list, 2, new AlarmAdapter.CallEndListener() {
			@Override
			public void onEnd(View view, String sid) {
				// Has to be stored before ConfirmActivity starts, because the confirmation result
				// carries no sid.
				OnekeyDdActivity.this.sid = sid;
				Intent intent = new Intent();
				intent.setClass(OnekeyDdActivity.this, ConfirmActivity.class);
				intent.putExtra("title", "确定结束战斗吗？");
				startActivityForResult(intent, REQUEST_CODE_END);
			}
		});
		lvBattle.setAdapter(adapter);
		fillList();
	}

	public void fillList() {
		RequestParams params = new RequestParams("https://service.example/api/myNew2/getIngAlarm.htm");
		params.addQueryStringParameter("city", "taiyuan");
		Account account = SharedPreferenceUtils.get(Account.class, getApplicationContext(),
				"user", "account");
		params.addHeader("token", account.getToken());
		Callback.Cancelable c = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (json.getInt("code") == 200) {
						JSONObject data = json.getJSONObject("data");
						JSONArray arr = data.getJSONArray("alarmList");
						list.clear();
						if (arr.length() > 0) {
							JSONArray jAlarmArr = data.getJSONArray("alarmList");
							for (int i = 0; i < jAlarmArr.length(); i++) {
								Gson g = new Gson();
								Alarm a = g.fromJson(jAlarmArr.get(i).toString(), Alarm.class);
								list.add(a);
							}
						}
						// Notified even when the array is empty so that a list shown earlier is
						// cleared, and the empty-state text follows the new size.
						adapter.notifyDataSetChanged();
						if (list.size() == 0) {
							tvNoBattle.setVisibility(View.VISIBLE);
						} else {
							tvNoBattle.setVisibility(View.GONE);
						}
					} else if (json.getInt
							("code") == 300) {
						Toast.makeText(getApplicationContext(), "权限不足", Toast.LENGTH_SHORT).show();
						finish();
					} else if (json.getInt("code") == 400404) {
						Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
					} else if (json.getInt("code") == 600) {
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
								.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A network failure on this screen is reported with a toast, while the other list
				// screens leave it silent.
				Toast.makeText(getApplicationContext(), "警情加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}
		});
		cancelList.add(c);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the first display requests the list twice.
		list.clear();
		adapter.notifyDataSetChanged();
		fillList();
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.btnNewJqing:
			intent.setClass(this, NewAlarmActivity.class);
			// Any result from NewAlarmActivity refreshes the list through onActivityResult.
			startActivityForResult(intent, 9);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The refresh happens for every result; if the end request below succeeds, it reloads the
		// list once more.
		list.clear();
		adapter.notifyDataSetChanged();
		fillList();
		// 23 is the confirm result of ConfirmActivity
		if (requestCode == REQUEST_CODE_END && resultCode == 23) {
			setEnd();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < cancelList.size(); i++) {
			cancelList.get(i).cancel();
		}
	}

	/*
	 *  同一战斗命令结束
	 */
	private void setEnd() {
		// With no sid stored there is nothing to end, so the screen closes instead.
		if (StringUtils.isEmpty(sid)) {
			finish();
			return;
		}
		User user = SharedPreferenceUtils.get(User.class, getApplicationContext(),
				"user", "user");
		RequestParams params = new RequestParams("https://service.example/api/myNew2/jkendBat.htm");
		params.addQueryStringParameter("city", "taiyuan");
		params.addQueryStringParameter("sid", sid);
		// The server receives both the alarm sid and the uid of the stored user.
		params.addQueryStringParameter("uid", user.getUid());
		Account account = SharedPreferenceUtils.get(Account.class, getApplicationContext(),
				"user", "account");
		params.addHeader("token", account.getToken());
		Callback.Cancelable c = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					// On 200 the list is cleared and fetched again so it reflects the server's
					// state; 300, 400404 and exceptions show failure toasts, and 600 restarts at
					// LoginActivity.
					if (json.getInt("code") == 200) {
						Toast.makeText(getApplicationContext(), "警情已结束", Toast.LENGTH_SHORT).show();
						list.clear();
						adapter.notifyDataSetChanged();
						fillList();
					} else if (json.getInt("code") == 300) {
						Toast.makeText(getApplicationContext(), "没有权限，结束警情失败。",
								Toast.LENGTH_SHORT).show();
					} else if (json.getInt("code") == 400404) {
						Toast.makeText(getApplicationContext(), "警情结束失败", Toast.LENGTH_SHORT).show();
					} else if (json.getInt("code") == 600) {
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
								.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				} catch (Exception e) {
					// Any exception while reading the response, not only JSON errors, is reported
					// as a failed end.
					Toast.makeText(getApplicationContext(), "警情结束失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "警情结束失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}
		});
		cancelList.add(c);
	}
}
