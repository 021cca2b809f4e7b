/*
 * Binds a list of Car items to checkbox rows that show each car's type and let the user toggle its
 * selected flag. Rows are recycled through a view holder stored in the row's tag. On every bind
 * the adapter sets the check state from the item and then attaches a fresh listener that writes
 * back into the same list. The adapter keeps the caller's list reference, so the caller reads the
 * user's choices from the Car objects themselves.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.Car;

import java.util.List;

public class CarAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so edits made here are visible to the caller. A null list is
	 * shown as zero rows.
	 */
	private List<Car> list;

	

	public CarAdapter(Context context, List<Car> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Car getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CarViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.allot_car_listitem, parent, false);
			holder = CarViewHolder.findAndCacheViews(convertView);
		} else
			holder = (CarViewHolder) convertView.getTag();

		Car car = list.get(position);
		holder.tvCarName.setText(car.getType());
        // Detach the recycled row's old listener so setChecked doesn't update the previous item
        holder.chkCarselected.setOnCheckedChangeListener(null);
        holder.chkCarselected.setChecked(car.isSelected());
        // The new listener captures this bind's position. Because the listener is replaced on
        // every bind, a recycled row never writes to the item it showed before.
        holder.chkCarselected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
				list.get(position).setSelected(isChecked);
			}
		});
	
		return convertView;
	}

	static class CarViewHolder {
		private TextView tvCarName;
		private CheckBox chkCarselected;
		public static CarViewHolder findAndCacheViews(View v) {
			CarViewHolder holder=new CarViewHolder();
			holder.tvCarName=(TextView) v.findViewById(R.id.tvCarName);		
			holder.chkCarselected=(CheckBox) v.findViewById(R.id.chkCarselected);
			// Storing the holder in the tag is what lets getView fetch it again for a recycled
			// row. Without it, the getTag cast in getView would give null.
			v.setTag(holder);
			return holder;
		}
	}
	

}
