/*
 * Lists Yuan entries as rows with a name, an address, a responsible person and a telephone number.
 * Views are cached in a holder stored in each row's tag and reused for recycled rows.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.Yuan;

import java.util.List;

public class YuanAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * This is the caller's list, not a copy. A null list is shown as zero rows.
	 */
	private List<Yuan> list;

	public YuanAdapter(Context context, List<Yuan> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Yuan getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YuanViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.yuan_listitem, parent,
					false);
			holder = YuanViewHolder.findAndCacheViews(convertView);
		} else
			holder = (YuanViewHolder) convertView.getTag();

		Yuan yuan = list.get(position);
		// Falls back to cname only when name is null; an empty name is kept and shows blank. For
		// example, a null name with cname "A" shows "A".
		holder.tvName.setText(yuan.getName()==null?yuan.getCname():yuan.getName());
		holder.tvAddr.setText(yuan.getPlace());
		holder.tvLiable.setText(yuan.getPeople());
		holder.tvTelephone.setText(yuan.getTel());
		return convertView;
	}

	static class YuanViewHolder {
		private TextView tvName;
		private TextView tvAddr;
		private TextView tvLiable;
		private TextView tvTelephone;

		public static YuanViewHolder findAndCacheViews(View v) {
			YuanViewHolder holder = new YuanViewHolder();
			holder.tvName = (TextView) v.findViewById(R.id.tvName);
			holder.tvAddr = (TextView) v.findViewById(R.id.tvAddr);
			holder.tvLiable = (TextView) v.findViewById(R.id.tvLiable);
			holder.tvTelephone = (TextView) v.findViewById(R.id.tvTelephone);
			// The tag is where getView finds this holder again when the row is recycled.
			v.setTag(holder);
			return holder;
		}
	}

}
