/*
 * Shows one unit's vehicle list from the CarOrZd passed in the intent extra "data", lets the user
 * tick vehicles, and sends the ticked ones in a single GET request. The list comes from getOrgwc()
 * when that is non-null, otherwise from getWcList(), and the same list backs the CarAdapter, so
 * the selection flags read in confirm are the ones the adapter shows. The request carries the
 * stored account token in a header. Its Cancelable goes into the inherited cancelList, and
 * onDestroy cancels every entry.
 */
package com.privalio.xfy.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.CarAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Car;
import com.privalio.xfy.entity.CarOrZd;
import com.privalio.xfy.utils.SharedPreferenceUtils;
import com.privalio.xfy.view.NoScrollListView;

import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_onekey_help)
public class OnekeyHelpActivity extends TitleActivity {

    @ViewInject(R.id.tvOname)
    private TextView tvOname;
    @ViewInject(R.id.btnCancel)
    private Button btnCancel;
    @ViewInject(R.id.btnConfirm)
    private Button btnConfirm;
    @ViewInject(R.id.nslvCars)
    private NoScrollListView nslvCars;
    
    /**
     * Set once in onCreate from the Serializable "data" extra; the code assumes the extra is
     * present, since getOname() is called on it right away.
     */
    private CarOrZd carOrZd;
    private List<Car> list;
    private CarAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initTitleBarHideSetting(true,R.string.title_activity_onekey_help);
        // 初始化主界面
        carOrZd = (CarOrZd) getIntent().getSerializableExtra("data");
        tvOname.setText(carOrZd.getOname());
        // getOrgwc() wins whenever it is non-null, even if it is empty; only a null getOrgwc()
        // falls back to getWcList().
        list = carOrZd.getOrgwc() == null? carOrZd.getWcList():carOrZd.getOrgwc();
        // A null or empty list shows a toast and asks the activity to finish, because there would
        // be no vehicle to send.
        if (list == null || list.size() == 0) {
            Toast.makeText(getApplicationContext(), "没有车辆信息，增援失败", Toast.LENGTH_SHORT).show();
            finish();
        }
        adapter = new CarAdapter(getApplicationContext(), list);
        nslvCars.setAdapter(adapter);
    }
    
    @Event(R.id.btnCancel)
    private void cancel(View v) {
        finish();
    }
    
    @Event(R.id.btnConfirm)
    private void confirm(View v) {
    	System.out.println("中队id："+carOrZd.getOid());
        String cars = "";
        // Builds a comma-joined list of the cids of selected cars only; for example, selected cars
        // with cid 5 and 9 give "5,9," before the trim below.
        for (int x = 0; x < list.size(); x++) {
            if (list.get(x).isSelected()) {
                cars += list.get(x).getCid() + ",";
            }
        }
        // Drops the trailing comma, turning "5,9," into "5,9"; an empty string stays empty, so
        // substring never gets -1.
        cars = cars.length() == 0 ? "" : cars.substring(0, cars.length() - 1);
        System.out.println("车辆 " + cars);
        
        // With nothing selected the screen closes and no request is sent.
        if (cars.length() == 0) {
            finish();
            return;
        }
        // Payload format is oid, dash, car ids, semicolon; oid 12 with cars "5,9" gives "12-5,9;".
        String jieguo = carOrZd.getOid()+"-"+cars + ";";
        System.out.println("最终结果："+jieguo);
        RequestParams params = new RequestParams("https://alarm-service.example/api/myNew2/jqzengy.htm");
        params.addQueryStringParameter("city", "taiyuan");
        params.addQueryStringParameter("sid", carOrZd.getSid());
        params.addQueryStringParameter("cars", jieguo);
        
        // The token comes from the Account saved under "user"/"account"; the code assumes one was
        // stored before this screen opens.
        Account account = SharedPreferenceUtils.get(Account.class,getApplicationContext(),"user","account");
        params.addHeader("token",account.getToken());
        
        Callback.Cancelable cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Code 200 and code 300 each show a toast and close the screen, 400404 shows a
                    // toast and keeps it open, and 600 sends the user to LoginActivity; any other
                    // code does nothing.
                    if (result.getInt("code") == 200) {
                        Toast.makeText(getApplicationContext(), "增援成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (result.getInt("code") == 300) {
                        Toast.makeText(getApplicationContext(), "权限不足,无法增援", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if(result.getInt("code") == 400404) {
                        Toast.makeText(getApplicationContext(), "增援失败", Toast.LENGTH_SHORT).show();
                    } else if(result.getInt("code") == 600) {
                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                        // CLEAR_TASK only takes effect together with NEW_TASK; the pair empties
                        // the current task, so Back cannot return here from the login screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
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
        // Recorded so that onDestroy can cancel the call if the activity goes away before the
        // response arrives.
        cancelList.add(cancelable);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request this activity started, so a late callback does not act on a
        // destroyed screen.
        for (int i=0;i<cancelList.size();i++){
            cancelList.get(i).cancel();
        }
    }
}
