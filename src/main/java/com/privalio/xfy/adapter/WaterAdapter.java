/*
 * Lists Water entries as rows with a code, a position and a kefoushiyong value, each copied
 * straight from the entity's getter. Row views are looked up once and kept in a holder stored in
 * the row's tag. Recycled rows then only need their text replaced.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.Water;

import java.util.List;

public class WaterAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * This is the caller's list, not a copy. A null list is shown as zero rows.
	 */
	private List<Water> list;

	public WaterAdapter(Context context, List<Water> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Water getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item if the list changes
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WaterViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.water_list_item, parent, false);
			holder = WaterViewHolder.findAndCacheViews(convertView);
		} else
			holder = (WaterViewHolder) convertView.getTag();

		// All three fields are set on every bind, including when a recycled row is rebound, so no
		// text from the previous item is left behind.
		Water water=list.get(position);
		holder.tvCode.setText(water.getCode());
		holder.tvPosition.setText(water.getPosition());
		holder.tvKefoushiyong.setText(water.getKefoushiyong());
		return convertView;
	}

	static class WaterViewHolder {
		private TextView tvCode;
		private TextView tvPosition;
		private TextView tvKefoushiyong;

		public static WaterViewHolder findAndCacheViews(View v) {
			WaterViewHolder holder = new WaterViewHolder();
			holder.tvCode = (TextView) v.findViewById(R.id.tvCode);
			holder.tvPosition = (TextView) v.findViewById(R.id.tvPosition);
			holder.tvKefoushiyong = (TextView) v.findViewById(R.id.tvKefoushiyong);
			// The tag is where getView finds this holder again when the row is recycled.
			v.setTag(holder);
			return holder;
		}
	}

}
