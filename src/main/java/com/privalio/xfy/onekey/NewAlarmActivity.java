/*
 * Screen for creating or reinforcing a one-key dispatch alarm. Without an "id" extra, the user
 * fills in the unit name, place, floor, description, fire grade and a map location, and picks
 * dispatch teams. After a confirmation screen, a publish request is sent. With an "id" extra, the
 * screen loads the existing alarm and each team's cars, switches to reinforcement mode and opens
 * the team picker at once. Child screens report back through onActivityResult, which uses the
 * request codes to decide whether to call addNew, zyuan or setEnd. The field list backs the
 * adapter and feeds every request, and each request handle goes into the inherited cancelList so
 * onDestroy can cancel it.
 */
package com.privalio.xfy.onekey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privalio.xfy.ConfirmActivity;
import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.ArmerAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Alarm;
import com.privalio.xfy.entity.Armer;
import com.privalio.xfy.entity.Car;
import com.privalio.xfy.entity.User;
import com.privalio.xfy.utils.SharedPreferenceUtils;
import com.hikvision.artemis.sdk.util.ToastUtil;
import com.privalio.xfy.view.NoScrollListView;
import com.privalio.xfy.view.SpinnerPopWindow;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * 
 * 一键调度新增警情
 * 
 */
@ContentView(R.layout.activity_newalarm)
public class NewAlarmActivity extends TitleActivity {
	@ViewInject(R.id.btnAddNew)
	private Button btnAddNew;
	@ViewInject(R.id.llZengyuan)
	private LinearLayout llZengyuan;
	@ViewInject(R.id.tvFenpei)
	private TextView tvFenpei;
	@ViewInject(R.id.rlSelectOrg)
	private RelativeLayout rlSelectOrg;
	@ViewInject(R.id.tvSelectZdui)
	private TextView tvSelectZdui;
	@ViewInject(R.id.lvArmers)
	private NoScrollListView lvArmers;
	@ViewInject(R.id.tvLatLng)
	private TextView tvLatLng;
	@ViewInject(R.id.etName)
	private EditText etName;
	@ViewInject(R.id.etPlace)
	private EditText etPlace;
	@ViewInject(R.id.etFloor)
	private EditText etFloor;
	@ViewInject(R.id.btnEnd)
	private Button btnEnd;
	@ViewInject(R.id.etDescribe)
	private EditText etDescribe;
	@ViewInject(R.id.textView1)
	private TextView tvGrade;
	/**
	 * Drop-down of fire grades, opened from tvGrade and filled once in onCreate.
	 */
	private SpinnerPopWindow window;

