/*
 * Shows the list of entries for one fire-station type. The station code from the launching intent
 * picks the header label and picture, and the same code is sent to the server. Each name in the
 * reply's org list becomes a row. onCreate must run first, because it binds the views and sets the
 * type field that the request and the row clicks read later. The reply callback appends to mDatas,
 * which the adapter holds by reference, and tapping any row opens ZFZListActivity with this
 * screen's station code.
 */
package com.privalio.xfy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privalio.xfy.entity.User;
import com.privalio.xfy.entity.ZbByzdTypeModel;
import com.privalio.xfy.utils.GsonTools;
import com.privalio.xfy.utils.HttpNetUtils;
import com.privalio.xfy.utils.PostParams;
import com.privalio.xfy.utils.RespListener;
import com.privalio.xfy.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZFCQListActivity extends Activity {

    private ImageView back;

    private TextView center_titile;


    /**
     * Rows shown by the list. The adapter is given this same list, so entries appended by the
     * reply appear once it is told of the change. Entries are only ever appended here, never
     * cleared.
     */
    private List<ZbByzdTypeModel.DataBean.OrgBean> mDatas = new ArrayList<>();

    private ListView mTree;
    private MyAdapter adapter;
    private TextView tv_text;
    private ImageView iv_zf;
    /**
     * Station code from the launching intent. Every row click reads it again, so the next screen
     * gets the same code.
     */
    private String type;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zf_list);


        back = (ImageView) findViewById(R.id.back);

        center_titile = (TextView) findViewById(R.id.center_titile);

        tv_text = (TextView) findViewById(R.id.tv_text);

        iv_zf = (ImageView) findViewById(R.id.iv_zf);

        mTree = (ListView) findViewById(R.id.id_tree);

        center_titile.setText("消防装备查询");


        Intent intent = getIntent();
        // The caller must supply this extra, since equals is called on it right away.
        type = intent.getStringExtra("station");

        // Codes "1" to "5" each choose a header label and picture. Any other code leaves the
        // layout defaults but is still sent to the server below.
        if (type.equals("1")) {
            tv_text.setText("普通一级消防站");
            iv_zf.setImageResource(R.drawable.iv_yiji);
        } else if (type.equals("2")) {
            tv_text.setText("普通二级消防站");
            iv_zf.setImageResource(R.drawable.iv_erji);
        } else if (type.equals("3")) {
            tv_text.setText("小型消防站");
            iv_zf.setImageResource(R.drawable.iv_xiaoxin);
        } else if (type.equals("4")) {
            tv_text.setText("特勤消防站");
            iv_zf.setImageResource(R.drawable.iv_teqin);
        } else if (type.equals("5")) {
            tv_text.setText("战勤保障消防站");
            iv_zf.setImageResource(R.drawable.iv_zhanqin);
        }
        // The list fills only from the reply callback. If the request fails, doFailed leaves the
        // list empty.
        getZbbyzdType(type);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZFCQListActivity.this.finish();
            }
        });

    }


    /**
     * Sends the station code with a fixed city value. On a reply with code 200, it copies only
     * each entry's name into a fresh OrgBean appended to mDatas. All other reply fields are
     * dropped, and any other code changes nothing.
     */
    public void getZbbyzdType(String station) {
        User user = SharedPreferenceUtils.get(User.class, this.getApplicationContext(),
                "user", "user");
        PostParams params = new PostParams();
        params.put("station", station);
        params.put("city", "taiyuan");
        HttpNetUtils.GET_ZBByzdType(this, params, new RespListener(this) {

            @Override
            public void getResp(JSONObject json) {
                if (json != null) {
                    ZbByzdTypeModel model = GsonTools.getVo(json.toString(), ZbByzdTypeModel.class);
                    if (model.getCode() == 200) {
                        // Example: a reply with three entries appends three rows. Calling this
                        // method a second time appends them after the existing rows instead of
                        // replacing them.
                        for (int i = 0; i < model.getData().getOrgList().size(); i++) {
                            ZbByzdTypeModel.DataBean.OrgBean orgBean = new ZbByzdTypeModel.DataBean.OrgBean();
                            orgBean.setO_name(model.getData().getOrgList().get(i).getO_name());
                            mDatas.add(orgBean);
                            adapter = new MyAdapter(ZFCQListActivity.this, mDatas);
                            mTree.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void doFailed() {
            }
        });
    }

    /**
     * Draws one row per entry of the list it was given. Because getItem and getItemId return fixed
     * values, a row's data is reachable only through that list.
     */
    public class MyAdapter extends BaseAdapter {
        private List<ZbByzdTypeModel.DataBean.OrgBean> entities;
        private Context mContext;


        public MyAdapter(Context mContext, List<ZbByzdTypeModel.DataBean.OrgBean> entities) {
            this.mContext = mContext;
            this.entities = entities;
        }


        /**
         * A null list gives zero rows.
         */
        public int getCount() {
            if (entities == null) {
                return 0;
            }
            return entities.size();
        }


        public Object getItem(int position) {
            return null;
        }


        public long getItemId(int position) {
            return 0;
        }


        /**
         * A recycled row brings its cached holder in its tag; otherwise a new row is inflated and
         * its views cached. Then the entry's name is shown, the icon hidden and the more arrow
         * shown.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.list_item, null);
                holder = ViewHolder.findAndCacheViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ZbByzdTypeModel.DataBean.OrgBean org = entities.get(position);
            holder.id_treenode_label.setText(org.getO_name());
            holder.id_treenode_icon.setVisibility(View.GONE);
            holder.iv_more.setVisibility(View.VISIBLE);

            // The listener is set again on each bind. It passes the screen-wide station code, not
            // anything from this row, so every row opens ZFZListActivity with the same extra.
            holder.ry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("station", type);
                    intent.setClass(ZFCQListActivity.this, ZFZListActivity.class);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    /**
     * Holds a row's views, found once per inflated row, so rebinding a recycled row skips the
     * lookups.
     */
    static class ViewHolder {
        private TextView id_treenode_label;
        private ImageView id_treenode_icon, iv_more;
        private RelativeLayout ry;


        /**
         * Finds the label, the icon, the arrow and the clickable row container, then stores the
         * holder as the view's tag.
         */
        public static ViewHolder findAndCacheViews(View view) {
            ViewHolder holder = new ViewHolder();
            holder.id_treenode_label = (TextView) view
                    .findViewById(R.id.id_treenode_label);
            holder
                    .id_treenode_icon = (ImageView) view
                    .findViewById(R.id.id_treenode_icon);

            holder
                    .iv_more = (ImageView) view
                    .findViewById(R.id.iv_more);

            holder
                    .ry = (RelativeLayout) view
                    .findViewById(R.id.ry);


            view.setTag(holder);
            return holder;
        }
    }
}
