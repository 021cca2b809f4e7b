/*
 * A screen that lists rows fetched from a server. onCreate injects the views and binds a
 * SimpleAdapter to a shared list, then fillList requests the data with the stored account token.
 * On code 200 the list is rebuilt and the adapter notified; code 600 sends the user to the login
 * screen. The request handle is kept in cancelList so onDestroy can cancel it.
 */
package com.privalio.xfy.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 危险品
 */
@ContentView(R.layout.activity_onekey_danger)
public class OnekeyDangerActivity extends TitleActivity {
    @ViewInject(R.id.lvDanger)
    private ListView lvDanger;
    @ViewInject(R.id.tvEmpty)
    private TextView tvEmpty;
    /**
     * The adapter holds this same list, so it must be changed in place and followed by
     * notifyDataSetChanged; assigning a new list would detach it from the adapter.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initTitleBarHideSetting(true, R.string.title_activity_onekey_danger);
        // The keys name, type and remark map in order to tvName, tvType and tvRemark in each row.
        adapter = new SimpleAdapter(this, list, R.layout.danger_list_item,
                new String[] { "name", "type", "remark" }, new int[] { R.id.tvName, R.id.tvType, R.id.tvRemark });
        lvDanger.setAdapter(adapter);
        // Runs after the adapter exists, because the success callback calls notifyDataSetChanged
        // on it.
        fillList();
    }

    private void fillList() {
        RequestParams params = new RequestParams("https://service.example/api/myNew2/getDangerList.htm");
        params.addQueryStringParameter("city", "taiyuan");
        // The token comes from the Account stored as JSON under "account" in the "user"
        // preferences file.
        params.addHeader("token", SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account")
                .getToken());
        // The Cancelable returned by get is kept so onDestroy can stop the request.
        cancelList.add(x.http().get(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("code") == 200) {
                        JSONArray data = result.getJSONArray("data");
                        // Cleared before refilling, so a repeated request replaces the rows
                        // instead of appending to them.
                        list.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject g = data.getJSONObject(i);
                            Map<String, String> row = new HashMap<String, String>();
                            // optString gives an empty string for a missing key.
                            row.put("name", g.optString("name"));
                            row.put("type", g.optString("type"));
                            row.put("remark", g.optString("remark"));
                            list.add(row);
                        }
                        adapter.notifyDataSetChanged();
                        // The empty text shows only when the server returned no items; for
                        // example, data [] gives 0 rows and VISIBLE.
                        tvEmpty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                    } else if (result.getInt("code") == 600) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // CLEAR_TASK with NEW_TASK empties the back stack, so Back from login does
                        // not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors, cancellations and completion do nothing, so the screen keeps whatever it
            // showed.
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
        // Cancels each request this activity started, so no callback runs against a destroyed
        // activity.
        for (int i = 0; i < cancelList.size(); i++) {
            cancelList.get(i).cancel();
        }
    }
}
