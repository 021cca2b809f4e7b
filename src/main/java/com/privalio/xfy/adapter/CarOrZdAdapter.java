/*
 * Shows rows for CarOrZd entries, each with a title, a type line, two count labels and a help
 * control. Tapping help loads the saved User from shared preferences. Only when that user's role
 * ids string equals one fixed value does it open OnekeyHelpActivity, passing the row's entry as
 * the "data" extra. Otherwise it shows a short toast. The view holder kept in each row's tag lets
 * recycled rows be rebound without new lookups.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.CarOrZd;
import com.privalio.xfy.entity.User;
import com.privalio.xfy.onekey.OnekeyHelpActivity;
import com.privalio.xfy.utils.SharedPreferenceUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CarOrZdAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<CarOrZd> list;
	/**
	 * Kept for the click handler, which needs it to read preferences, start the activity and show
	 * toasts.
	 */
	private Context context;

	public CarOrZdAdapter(Context context, List<CarOrZd> list) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public CarOrZd getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarOrZdViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.carorzd_list_item, parent,
					false);
			holder = CarOrZdViewHolder.findAndCacheViews(convertView);
		} else
			holder = (CarOrZdViewHolder) convertView.getTag();

		// Final so the click listener below can capture the entry shown by this bind.
		final CarOrZd cz = list.get(position);
		// StringUtils.isEmpty treats null and "" alike. With no org name the type becomes the
		// title and tvCar is left empty. Otherwise the name is the title and the type goes in tvCar.
		if (StringUtils.isEmpty(cz.getOname())) {
			holder.tvCarOrZd.setText(cz.getType());
			holder.tvCar.setText("");
		} else {
			holder.tvCarOrZd.setText(cz.getOname());
			holder.tvCar.setText(cz.getType());
		}
		// Each count is appended after a fixed label and two spaces; for example, a count of 3
		// ends the text with "  3".
		holder.tvWork.setText("出警  " + cz.getCdNum());
		holder.tvWait.setText("未出警  " + cz.getWcNum());
		// A new listener is set on every bind, so a recycled row always acts on the entry it
		// currently shows.
		holder.tvHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user is read on each tap rather than at bind time, so a user saved after the
				// list was drawn is still seen here.
				User user=SharedPreferenceUtils.get(User.class, context, "user", "user");
				try {
					// Both the null check and the equals test must pass. roleIds must match the
					// whole fixed string; merely containing it is not enough.
					if (user.getRoleIds()!=null&&user.getRoleIds().equals("R95zktbCZbHcySTjghnLzn")) {
						Intent intent = new Intent(context,
								OnekeyHelpActivity.class);
						// The entry is sent as an intent extra, so CarOrZd must be a Serializable
						// or Parcelable type for this call to compile.
						intent.putExtra("data", cz);
						context.startActivity(intent);
					}else{
						Toast.makeText(context, "权限不足,无法增援", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any exception from reading the user, checking the role or launching the
					// activity lands here. Its message is shown as a short toast instead of
					// leaving the click handler.
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		return convertView;
	}

	static class CarOrZdViewHolder {
		private TextView tvCarOrZd;
		private TextView tvCar;
		private TextView tvWork;
		private TextView tvWait;
		private TextView tvHelp;

		public static CarOrZdViewHolder findAndCacheViews(View v) {
			CarOrZdViewHolder holder = new CarOrZdViewHolder();
			holder.tvCarOrZd = (TextView) v.findViewById(R.id.tvCarOrZd);
			holder.tvCar = (TextView) v.findViewById(R.id.tvCar);
			holder.tvWork = (TextView) v.findViewById(R.id.tvWork);
			holder.tvWait = (TextView) v.findViewById(R.id.tvWait);
			holder.tvHelp = (TextView) v.findViewById(R.id.tvHelp);
			// The tag is where getView finds this holder again when the row is recycled.
			v.setTag(holder);
			return holder;
		}
	}

}
