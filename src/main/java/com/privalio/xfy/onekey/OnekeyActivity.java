/*
 * Lists the alarms currently in progress, fetched from the server. The user can open one in
 * OnekeyBattleDetail or reach the history screen from the title bar button. The layout, the view
 * fields and the click handlers are bound by xUtils annotations once inject runs in onCreate. A
 * dispatch entry, shown only to users whose role ids equal one fixed value, opens
 * OnekeyDdActivity. The list is cleared and reloaded on every resume and after every returned
 * result.
 */
package com.privalio.xfy.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is set from this annotation during x.view().inject(this), not through setContentView.
 */
@ContentView(R.layout.activity_onekey)
public class OnekeyActivity extends TitleActivity {

	@ViewInject(R.id.lvBattle)
	private ListView lvBattle;
	private AlarmAdapter adapter;
	@ViewInject(R.id.tvNoBattle)
	private TextView tvNoBattle;
	@ViewInject(R.id.llJqingDd)
	private LinearLayout llJqingDd;
	@ViewInject(R.id.btnJqingDd)
	private Button btnJqingDd;
	private List<Alarm> list = new ArrayList<Alarm>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to run before any @ViewInject field is used; it also wires the @Event
		// methods below.
		x.view().inject(this);
		setTitle(R.string.title_activity_onekey);
		showBackwardView(true);
		showSettingView(true, R.string.onekey_history,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(OnekeyActivity.this,
								OnekeyHistoryActivity.class);
						startActivity(i);
					}
				});

		// Uses mode 1 with no end listener, whereas OnekeyDdActivity uses mode 2 with a listener
		// for ending alarms.
		adapter = new AlarmAdapter(getApplicationContext(), list,1, null);
		lvBattle.setAdapter(adapter);

		// only the dispatcher role may open the alarm dispatch entry
		User user = SharedPreferenceUtils.get(User.class,
				getApplicationContext(), "user",
				"user");
		// Any exception thrown while reading the roles hides the dispatch entry instead of letting
		// it stay in its layout state.
		try {
			if (user.getRoleIds() != null&& user.getRoleIds().equals("R95zktbCZbHcySTjghnLzn")) {
				llJqingDd.setVisibility(View.VISIBLE);
			} else {
				llJqingDd.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			llJqingDd.setVisibility(View.GONE);
		}

		fillList();

	}

	public void fillList() {
		RequestParams params = new RequestParams(
				"https://service.example/api/myNew2/getIngAlarm.htm");
		params.addQueryStringParameter("city", "taiyuan");
		Account account = SharedPreferenceUtils.get(
				Account.class, getApplicationContext(),
				"user",
				"account");
		params.addHeader("token", account.getToken());
		Callback.Cancelable c = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (json.getInt("code") == 200) {
						JSONObject data = json.getJSONObject("data");
						JSONArray arr = data.getJSONArray("alarmList");
						// The list is cleared before parsing, so a parse exception part-way
						// through leaves only the alarms read before it.
						list.clear();
						if (arr.length() > 0) {
							JSONArray jAlarmArr = data.getJSONArray("alarmList");
							for (int i = 0; i < jAlarmArr.length(); i++) {

								Gson g = new Gson();
								Alarm a = g.fromJson(jAlarmArr.get(i).toString(),Alarm.class);
								list.add(a);
							}
						}
						adapter.notifyDataSetChanged();
						// The empty-state text is shown exactly when no alarms came back.
						if (list.size() == 0) {
							tvNoBattle.setVisibility(View.VISIBLE);
						} else {
							tvNoBattle.setVisibility(View.GONE);
						}
					} else if (json.getInt("code") == 300) {
						Toast.makeText(getApplicationContext(), "权限不足",Toast.LENGTH_SHORT).show();
						// Code 300 closes this screen after the toast.
						finish();
					} else if (json.getInt("code") == 400404) {
						Toast.makeText(getApplicationContext(), "失败",Toast.LENGTH_SHORT).show();
					} else if (json.getInt("code") == 600) {
						Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
						// Clears the task so the login screen starts with no screens behind it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
		cancelList.add(c);
	}

	/**
	 * Bound by xUtils to the dispatch button's click, so it can only fire while the entry is
	 * visible.
	 */
	@Event(R.id.btnJqingDd)
	private void jqingDiaodu(View view) {
		Intent intent = new Intent();
		intent.setClass(this, OnekeyDdActivity.class);
		startActivity(intent);
	}

	@Event(type = AdapterView.OnItemClickListener.class, value = R.id.lvBattle)
	private void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent();
		it.setClass(this, OnekeyBattleDetail.class);
		it.putExtra("sid", list.get(position).getSid());
		// The detail screen is opened for a result so that onActivityResult refreshes the list
		// when it returns.
		startActivityForResult(it, 9);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, including a cancel, triggers a full refresh.
		list.clear();
		adapter.notifyDataSetChanged();
		fillList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first display sends this request in
		// addition to the one made in onCreate.
		list.clear();
		adapter.notifyDataSetChanged();
		fillList();
	}

	 @Override
	protected void onDestroy() {
		super.onDestroy();
		 for(int i = 0;i<cancelList.size();i++){
			cancelList.get(i).cancel();
		}
	}

}
