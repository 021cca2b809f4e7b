/*
 * Lists key units that match a search string. The "search" extra is shown in the header and sent
 * as "codition", with a fixed city, through HttpNetUtils.SEARCH_COMPANY. On a code-200 reply, each
 * object in data.copList is appended to copList and the adapter is told to redraw. Each row shows
 * name, place, contact and phone, and a tap on a row opens TYCompanyActivity with that unit's
 * "sid".
 */
package com.privalio.xfy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.xfy.utils.HttpNetUtils;
import com.privalio.xfy.utils.PostParams;
import com.privalio.xfy.utils.RespListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Key units matching the search text; a tap opens the unit with its parts.
 */
public class CopListByCoditionActivity extends Activity {

    private ListView list;
    private List<JSONObject> copList = new ArrayList<>();
    private CopListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cop_list);
        ((TextView) findViewById(R.id.center_titile)).setText("重点单位信息查询");
        // A missing extra gives null, which is shown as empty text and sent as the condition.
        String search = getIntent().getStringExtra("search");
        ((TextView) findViewById(R.id.tv_search)).setText(search);
        list = (ListView) findViewById(R.id.list);
        adapter = new CopListAdapter();
        list.setAdapter(adapter);
        // The request runs asynchronously, so the list is empty until the reply arrives.
        getCopList(search);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Appends results to copList without clearing it, so each call adds its results after the ones
     * already shown.
     */
    public void getCopList(String codition) {
        PostParams map = new PostParams();
        map.put("codition", codition);
        map.put("city", "taiyuan");
        HttpNetUtils.SEARCH_COMPANY(this, map, new RespListener(this) {
            @Override
            public void getResp(JSONObject obj) {
                // A null reply or any code other than 200 leaves the list unchanged, and doFailed
                // does nothing, so a failed search just shows an empty list.
                if (obj != null && obj.optInt("code") == 200) {
                    // Expects data.copList in the reply. Items are read with optJSONObject, so a
                    // non-object entry becomes a null element.
                    JSONArray arr = obj.optJSONObject("data").optJSONArray("copList");
                    for (int i = 0; i < arr.length(); i++) {
                        copList.add(arr.optJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void doFailed() {
            }
        });
    }

    /**
     * Reads copList directly. Rows change only after notifyDataSetChanged in the reply handler.
     */
    class CopListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return copList.size();
        }

        @Override
        public Object getItem(int position) {
            return copList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is given. With a null parent, the root's layout
            // parameters from the XML are not applied.
            if (convertView == null) {
                convertView = LayoutInflater.from(CopListByCoditionActivity.this).inflate(R.layout.item_coditionlist, null);
            }
            final JSONObject cop = copList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_danwei)).setText(cop.optString("name"));
            ((TextView) convertView.findViewById(R.id.tv_place)).setText(cop.optString("place"));
            ((TextView) convertView.findViewById(R.id.tv_people)).setText(cop.optString("people"));
            ((TextView) convertView.findViewById(R.id.tv_tel)).setText(cop.optString("tel"));
            // The listener is set again on every bind, replacing the old one, so a recycled row
            // opens the unit now shown in it and not the one it showed before.
            convertView.findViewById(R.id.ry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // An entry without "sid" sends an empty string, because optString returns ""
                    // for missing keys.
                    intent.putExtra("sid", cop.optString("sid"));
                    intent.setClass(CopListByCoditionActivity.this, TYCompanyActivity.class);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