	/**
	 * Stays 0.0 until the map screen returns result code 8, and is reset to 0.0 on any other
	 * result; the publish request sends whatever value is here.
	 */
	private Double longitude = 0.0;
	private Double latitude = 0.0;
	/**
	 * Teams chosen in the picker or loaded by fillData; the adapter shows this same list, and
	 * addNew and zyuan build the cars parameter from it.
	 */
	private ArrayList<Armer> list = new ArrayList<Armer>();
	private ArmerAdapter adapter;
	/**
	 * Alarm id from the launching intent; when it is non-empty the screen is in reinforcement
	 * mode, which changes the paths taken in onCreate, onActivityResult, addNew and setEnd.
	 */
	private String sid;
	/**
	 * Request codes tell onActivityResult which child screen is returning.
	 */
	private final static int REQUEST_CODE_BAIDU = 3;
	private static final int REQUEST_CODE_ZHDUI = 4;
	private static final int REQUEST_CODE_ADD = 5;
	private static final int REQUEST_CODE_END = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be injected here, before any annotated field is used below.
		x.view().inject(this);
		initTitleBarHideSetting(true, R.string.allot_alarm);
		// The adapter must be attached before fillData runs, because fillData's callbacks refill
		// list and then refresh this adapter.
		adapter = new ArmerAdapter(getApplicationContext(), list, false);
		lvArmers.setAdapter(adapter);
		try {
			Intent intent = getIntent();
			sid = intent.getStringExtra("id");
			// With an alarm id, both action buttons are enabled, the team area replaces the
			// organisation selector, and the add button becomes a reinforcement button.
			if (!StringUtils.isEmpty(sid)) {
				fillData(sid);
				btnEnd.setEnabled(true);
				btnAddNew.setEnabled(true);
				btnAddNew.setBackgroundColor(getResources().getColor(
						R.color.orange_btn));
				btnEnd.setBackgroundColor(getResources().getColor(
						R.color.orange_btn));
				llZengyuan.setVisibility(View.VISIBLE);
				rlSelectOrg.setVisibility(View.GONE);
				btnAddNew.setText("警情增援");
				// Fires the same onClick branch as a tap on llZengyuan, so the team picker opens
				// as soon as an existing alarm is shown.
				llZengyuan.callOnClick();
			}
		} catch (Exception e) {
		}
		// The add button stays visible only when the stored user's role ids equal one fixed value;
		// any exception while checking hides it.
		User user = SharedPreferenceUtils.get(User.class,
				getApplicationContext(), "user", "user");
		try {
			if (user.getRoleIds() != null
					&& user.getRoleIds().equals("R95zktbCZbHcySTjghnLzn")) {
				btnAddNew.setVisibility(View.VISIBLE);
			} else {
				btnAddNew.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			btnAddNew.setVisibility(View.GONE);
		}
		window = new SpinnerPopWindow(getApplicationContext());
		List<Map<String, String>> fireList = new ArrayList<Map<String, String>>();
		// Each grade string is wrapped in a map under the key "text1" for the drop-down, and the
		// label starts on the first grade.
		String[] strings = getResources().getStringArray(R.array.fireGrade);
		for (int i = 0; i < strings.length; i++) {
			Map<String, String> fireGrade = new HashMap<String, String>();
			fireGrade.put("text1", strings[i]);
			fireList.add(fireGrade);
			tvGrade.setText(strings[0]);
		}
		window.refreshData(fireList);
		window.setItemListener(

		new SpinnerPopWindow.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				// The drop-down reports only a position, so the text is looked up again in
				// fireList at that index.
				tvGrade.setText(fireList.get(pos).get("text1").toString());
			}
		});
	}

	/**
	 * One handler serves all six views; llZengyuan and tvSelectZdui share the team-picker branch.
	 */
	@Event(value = { R.id.btnAddNew, R.id.llZengyuan, R.id.tvLatLng,
			R.id.tvSelectZdui, R.id.btnEnd, R.id.textView1 })
	private void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.textView1:// 弹出火情等级窗口
			window.showAsDropDown(tvGrade);
			break;
		case R.id.llZengyuan:// 选择派警队伍
		case R.id.tvSelectZdui:
			intent.setClass(NewAlarmActivity.this, OneKeyAllotArmer.class);
			startActivityForResult(intent, REQUEST_CODE_ZHDUI);
			break;
		case R.id.tvLatLng:// 选择地点
			intent.setClass(NewAlarmActivity.this, OnekeyMapActivity.class);
			startActivityForResult(intent, REQUEST_CODE_BAIDU);
			break;
		// Publishing and ending both go through ConfirmActivity first; only a confirming result of
		// 23 in onActivityResult performs the action.
		case R.id.btnAddNew:// 新增警情
			intent.setClass(this, ConfirmActivity.class);
			intent.putExtra("title", "确定发布警情吗？");
			startActivityForResult(intent, REQUEST_CODE_ADD);
			break;
		case R.id.btnEnd:// 战斗结束
			intent.setClass(this, ConfirmActivity.class);
			intent.putExtra("title", "确定结束战斗吗？");
			startActivityForResult(intent, REQUEST_CODE_END);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_BAIDU) {
			// Result code 8 carries coordinates plus an optional name and address; the name and
			// place fields are overwritten only when the name is non-empty.
			if (resultCode == 8) {
				longitude = data.getDoubleExtra("longitude", 0.0);
				latitude = data.getDoubleExtra("latitude", 0.0);
				String name = data.getStringExtra("name");
				String address = data.getStringExtra("address");
				if (!StringUtils.isEmpty(name)) {
					etName.setText(name);
					etPlace.setText(address);
				}
				tvLatLng.setText("经度：" + longitude + "\t\t\t\t" + "纬度：" + latitude);
			} else {
				// Any other result, including a back press, discards a previously chosen location.
				longitude = 0.0;
				latitude = 0.0;
				tvLatLng.setText("点击获取");
			}

		} else if (requestCode == REQUEST_CODE_ZHDUI) {
			// Result code 10 carries the picked teams under "armers"; they are appended to list,
			// so picking twice keeps the first batch as well.
			if (resultCode == 10) {
				tvFenpei.setText("");
				ArrayList<Armer> tempList = (ArrayList<Armer>) data.getExtras()
						.get("armers");
				for (int i = 0; i < tempList.size(); i++) {
					list.add(tempList.get(i));
				}
				// The add button is enabled only once at least one team is in list.
				if (list.size() > 0) {
					btnAddNew.setEnabled(true);
					btnAddNew.setBackgroundColor(getResources().getColor(
							R.color.ffab39));
				}
				adapter.notifyDataSetChanged();

				llZengyuan.setVisibility(View.VISIBLE);
				rlSelectOrg.setVisibility(View.GONE);
				// In reinforcement mode, picking teams sends the reinforcement request at once
				// with the whole list, without a confirmation step.
				if (!StringUtils.isEmpty(sid)) {
					zyuan();
				}

			} else {
				// Any other result clears every team, including ones loaded or picked earlier.
				list.clear();
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_CODE_ADD) {
			if (resultCode == 23) {
				addNew();
			}
		} else if (requestCode == REQUEST_CODE_END) {
			if (resultCode == 23) {
				setEnd();
			}
		}
	}

	/**
	 * 添加新警情 <br/>
	 * 
	 */
	public void addNew() {
		// Without any team nothing is sent, and no message is shown.
		if (list.size() == 0) {
			return;
		}
		// In reinforcement mode, confirming the add button sends a reinforcement request rather
		// than publishing a new alarm.
		if (!StringUtils.isEmpty(sid)) {
			zyuan();
			return;
		}
		String cpname = etName.getText().toString();
		String place = etPlace.getText().toString();
		String floor = etFloor.getText().toString();
		String describe = etDescribe.getText().toString();
		String cars = "";
		// Each team adds "oid-allotCarsId;", so teams with oids o1 and o2 and car ids x and y
		// produce "o1-x;o2-y;".
		for (int i = 0; i < list.size(); i++) {
			cars += list.get(i).getOid() + "-" + list.get(i).getAllotCarsId()
					+ ";";
		}
		// The unit name is the only field checked; place, floor and description may be empty.
		if (TextUtils.isEmpty(cpname)) {
			ToastUtil.toast(this, "单位名称为必填项");
			return;
		}
		// The releasing user's uid comes from the Gson-stored user JSON, and the token header
		// comes from the stored account.
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		String userResult = sp.getString("user", "");
		Gson gson = new Gson();
		User user = gson.fromJson(userResult, User.class);
		RequestParams params = new RequestParams("https://alarm.example/api/myNew2/publishJq.htm");
		params.addQueryStringParameter("city", "taiyuan");
		params.addQueryStringParameter("cpname", cpname);
		params.addQueryStringParameter("place", place);
		params.addQueryStringParameter("floor", floor);
		params.addQueryStringParameter("lng", longitude + "");
		params.addQueryStringParameter("lat", latitude + "");
		params.addQueryStringParameter("cars", cars);// oid-allotCarsId;
		params.addQueryStringParameter("describe", describe);
		params.addQueryStringParameter("releasePeople", user.getUid());
		params.addQueryStringParameter("grade", tvGrade.getText().toString());
		Account account = SharedPreferenceUtils.get(Account.class,
				getApplicationContext(), "user", "account");
		params.addHeader("token", account.getToken());
		// On code 200 or 300 the screen shows a toast and closes; 400404 shows a toast and stays
		// open; 600 sends the user to login and clears the task; any other code does nothing.
		// Cancellation, errors and unparsable replies show a failure toast and close the screen.
		Callback.Cancelable cancelable = x.http().get(params,
				new Callback.CommonCallback<JSONObject>() {
					@Override
					public void onCancelled(CancelledException cex) {
						Toast.makeText(getApplicationContext(), "新增失败 稍后再试",
								Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(getApplicationContext(), "新增失败 稍后再试",
								Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(JSONObject result) {
						try {
							if (result.getInt("code") == 200) {
								Toast.makeText(getApplicationContext(), "新增成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} else if (result.getInt("code") == 300) {
								Toast.makeText(getApplicationContext(), "权限不足",
										Toast.LENGTH_SHORT).show();
								finish();

							} else if (result.getInt("code") == 400404) {
								Toast.makeText(getApplicationContext(), "失败",
										Toast.LENGTH_SHORT).show();
							} else if (result.getInt("code") == 600) {
								Intent intent = new Intent(getApplicationContext(),
										LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "新增失败 稍后再试",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}

				});
		cancelList.add(cancelable);
	}

	/**
	 * 增援车辆 <br/>
	 * 
	 */
	private void zyuan() {
		// Builds the same "oid-allotCarsId;" string as addNew, but skips teams whose oid is null,
		// so those teams are left out of the request.
		String cars = "";
		for (int i = 0; i < list.size(); i++) {
			System.out.println("条条 " + list.get(i));
			if (list.get(i).getOid() != null) {
				cars += list.get(i).getOid() + "-" + list.get(i).getAllotCarsId()
						+ ";";
			}
		}
		System.out.println("增援车辆信息：" + cars);
		// Reinforcement sends only the alarm id and the cars string, not the edited text fields.
		RequestParams params = new RequestParams("https://alarm.example/api/myNew2/jqzengy.htm");
		params.addQueryStringParameter("city", "taiyuan");
		params.addQueryStringParameter("sid", sid);
		params.addQueryStringParameter("cars", cars);// oid-allotCarsId;
		Account account = SharedPreferenceUtils.get(Account.class,
				getApplicationContext(), "user", "account");
		params.addHeader("token", account.getToken());
		// Errors and cancellation are silent here; on success the codes are handled as in addNew,
		// except that a parse failure only prints a trace.
		Callback.Cancelable cancelable = x.http().get(params,
				new Callback.CommonCallback<JSONObject>() {
					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(JSONObject result) {
						try {
							if (result.getInt("code") == 200) {
								Toast.makeText(getApplicationContext(), "增援成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} else if (result.getInt("code") == 300) {
								Toast.makeText(getApplicationContext(),
										"权限不足，增援失败", Toast.LENGTH_SHORT).show();
								finish();

							} else if (result.getInt("code") == 400404) {
								Toast.makeText(getApplicationContext(), "增援失败",
										Toast.LENGTH_SHORT).show();
							} else if (result.getInt("code") == 600) {
								Intent intent = new Intent(getApplicationContext(),
										LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
		cancelList.add(cancelable);
	}

	/**
	 * 战斗结束 <br/>
	 * 
	 */
	private void setEnd() {
		// With no alarm id there is nothing to end, so the screen just closes.
		if (StringUtils.isEmpty(sid)) {
			finish();
			return;
		}
		User user = SharedPreferenceUtils.get(User.class,
				getApplicationContext(), "user", "user");
		RequestParams params = new RequestParams("https://alarm.example/api/myNew2/jkendBat.htm");
		params.addQueryStringParameter("city", "taiyuan");
		params.addQueryStringParameter("sid", sid);
		params.addQueryStringParameter("uid", user.getUid());
		Account account = SharedPreferenceUtils.get(Account.class,
				getApplicationContext(), "user", "account");
		params.addHeader("token", account.getToken());
		// Only code 200 closes the screen; 300 and 400404 show a toast and stay open, and errors
		// or any exception while reading the reply show a failure toast.
		Callback.Cancelable cancelable = x.http().get(params,
				new Callback.CommonCallback<JSONObject>() {
					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(getApplicationContext(), "警情结束失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(JSONObject result) {
						try {
							if (result.getInt("code") == 200) {
								Toast.makeText(getApplicationContext(), "警情已结束",
										Toast.LENGTH_SHORT).show();
								finish();
							} else if (result.getInt("code") == 300) {
								Toast.makeText(getApplicationContext(),
										"没有权限，结束警情失败。", Toast.LENGTH_SHORT).show();
							} else if (result.getInt("code") == 400404) {
								Toast.makeText(getApplicationContext(), "警情结束失败",
										Toast.LENGTH_SHORT).show();
							} else if (result.getInt("code") == 600) {
								Intent intent = new Intent(getApplicationContext(),
										LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "警情结束失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		cancelList.add(cancelable);
	}

	/**
	 * 查看警情详情并填充数据 <br/>
	 * 
	 * @param id
	 */
	public void fillData(String id) {
		// Loads the existing alarm named by sid so its fields and teams can be shown before
		// reinforcing or ending it.
		RequestParams params = new RequestParams("https://alarm.example/api/myNew2/getIngAlarmByid.htm");
		params.addQueryStringParameter("city", "taiyuan");
		params.addQueryStringParameter("sid", id);
		Account account = SharedPreferenceUtils.get(Account.class,
				getApplicationContext(), "user", "account");
		params.addHeader("token", account.getToken());
		Callback.Cancelable cancelable = x.http().get(params,
				new Callback.CommonCallback<JSONObject>() {
					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(JSONObject object) {
						System.out.println("查询详情：" + object);
						try {
							if (object.getInt("code") == 200) {
								Gson gson = new Gson();
								// The reply's data object holds the alarm record as a JSON string
								// under "t_alarm_rec" and the teams as an array under "orgList";
								// the teams replace whatever list held.
								Alarm alarm = gson.fromJson(object.getJSONObject("data").getString("t_alarm_rec"), Alarm.class);
								JSONArray returnArray = object.getJSONObject("data").getJSONArray("orgList");
								list.clear();
								for (int i = 0; i < returnArray.length(); i++) {
									Armer armer = gson.fromJson(returnArray.get(i).toString(), Armer.class);
									list.add(armer);
								}
								etName.setText(alarm.getCpname());
								etPlace.setText(alarm.getPlace());
								etFloor.setText(alarm.getFloor());
								etDescribe.setText(alarm.getDescribe());
								tvGrade.setText(alarm.getGrade());
								tvLatLng.setText("经度：" + alarm.getLng() + "    纬度："
										+ alarm.getLat());
								// The alarm's sid is needed for each team's car lookup, so
								// fillCars runs only after a successful detail load.
								fillCars(alarm, list);
							} else if (object.getInt("code") == 300) {
								Toast.makeText(getApplicationContext(),
										"没有权限查看详情", Toast.LENGTH_SHORT).show();
								finish();

							} else if (object.getInt("code") == 400404) {
								Toast.makeText(getApplicationContext(), "警情加载失败",
										Toast.LENGTH_SHORT).show();
								finish();
							} else if (object.getInt("code") == 600) {
								Intent intent = new Intent(getApplicationContext(),
										LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
		cancelList.add(cancelable);
	}

	/**
	 * 填充每个派警队伍的车辆 <br/>
	 * 
	 * @param alarm
	 * @param list
	 */
	private void fillCars(Alarm alarm, List<Armer> list) {
		// Sends one request per team, identified by the alarm sid and the team's zid; the replies
		// can arrive in any order, and each one writes only into its own captured armer.
		for (final Armer armer : list) {
			RequestParams params = new RequestParams("https://alarm.example/api/myNew2/getCarByAlarmAndOrgId.htm");
			params.addQueryStringParameter("city", "taiyuan");
			params.addQueryStringParameter("sid", alarm.getSid());
			params.addQueryStringParameter("orgid", armer.getZid());
			Account account = SharedPreferenceUtils.get(Account.class,
					getApplicationContext(), "user", "account");
			params.addHeader("token", account.getToken());
			Callback.Cancelable cancelable = x.http().get(params,
					new Callback.CommonCallback<JSONObject>() {
						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
						}

						@Override
						public void onFinished() {
						}

						@Override
						public void onSuccess(JSONObject result) {
							try {
								// Each car adds its type plus "/" to the names and its cid plus
								// "," to the ids, so cars of types T1 and T2 with cids c1 and c2
								// give "T1/T2/" and "c1,c2,".
								if (result.getInt("code") == 200) {
									System.out.println("fdjsofd:" + result);
									JSONArray returnArray = result
											.getJSONObject("data").getJSONArray(
													"carList");
									List<Car> carList = new ArrayList<Car>();
									String carNames = "";
									String carIds = "";
									for (int i = 0; i < returnArray.length(); i++) {
										Car car = new Gson().fromJson(
												returnArray.get(i).toString(), Car.class);
										carList.add(car);
										carNames += car.getType() + "/";
										carIds += car.getCid() + ",";
									}
									armer.setAllotCarsId(carIds);
									armer.setAllotCarsName(carNames);
									armer.setCarList(carList);
									// Each successful reply refreshes the list again, so car
									// details appear team by team.
									adapter.notifyDataSetChanged();
								} else if (result.getInt("code") == 400404) {
									Toast.makeText(getApplicationContext(),
											"查询车辆信息失败", Toast.LENGTH_SHORT).show();
								} else if (result.getInt("code") == 600) {
									Intent intent = new Intent(getApplicationContext(),
											LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
			cancelList.add(cancelable);
		}
		// Runs as soon as the requests are queued, so the teams are shown before any car data
		// arrives.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request this screen recorded, including ones that have already finished.
		for (int i = 0; i < cancelList.size(); i++) {
			cancelList.get(i).cancel();
		}
	}

}
