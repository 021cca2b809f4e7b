/*
 * Shows the root region as a one-row list and opens CampMonitorActivity for it when tapped.
 * onCreate schedules task once on a Timer thread. task calls HttpPost.GetRootRegion, reads the
 * single data object and builds a CampRegionModel with parent code "0". It then posts the view
 * switch and a new adapter to the UI thread. The lists field is shared with the click listener and
 * stays empty until the load succeeds.
 */
package com.privalio.xfy.camp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.CampAdapter;
import com.hikvision.artemis.sdk.HttpPost;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CampMonitorRegionActivity extends TitleActivity {

    TextView textView;
    ImageView imageview;
    ListView list;
    private List<CampRegionModel> lists;
    private CampAdapter adapter;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camp_monitor_region);
    setTitle("营区监控");
    textView= (TextView) findViewById(R.id.textView);
    imageview= (ImageView) findViewById(R.id.imageview);
    list= (ListView) findViewById(R.id.list);

    lists=new ArrayList<>();

    Timer timer = new Timer();
    // The network call runs on the Timer's background thread after 100 ms; task is a single
    // instance and runs once.
    timer.schedule(task, 100);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes lists, the list the adapter was built from, so the tapped row's
            // code is passed on as the parent for the next screen.
            String parentcode=lists.get(position).getCode();
            Intent intent=new Intent(CampMonitorRegionActivity.this,CampMonitorActivity.class);
            intent.putExtra("code",parentcode);
            startActivity(intent);
        }
    });
}

    /** Shows the empty image and text in place of the list; posted to the UI thread. */
    private final Runnable showEmpty = new Runnable() {
        @Override
        public void run() {
            imageview.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
    };

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // The call sits outside the try because only JSON parsing throws JSONException here. A
            // null response does nothing and leaves the views unchanged.
            String data = HttpPost.GetRootRegion();
            if (data != null) {
                try {
                    JSONObject object = new JSONObject(data);
                    String code = object.getString("code");
                    if (code.equals("0")) {
                        // optJSONObject returns null instead of throwing when "data" is missing or
                        // not an object, which lets that case show the empty views.
                        if (object.optJSONObject("data") != null) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            String indexcode = jsonObject.getString("indexCode");
                            String name = jsonObject.getString("name");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageview.setVisibility(View.GONE);
                                    textView.setVisibility(View.GONE);
                                    list.setVisibility(View.VISIBLE);
                                }
                            });
                            // Always exactly one row: for
                            // {"code":"0","data":{"indexCode":"r","name":"Root"}} the list holds
                            // Root with code r and parent code "0".
                            lists = new ArrayList<>();
                            CampRegionModel model = new CampRegionModel();
                            model.setName(name);
                            model.setParentcode("0");
                            model.setCode(indexcode);
                            lists.add(model);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter = new CampAdapter(getApplicationContext(), lists);
                                    list.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        } else {
                            runOnUiThread(showEmpty);
                        }
                    } else {
                        // A code other than "0" is treated the same as missing data and shows the
                        // empty views.
                        runOnUiThread(showEmpty);
                    }
                } catch (JSONException e) {
                    // A missing key or a malformed body ends here without any view change.
                    e.printStackTrace();
                }
            }
        }
    };
}
