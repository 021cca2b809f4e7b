/*
 * Shows the sub-regions of the region whose code arrives in the "code" intent extra, as a tappable
 * list. onCreate reads that code and schedules task once on a Timer thread. task calls
 * HttpPost.GetSubRegions, parses the JSON and builds one CampRegionModel per entry. It then posts
 * the view changes and the new adapter to the UI thread through runOnUiThread. The lists field is
 * shared between that thread and the click listener, and stays empty until the load finishes.
 * Tapping a row opens CampMonitorListActivity with that row's code.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampMonitorActivity extends TitleActivity {

    TextView textView;
    ImageView imageview;
    ListView list;
    private List<CampRegionModel> lists;
    private String parentcode;
    private CampAdapter adapter;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camp_monitor);
    setTitle("中队列表");
    textView= (TextView) findViewById(R.id.textView);
    imageview= (ImageView) findViewById(R.id.imageview);
    list= (ListView) findViewById(R.id.list);
    Intent intent=getIntent();
    parentcode=intent.getStringExtra("code");
    lists=new ArrayList<>();

    // The Timer runs the network call on its own background thread after 100 ms, keeping it off
    // the UI thread; task is a single instance, so it runs once per activity.
    Timer timer = new Timer();
    timer.schedule(task, 100);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes lists, the same list the adapter was built from, so the row and the
            // model match; this local shadows the parentcode field.
            String parentcode=lists.get(position).getCode();
            Intent intent=new Intent(CampMonitorActivity.this,CampMonitorListActivity.class);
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

    /**
     * Expects a body like {"code":"0","data":[{"name":"A","indexCode":"x"}]}, which yields one row
     * named A carrying code x. A null response or an empty array shows the empty views, while a
     * code other than "0" leaves the views unchanged.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                String data = HttpPost.GetSubRegions(parentcode);
                if (data != null) {
                    JSONObject object = new JSONObject(data);
                    String code = object.getString("code");
                    if (code.equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Every view change is posted with runOnUiThread because this method
                            // runs on the Timer thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageview.setVisibility(View.GONE);
                                    textView.setVisibility(View.GONE);
                                    list.setVisibility(View.VISIBLE);
                                }
                            });
                                // A new list replaces the field, and the adapter below is built on
                                // it rather than on the one created in onCreate.
                                lists = new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    CampRegionModel model = new CampRegionModel();
                                    model.setName(jsonArray.getJSONObject(i).getString("name"));
                                    model.setCode(jsonArray.getJSONObject(i).getString("indexCode"));
                                    lists.add(model);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The adapter is recreated on each load, using the
                                        // application context.
                                        adapter = new CampAdapter(getApplicationContext(), lists);
                                        list.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                        } else {
                            runOnUiThread(showEmpty);
                        }
                    }
                } else {
                    runOnUiThread(showEmpty);
                }
            } catch (JSONException e) {
                // A missing key or a malformed body lands here, and the screen keeps whatever it
                // showed before.
                e.printStackTrace();
            }
        }
    };
}
