/*
 * Lists CarDong records as rows with a name, a place and a creation time shown as text. Each row's
 * views are cached in a holder kept in the row's tag, so recycled rows skip the view lookups. The
 * creation value is read as epoch milliseconds and rendered by one formatter owned by the adapter.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.CarDong;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CarDongAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<CarDong> list;
	/**
	 * One formatter is reused for every row. The pattern gives a four-digit year, two-digit month
	 * and day, and a 24-hour time, in the device's default time zone.
	 */
	private SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public CarDongAdapter(Context context, List<CarDong> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public CarDong getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.car_dong_list_item, parent, false);
			holder = CarViewHolder.findAndCacheViews(convertView);
		} else
			holder = (CarViewHolder) convertView.getTag();

		// A new Calendar is made for each row and set from getCreated, taken as milliseconds since
		// the epoch, before it is formatted.
		Calendar c=Calendar.getInstance();
		CarDong cd = list.get(position);
		c.setTimeInMillis(cd.getCreated());
		holder.tvName.setText(cd.getCpname());
		holder.tvPlace.setText(cd.getPlace());
		holder.tvTime.setText(sf.format(c.getTime()));
		return convertView;
	}

	static class CarViewHolder {
		private TextView tvName;
		private TextView tvPlace;
		private TextView tvTime;

		public static CarViewHolder findAndCacheViews(View v) {
			CarViewHolder holder = new CarViewHolder();
			holder.tvName = (TextView) v.findViewById(R.id.tvName);
			holder.tvPlace = (TextView) v.findViewById(R.id.tvPlace);
			holder.tvTime = (TextView) v.findViewById(R.id.tvTime);
			// The tag is where getView finds this holder again when the row is recycled.
			v.setTag(holder);
			return holder;
		}
	}

}
