/*
 * Shows one alarm record, chosen by the "sid" intent extra, and then the reports attached to it.
 * fillData requests the record, fills the text views, and only on code 200 calls fillReport with
 * the same sid. fillReport then needs a stored User for its uid parameter. Report rows are
 * appended to the list that backs AlarmReportAdapter. Both requests send the stored account token
 * as a header and add their Cancelable to the inherited cancelList, which onDestroy cancels.
 */
package com.privalio.xfy.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.AlarmReportAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Alarm;
import com.privalio.xfy.entity.AlarmReport;
import com.privalio.xfy.entity.User;
import com.privalio.xfy.utils.SharedPreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_onekey_history_detail)
public class OnekeyHistoryDetail extends TitleActivity {

    @ViewInject(R.id.tvName)
    private TextView tvName;
    @ViewInject(R.id.tvPlace)
    private TextView tvPlace;
    @ViewInject(R.id.tvLouceng)
    private TextView tvLouceng;
    @ViewInject(R.id.tvDescribe)
    private TextView tvDescribe;
    @ViewInject(R.id.tvGrade)
    private TextView tvGrade;
    @ViewInject(R.id.tvLatLng)
    private TextView tvLatLng;
    @ViewInject(R.id.tvTime)
    private TextView tvTime;
    @ViewInject(R.id.tvStatus)
    private TextView tvStatus;
    @ViewInject(R.id.lvArmer)
    private ListView lvArmer;

    /**
     * The adapter and its list are created before any request, so report rows can be appended
     * later and shown through notifyDataSetChanged.
     */
    private AlarmReportAdapter adapter;
    private List<AlarmReport> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initTitleBarHideSetting(true, R.string.onekey_history);

        adapter = new AlarmReportAdapter(getApplicationContext(), list);
        lvArmer.setAdapter(adapter);

        // getStringExtra returns null when the extra is missing, and that null is passed on
        // unchanged as the sid query parameter.
        String sid = getIntent().getStringExtra("sid");
        fillData(sid);
    }

    /**
     * 填充数据
     *
     * @param sid
     */
    public void fillData(final String sid) {
        // The first of two chained requests; it runs once from onCreate and supplies the record
        // shown at the top of the screen.
        RequestParams params = new RequestParams("https://alarm-service.example/api/myNew2/getIngAlarmByid.htm");
        params.addQueryStringParameter("city", "taiyuan");
        params.addQueryStringParameter("sid", sid);
        
        Account account = SharedPreferenceUtils.get(Account.class,getApplicationContext(),"user","account");
        params.addHeader("token",account.getToken());
        
        Callback.Cancelable cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                System.out.println("警情详情：" + result);

                try {
                    if (result.getInt("code") == 200) {
                        // Any missing key or malformed field in this branch jumps to the catch
                        // blocks, and views set before that point keep their new text.
                        JSONObject jsonObject = result.getJSONObject("data");
                        // t_alarm_rec is read as a string holding JSON and then mapped to an Alarm
                        // by Gson, not read as a nested object.
                        Alarm alarm = new Gson()
                                .fromJson(jsonObject.getString("t_alarm_rec"), Alarm.class);

                        tvName.setText(alarm.getCpname());
                        tvPlace.setText(alarm.getPlace());
                        tvLouceng.setText(alarm.getFloor());
                        tvDescribe.setText(alarm.getDescribe());
                        tvGrade.setText(alarm.getGrade());
                        // Longitude and latitude are read from the data object itself, not from
                        // the Alarm, and an absent one throws JSONException.
                        tvLatLng.setText("经度：" + jsonObject.getDouble("lng") + "    纬度：" + jsonObject.getDouble("lat"));
                        Calendar c = Calendar.getInstance();
                        // getCreated() is taken as epoch milliseconds and formatted in the
                        // device's default time zone as year, month and day with Chinese unit
                        // characters, two spaces, then 24-hour time.
                        c.setTimeInMillis(alarm.getCreated());
                        tvTime.setText(new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss").format(c.getTime()));
                        tvStatus.setText(alarm.getStatus());

                        // Reports are requested only after the record loads with code 200, so any
                        // other code or a parse failure means the report list stays empty.
                        fillReport(sid);
                    } else if (result.getInt("code") == 300) {
                        // Code 300 shows a toast and closes the screen, 400404 shows a toast and
                        // stays, 600 restarts at LoginActivity, and any other code leaves the
                        // screen unchanged.
                        Toast.makeText(getApplicationContext(),"权限不足",Toast.LENGTH_SHORT).show();
                        finish();
                    } else if(result.getInt("code") == 400404){
                        Toast.makeText(getApplicationContext(),"失败",Toast.LENGTH_SHORT).show();
                    } else if(result.getInt("code") == 600){
                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
        // Recorded so onDestroy can cancel the call if the screen is closed first.
        cancelList.add(cancelable);
    }


    /**
     * 填充报告信息
     *
     * @param sid
     */
    private void fillReport(String sid) {
        /**
         * 过滤权限
         */
        User user = SharedPreferenceUtils.get(User.class,getApplicationContext(),"user","user");
        // Without a saved User there is no uid to send, so a long toast is shown and no report
        // request is made, while the record details stay on screen.
        if (user == null) {
            Toast.makeText(getApplicationContext(), "没有权限查看警情报告", Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams params = new RequestParams("https://alarm-service.example/api/myNew2/getAlarmReport.htm");
        params.addQueryStringParameter("city", "taiyuan");
        params.addQueryStringParameter("sid", sid);
        // Unlike the record request, this one also sends the user's uid.
        params.addQueryStringParameter("uid", user.getUid());
        
        Account account = SharedPreferenceUtils.get(Account.class,getApplicationContext(),"user","account");
        params.addHeader("token",account.getToken());
        
        Callback.Cancelable cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    System.out.println("报告："+result);

                    if (result.getInt("code") == 200) {

                        // Rows come from data.allBgao and each string element is mapped to an
                        // AlarmReport by Gson.
                        JSONArray array = result.getJSONObject("data").getJSONArray("allBgao");

                        // Rows are appended without clearing the list first; in the flow shown,
                        // fillReport runs at most once per activity, through fillData from
                        // onCreate.
                        for (int x = 0; x < array.length(); x++) {
                            AlarmReport report = new Gson().fromJson(array.getString(x), AlarmReport.class);
                            list.add(report);
                        }

                        adapter.notifyDataSetChanged();

                    } else if (result.getInt("code") == 300) {
                        // Code 300 closes the whole detail screen, the record already shown
                        // included.
                        Toast.makeText(getApplicationContext(),"权限不足",Toast.LENGTH_SHORT).show();
                        finish();
                    } else if(result.getInt("code") == 400404){
                        Toast.makeText(getApplicationContext(),"失败",Toast.LENGTH_SHORT).show();
                    } else if(result.getInt("code") == 600){
                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
        // Added alongside the record request, so onDestroy cancels both.
        cancelList.add(cancelable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels each pending request from either method, so neither callback updates views after
        // the activity is destroyed.
        for (int i=0;i<cancelList.size();i++){
            cancelList.get(i).cancel();
        }
    }
}
