/*
 * Lists Baidu map PoiInfo results, showing each one's name, address and a coordinate line. Views
 * are cached in a holder stored in each row's tag so recycled rows reuse them. The list is read
 * straight from the caller's reference on every bind.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.privalio.xfy.R;

import java.util.List;

public class PoiAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * This is the caller's list, not a copy. A null list is shown as zero rows.
	 */
	private List<PoiInfo> list;
	private Context context;
	
	

	public PoiAdapter(Context context,List<PoiInfo> list) {
		this.mInflater = LayoutInflater.from(context);
		this.context=context;
		this.list=list;
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public PoiInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiInfoViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.onekey_map_listitem, parent,
					false);
			holder = PoiInfoViewHolder.findAndCacheViews(convertView);
		} else
			holder = (PoiInfoViewHolder) convertView.getTag();
		PoiInfo pi=list.get(position);
		holder.tvName.setText(pi.name);
		holder.tvAddr.setText(pi.address);
		// Longitude comes first, then latitude, separated by two tab characters. Each value uses
		// Java's default double-to-string conversion, so 116.4 appears as "116.4" with no
		// rounding. Each PoiInfo needs a non-null location for its row to bind.
		holder.tvLocation.setText("经度："+pi.location.longitude+"\t\t纬度："
		+pi.location.latitude);
		return convertView;
	}

	static class PoiInfoViewHolder {
		private TextView tvName;
		private TextView tvAddr;
		private TextView tvLocation;
		private LinearLayout detail;
		public static PoiInfoViewHolder findAndCacheViews(View v) {
			PoiInfoViewHolder holder=new PoiInfoViewHolder();
			// The generic ids textView1, textView2 and textView3 of onekey_map_listitem map, in
			// that order, to name, address and location.
			holder.tvName=(TextView) v.findViewById(R.id.textView1);			
			holder.tvAddr=(TextView) v.findViewById(R.id.textView2);			
			holder.tvLocation=(TextView) v.findViewById(R.id.textView3);			
			holder.detail=(LinearLayout) v.findViewById(R.id.detail);	
			// The tag is where getView finds this holder again when the row is recycled.
			v.setTag(holder);
			return holder;
		}
	}
}
