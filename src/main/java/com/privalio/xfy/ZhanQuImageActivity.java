/*
 * Asks the server for the zone list of a fixed city and, on code 200, adds one item per zone to
 * the grid with the zone's name and the picture loaded by its "fid".
 */
package com.privalio.xfy;

import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.utils.HttpNetUtils;
import com.privalio.xfy.utils.PostParams;
import com.privalio.xfy.utils.RespListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The battle zones' grid: each zone's name and its picture.
 */
public class ZhanQuImageActivity extends TitleActivity {

    private GridLayout grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhanqu);
        showBackwardView(true);
        setTitle("战区网格");
        grid = (GridLayout) findViewById(R.id.grid);
        PostParams params = new PostParams();
        params.put("city", "taiyuan");
        // The grid stays empty until the asynchronous reply arrives. doFailed does nothing, so a
        // failure leaves the screen blank.
        HttpNetUtils.GET_ZHANQULIST(this, params, new RespListener(this) {
            @Override
            public void getResp(JSONObject json) {
                if (json != null && json.optInt("code") == 200) {
                    // Expects "data" to be an array. The grid is not cleared first, so each reply
                    // adds its items after the ones already there.
                    JSONArray arr = json.optJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        // Passing grid as the parent with attach false gives the item GridLayout's
                        // layout parameters. addView below then attaches it once.
                        View item = getLayoutInflater().inflate(R.layout.item_zhanqu, grid, false);
                        ((TextView) item.findViewById(R.id.tv_zhanqu)).setText(arr.optJSONObject(i).optString("name"));
                        // loadBitmap is inherited from TitleActivity and receives the zone's
                        // "fid"; a missing "fid" is passed as "".
                        loadBitmap((ImageView) item.findViewById(R.id.iv_zhanqu), arr.optJSONObject(i).optString("fid"));
                        grid.addView(item);
                    }
                }
            }

            @Override
            public void doFailed() {
            }
        });
    }
}
