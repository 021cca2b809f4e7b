/*
 * Shows groups of cars. Each row holds a type, a total count and a nested non-scrolling list of
 * per-organization entries that can be expanded or collapsed. The expanded state lives on each
 * UnworkGroupCar as its showSub flag rather than in the row, so recycled rows restore the right
 * state. Each bind gives the nested list a new UnworkCarSubAdapter over the group's own sub-list,
 * then applies the stored flag to the list's visibility and the arrow icon.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.UnworkGroupCar;
import com.privalio.xfy.view.NoScrollListView;

import java.util.List;

public class UnworkCarAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private Context mContext;
	private List<UnworkGroupCar> list;

	public UnworkCarAdapter(Context context, List<UnworkGroupCar> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext=context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public UnworkGroupCar getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the click listener can reach this same holder's views.
		final CarGroupHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.unwork_car_listitem,
					parent, false);
			holder = CarGroupHolder.findAndCacheViews(convertView);
		} else
			holder = (CarGroupHolder) convertView.getTag();

		UnworkGroupCar car = list.get(position);
		holder.tvCarName.setText(car.getType());
		// The total is placed between a fixed prefix and suffix; for example, num 5 gives "共5辆".
		holder.tvNum.setText("共"+car.getNum()+"辆");
		// The listener is replaced on every bind and captures this bind's position and holder, so
		// a recycled row toggles its current group.
		holder.ivDropdownOrUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap flips the nested list to the opposite state and records the new state on
				// the item. The next bind of this group then shows the same state.
				if (holder.noScroll.isShown()) {
					holder.noScroll.setVisibility(View.GONE);
					holder.ivDropdownOrUp.setImageResource(R.drawable.onekey_dropdown);
					list.get(position).setShowSub(false);
				} else {
					holder.noScroll.setVisibility(View.VISIBLE);
					holder.ivDropdownOrUp.setImageResource(R.drawable.onekey_dropup);
					list.get(position).setShowSub(true);
				}
			}
		});
		// The adapter is set before the visibility step, so the nested list already holds this
		// group's entries when it is shown.
		holder.noScroll.setAdapter(new UnworkCarSubAdapter(mContext,car.getList()));
		// Restores the state from the item. This is needed because a recycled row may still show
		// another group's expanded state.
		if (list.get(position).isShowSub()) {
            holder.noScroll.setVisibility(View.VISIBLE);
            holder.ivDropdownOrUp.setImageResource(R.drawable.onekey_dropup);
        } else {
            holder.noScroll.setVisibility(View.GONE);
            holder.ivDropdownOrUp.setImageResource(R.drawable.onekey_dropdown);  
        }
		return convertView;
	}

	static class CarGroupHolder {
		private TextView tvCarName;
		private TextView tvNum;
		private ImageView ivDropdownOrUp;
		private NoScrollListView noScroll;

		public static CarGroupHolder findAndCacheViews(View v) {
			CarGroupHolder holder = new CarGroupHolder();
			holder.tvCarName = (TextView) v.findViewById(R.id.tvCarName);
			holder.tvNum = (TextView) v.findViewById(R.id.tvNum);
			holder.ivDropdownOrUp = (ImageView) v
					.findViewById(R.id.ivDropdownOrUp);
			// The tag is set right after, so getView can fetch these cached views, including the
			// nested list, for recycled rows.
			holder.noScroll = (NoScrollListView) v.findViewById(R.id.noScrollListView1);
			v.setTag(holder);
			return holder;
		}
	}

}
