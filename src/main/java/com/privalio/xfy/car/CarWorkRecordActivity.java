/*
 * Lists the call-out records of one car, passed as extra "car". onCreate sends a GET with the
 * city, the car's id and the stored account's token as header "token". A code-200 reply replaces
 * the list with each element of "data" parsed by Gson into CarDong. Code 600 restarts at
 * LoginActivity. The request's handle is kept so that onDestroy can cancel it.
 */
package com.privalio.xfy.car;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.CarDongAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Car;
import com.privalio.xfy.entity.CarDong;
import com.privalio.xfy.utils.SharedPreferenceUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The call-outs of one car (extra "car"): unit, place and time of each, from getCarDong.
 */
public class CarWorkRecordActivity extends TitleActivity {

    /**
     * Shared with CarDongAdapter, which reads it directly, so it is changed only on the main
     * thread in onSuccess and followed by notifyDataSetChanged.
     */
    private List<CarDong> list = new ArrayList<>();
    private CarDongAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_work_record);
        setTitle("战勤记录");
        showBackwardView(true);

        // The extra must be a Car; if it is missing, car.getCid() below throws.
        Car car = (Car) getIntent().getSerializableExtra("car");
        ListView lvRecord = (ListView) findViewById(R.id.lvRecord);
        adapter = new CarDongAdapter(this, list);
        lvRecord.setAdapter(adapter);

        RequestParams params = new RequestParams("https://service.example/api/myNew2/getCarDong.htm");
        params.addQueryStringParameter("city", "taiyuan");
        params.addQueryStringParameter("carId", car.getCid());
        // Reads the Account saved under the given keys. If none is stored, getToken is called on
        // whatever get returns.
        params.addHeader("token", SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account").getToken());
        // The Cancelable goes into the inherited cancelList so that onDestroy can cancel it.
        cancelList.add(x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Codes other than 200 and 600 are ignored, leaving the list as it was.
                    if (result.getInt("code") == 200) {
                        JSONArray array = result.getJSONArray("data");
                        // Cleared first, so a second reply replaces the rows instead of adding to
                        // them.
                        list.clear();
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is parsed from its JSON text; a failure stops the loop,
                            // is only printed, and the rows added so far are not shown because
                            // notify is skipped.
                            list.add(new Gson().fromJson(array.getString(i), CarDong.class));
                        }
                        adapter.notifyDataSetChanged();
                    } else if (result.getInt("code") == 600) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so back from login
                        // cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request this screen started, so none of them still calls onSuccess once
        // the screen is gone.
        for (int i = 0; i < cancelList.size(); i++) {
            cancelList.get(i).cancel();
        }
    }
}
