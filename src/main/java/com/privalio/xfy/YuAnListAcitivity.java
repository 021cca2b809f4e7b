/*
 * Lists emergency plans matching the search text from the "search" extra, and opens YuAnActivity
 * for the plan that is tapped. onCreate creates the empty yuAnList and binds CopListAdapter to it
 * before sending the request. getYuAnList therefore only has to append the response rows and
 * notify the adapter. getView rebuilds each row's click listener with the file address for that
 * position.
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

import com.privalio.xfy.entity.YuAnModel;
import com.privalio.xfy.utils.GsonTools;
import com.privalio.xfy.utils.HttpNetUtils;
import com.privalio.xfy.utils.PostParams;
import com.privalio.xfy.utils.RespListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YuAnListAcitivity extends Activity {

  // 头部
  private ImageView back;
  private TextView center_titile;
  private ListView list;
  private CopListAdapter adapter;
  private List<YuAnModel.DataBean.CopyuanListBean> yuAnList;
  private TextView tv_search;
  private String search;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cop_list);
    back = (ImageView) findViewById(R.id.back);
    center_titile = (TextView) findViewById(R.id.center_titile);
    tv_search = (TextView) findViewById(R.id.tv_search);
    list = (ListView) findViewById(R.id.list);
    center_titile.setText("消防应急预案");
    search = getIntent().getStringExtra("search");
    tv_search.setText(search);
    // The adapter keeps a reference to this same list, so rows added later show up after
    // notifyDataSetChanged without rebinding the adapter.
    yuAnList = new ArrayList<YuAnModel.DataBean.CopyuanListBean>();
    adapter = new CopListAdapter(YuAnListAcitivity.this, yuAnList);
    list.setAdapter(adapter);
    getYuAnList(search);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * 获取预案列表
   */
  public void getYuAnList(String name) {
    PostParams map = new PostParams();
    // The search text is sent as nameorcopname together with the fixed city.
    map.put("nameorcopname", name);
    map.put("city", "taiyuan");
    HttpNetUtils.SEARCH_YUAN(this, map, new RespListener(this) {
      @Override
      public void getResp(JSONObject obj) {
        if (obj != null) {
          YuAnModel model = GsonTools.getVo(obj.toString(), YuAnModel.class);
          // 200消息发送成功
          if (model.getCode() == 200) {
            // Rows are appended, not replaced; getYuAnList is only called once from onCreate, so
            // the list holds a single result set.
            yuAnList.addAll(model.getData().getCopyuanList());
            adapter.notifyDataSetChanged();
          }
        }
      }

      @Override
      public void doFailed() {
      }
    });
  }

  /**
   * Holds the five row views, looked up once per inflated row and stored as its tag.
   */
  static class ViewHolder {
    private TextView tv_danwei;
    private TextView tv_place;
    private TextView tv_people;
    private TextView tv_tel;
    private RelativeLayout ry;

    public static ViewHolder findAndCacheViews(View view) {

      ViewHolder viewHolder = new ViewHolder();
      viewHolder.tv_danwei = (TextView) view.findViewById(R.id.tv_danwei);
      viewHolder.tv_place = (TextView) view.findViewById(R.id.tv_place);
      viewHolder.tv_people = (TextView) view.findViewById(R.id.tv_people);
      viewHolder.tv_tel = (TextView) view.findViewById(R.id.tv_tel);
      viewHolder.ry = (RelativeLayout) view.findViewById(R.id.ry);
      view.setTag(viewHolder);
      return viewHolder;
    }
  }

  public class CopListAdapter extends BaseAdapter {

    private Context mContext;

    private List<YuAnModel.DataBean.CopyuanListBean> entities;

    // 定义构造器
    public CopListAdapter(Context mContext, List<YuAnModel.DataBean.CopyuanListBean> entities) {
      super();
      this.mContext = mContext;
      this.entities = entities;
    }

    @Override
    public int getCount() {
      if (entities == null) {
        return 0;
      } else {
        return entities.size();
      }
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final ViewHolder viewHolder;
      if (convertView == null) {
        // Inflates only when no recycled row is offered; a recycled row supplies its holder
        // through the tag.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coditionlist, null);
        viewHolder = ViewHolder.findAndCacheViews(convertView);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      final YuAnModel.DataBean.CopyuanListBean entity = entities.get(position);


      viewHolder.tv_danwei.setText(entity.getYname());
      // The listener is set again on every bind, so a recycled row opens the plan at its current
      // position rather than the one it first showed.
      viewHolder.ry.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          // The file address becomes the "url" extra, which YuAnActivity appends to its host to
          // download the PDF.
          intent.putExtra("url", entity.getFileAddress());
          intent.setClass(YuAnListAcitivity.this, YuAnActivity.class);
          startActivity(intent);
        }
      });

      return convertView;
    }

  }

}
