/*
 * Shows one key unit's details and a list of its parts with optional images, loaded from the
 * server using the sid from the starting intent. onCreate binds the header and detail views, then
 * calls getCompany. Its response callback parses the JSON with GsonTools and fills the four detail
 * fields. It then copies each part's name, place and image key into beanList for CopListAdapter.
 * ViewHolder caches the three row views in each row's tag so recycled rows skip the lookups.
 */
package com.privalio.xfy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privalio.xfy.entity.CompanyModel;
import com.privalio.xfy.utils.GsonTools;
import com.privalio.xfy.utils.HttpNetUtils;
import com.privalio.xfy.utils.PostParams;
import com.privalio.xfy.utils.RespListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TYCompanyActivity extends Activity {

	// 头部
	private ImageView back;
	private TextView center_titile;
	private ListView list;
	private List<CompanyModel.DataBean.CoppartListBean> beanList;
	private CopListAdapter adapter;
	private TextView tv_name;
	private TextView tv_address;
	private TextView tv_people;
	private TextView tv_tel;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		back = (ImageView) findViewById(R.id.back);
		center_titile = (TextView) findViewById(R.id.center_titile);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_people = (TextView) findViewById(R.id.tv_people);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		list = (ListView) findViewById(R.id.list);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		center_titile.setText("重点单位");
		// The sid extra selects which unit is fetched; the request always carries the fixed city
		// "taiyuan".
		getCompany(getIntent().getStringExtra("sid"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取重点单位
	 */
	public void getCompany(String sid) {
		PostParams map = new PostParams();
		map.put("city", "taiyuan");
		map.put("sid", sid);
		HttpNetUtils.GET_COMPANY(this, map, new RespListener(this) {
			@Override
			public void getResp(JSONObject obj) {
				// A null response, or a code other than 200, leaves the screen unchanged.
				if (obj != null) {
					CompanyModel model = GsonTools.getVo(obj.toString(), CompanyModel.class);
					// 200消息发送成功
					if (model.getCode() == 200) {
						tv_name.setText(model.getData().getT_coperation().getName());
						tv_tel.setText(model.getData().getT_coperation().getTel());
						tv_address.setText(model.getData().getT_coperation().getPlace());
						tv_people.setText(model.getData().getT_coperation().getPeople());
						// A fresh list is built for each response, and only name, place and srctwo
						// are copied from each returned part into the row beans.
						beanList = new ArrayList<CompanyModel.DataBean.CoppartListBean>();
						for (int i = 0; i < model.getData().getCoppartList().size(); i++) {
							CompanyModel.DataBean.CoppartListBean bean = new CompanyModel.DataBean.CoppartListBean();
							bean.setName(model.getData().getCoppartList().get(i).getName());
							bean.setPlace(model.getData().getCoppartList().get(i).getPlace());
							bean.setSrctwo(model.getData().getCoppartList().get(i).getSrctwo());
							beanList.add(bean);
							adapter = new CopListAdapter(TYCompanyActivity.this, beanList);
							list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						// Resets the outer ScrollView to its top once the rows have been set.
						scrollView.scrollTo(0, 0);
					}
				}
			}

			@Override
			public void doFailed() {
			}
		});
	}

	/**
	 * Caches a row's three child views; findAndCacheViews stores the holder as the view's tag,
	 * which getView reads back when the row is recycled.
	 */
	static class ViewHolder {

		private TextView tv_name;
		private TextView tv_place;
		private ImageView iv_srctwo;

		public static ViewHolder findAndCacheViews(View view) {

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tv_place = (TextView) view.findViewById(R.id.tv_place);
			viewHolder.iv_srctwo = (ImageView) view.findViewById(R.id.iv_srctwo);
			view.setTag(viewHolder);
			return viewHolder;
		}
	}

	public class CopListAdapter extends BaseAdapter {

		private Context mContext;

		private String imgRoot;
		private List<CompanyModel.DataBean.CoppartListBean> entities;

		// 定义构造器
		public CopListAdapter(Context mContext, List<CompanyModel.DataBean.CoppartListBean> entities) {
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
			// getItem returns null and getItemId returns 0 for every position; getView reads rows
			// from entities directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Inflates only when the list offers no recycled row; otherwise the holder comes from
			// the tag set when that row was first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_company, null);
				viewHolder = ViewHolder.findAndCacheViews(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			CompanyModel.DataBean.CoppartListBean bean = entities.get(position);

			viewHolder.tv_name.setText(bean.getName());
			viewHolder.tv_place.setText(bean.getPlace());
			// A null or empty srctwo hides the image. Because rows are recycled, visibility is set
			// in both branches, so a reused row never keeps the previous row's state.
			if (!TextUtils.isEmpty(bean.getSrctwo())) {
				viewHolder.iv_srctwo.setVisibility(View.VISIBLE);
				// The image URL is built from srctwo with the city as a query parameter; the
				// placeholder shows while Glide loads, and crossFade fades the result in.
				Glide.with(mContext).load("http://app.example/img/" + bean.getSrctwo() + ".htm?city=taiyuan")
						.centerCrop()
						.placeholder(R.drawable.moren1_1)
						.crossFade()
						.into(viewHolder.iv_srctwo);
			} else {
				viewHolder.iv_srctwo.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

}
