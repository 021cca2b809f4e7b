/*
 * Lists UnworkCar entries, one per organization, as the nested rows of an expanded car group. Each
 * row shows the organization name and one line that combines two counts. Views are reused through
 * a holder saved in the row's tag.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.UnworkCar;

import java.util.List;

public class UnworkCarSubAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private Context mContext;
	private List<UnworkCar> list;

	public UnworkCarSubAdapter(Context context, List<UnworkCar> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext=context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so a group whose sub-list is null shows no nested rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public UnworkCar getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CarViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.unwork_car_sub_listitem,
					parent, false);
			holder = CarViewHolder.findAndCacheViews(convertView);
		} else
			holder = (CarViewHolder) convertView.getTag();

		UnworkCar car = list.get(position);
		holder.tvOrgName.setText(car.getOname());
		// The two counts get fixed labels and units and are separated by two tabs; for example,
		// orgdmnm 2 and orwxmnm 1 give "待命2辆\t\t维修1辆".
		holder.tvDmAndWxNum.setText("待命"+car.getOrgdmnm()+"辆\t\t维修"+car.getOrwxmnm()+"辆");
		return convertView;
	}

	static class CarViewHolder {
		private TextView tvOrgName;
		private TextView tvDmAndWxNum;

		public static CarViewHolder findAndCacheViews(View v) {
			CarViewHolder holder = new CarViewHolder();
			holder.tvOrgName = (TextView) v.findViewById(R.id.tvOrgName);
			holder.tvDmAndWxNum = (TextView) v.findViewById(R.id.tvDmAndWxNum);
			// The tag is where getView finds this holder again when the row is recycled.
			v.setTag(holder);
			return holder;
		}
	}

}
