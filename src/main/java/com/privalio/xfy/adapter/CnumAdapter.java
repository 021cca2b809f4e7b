/*
 * Lists Cnum entries as rows that show a type and a count phrase. Row views are recycled through a
 * holder saved in the view's tag, so each bind only sets text.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.Cnum;

import java.util.List;

public class CnumAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<Cnum> list;

	public CnumAdapter(Context context, List<Cnum> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list=list;
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows.
		return list == null ? 0:list.size();
	}

	@Override
	public Cnum getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CnumViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cnum_listitem, parent,
					false);
			holder = CnumViewHolder.findAndCacheViews(convertView);
		} else
			holder = (CnumViewHolder) convertView.getTag();
		
		Cnum cnum = list.get(position);
		
		holder.tvType.setText(cnum.getType());
		// The number is placed between a fixed prefix and suffix; for example, number 3 gives
		// "出警3辆".
		holder.tvNumber.setText("出警"+cnum.getNumber()+"辆");
		
		return convertView;
	}

	static class CnumViewHolder {
		private TextView tvType;
		private TextView tvNumber;
		
		public static CnumViewHolder findAndCacheViews(View v) {
			CnumViewHolder holder = new CnumViewHolder();
			// The type text goes into the view with id tvCarName, so the cnum_listitem layout must
			// define that id.
			holder.tvType = (TextView) v.findViewById(R.id.tvCarName);
			holder.tvNumber=(TextView) v.findViewById(R.id.tvNumber);
			// The tag is where getView finds this holder again when the row is recycled.
			v.setTag(holder);
			return holder;
		}
	}

}
