/*
 * Lists past alarm records fetched from the server and opens a detail screen for the one tapped.
 * The field list is handed to the AlarmAdapter and is only cleared and refilled in place, each
 * time followed by notifyDataSetChanged, while tvNoBattle is shown whenever the list ends up
 * empty. fillList runs from onCreate and again from every onResume; because onResume also follows
 * onCreate, the first display sends two requests. Each request's Cancelable is added to the
 * inherited cancelList, which onDestroy cancels.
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
import com.privalio.xfy.adapter.AlarmAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Alarm;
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

public class OnekeyHistoryActivity extends TitleActivity {

    private ListView lvAlarm;
    private TextView tvNoBattle;
    /**
     * Passed to the adapter once and never reassigned, so all updates go through clear() and
     * add().
     */
    private List<Alarm> list = new ArrayList<>();
    private AlarmAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onekey_history);
        setTitle(R.string.onekey_history);
        showBackwardView(true);
        showSettingView(false,0,null);

        lvAlarm = (ListView) findViewById(R.id.lvAlarm);
        tvNoBattle = (TextView) findViewById(R.id.tvNoBattle);

        // The same list instance is given to the adapter here that fillList later refills.
        adapter = new AlarmAdapter(getApplicationContext(),list,3,null);
        lvAlarm.setAdapter(adapter);

        fillList();

        lvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped row's position indexes the same list the adapter shows, and its sid
                // goes to OnekeyHistoryDetail under the "sid" key that the detail screen reads.
                Intent intent = new Intent(OnekeyHistoryActivity.this, OnekeyHistoryDetail.class);
                intent.putExtra("sid", list.get(position).getSid());
                startActivity(intent);
            }
        });
    }

    /**
     * 填充list
     */
    public void fillList() {

        // Only the city parameter and the token header are sent; the request itself takes no
        // filter or paging arguments.
        RequestParams params = new RequestParams("https://alarm-service.example/api/myNew2/getEndAlarm.htm");
        params.addQueryStringParameter("city", "taiyuan");
        
        Account account = SharedPreferenceUtils.get(Account.class,getApplicationContext(),"user","account");
        params.addHeader("token",account.getToken());

        Callback.Cancelable cancelhistory = x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("code") == 200) {
                        // Records come from data.alarmList; a missing "data" or "alarmList" throws
                        // JSONException, which is caught below and leaves the list unchanged.
                        JSONArray  jsonArray = result.getJSONObject("data").getJSONArray("alarmList");
                        // Cleared before refilling, so a second response, such as the one from
                        // onResume, replaces the rows instead of appending duplicates.
                        list.clear();
                        if (jsonArray.length() > 0) {
                            for (int x = 0; x < jsonArray.length(); x++) {
                                // Each array element is turned back into its JSON text and mapped
                                // to an Alarm by Gson; malformed text throws JsonSyntaxException
                                // and stops the loop at that element.
                                Alarm record = new Gson().fromJson(jsonArray.get(x).toString(), Alarm.class);
                                list.add(record);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The empty-state label is shown only for an empty result and hidden
                        // otherwise, so it tracks the latest successful response.
                        if (list.size()==0){
                            tvNoBattle.setVisibility(View.VISIBLE);
                        }else {
                            tvNoBattle.setVisibility(View.GONE);
                        }
                    } else if (result.getInt("code") == 300) {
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
        cancelList.add(cancelhistory);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The old rows are removed before the refresh, so the list stays blank until the new
        // response arrives.
        list.clear();
        adapter.notifyDataSetChanged();
        fillList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request recorded in cancelList so that late responses do not update views
        // that are gone.
        for (int i=0;i<cancelList.size();i++){
            cancelList.get(i).cancel();
        }
    }
}
