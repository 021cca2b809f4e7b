/*
 * List adapter that shows each Armer with name, assigned car and received time, using a view
 * holder cached in the row tag. The isHistory flag picks between two layouts: history rows show
 * the arrival text and hide the car block, while live rows hide the arrival text and show the car
 * block. The allot label reads 车辆未出警 in the six9 color when the car name is empty, and 出警车辆 in the
 * ffab39 color otherwise.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.Armer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ArmerAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<Armer> list;
    /**
     * Fixed at construction, so all rows use the same branch and recycled rows never mix the two
     * layouts.
     */
    private boolean isHistory;
    private Context context;

    public ArmerAdapter(Context context, List<Armer> list, boolean isHistory) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.isHistory = isHistory;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Armer getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ArmerViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.armer_listitem, parent, false);
            holder = ArmerViewHolder.findAndCacheViews(convertView);
        } else {
            holder = (ArmerViewHolder) convertView.getTag();
        }

        Armer armer = list.get(position);
        holder.tvArmerName.setText(armer.getO_name());
        holder.tvAllotCars.setText(armer.getAllotCarsName());
        // Set in both modes; the live branch leaves tvGotTime's visibility as inflated.
        holder.tvGotTime.setText(armer.getGotTime());
        if (isHistory) {
            holder.tvGotTime.setVisibility(View.VISIBLE);
            holder.tvArrived.setVisibility(View.VISIBLE);
            holder.llAllotCar.setVisibility(View.GONE);
            holder.tvArrived.setText(armer.getArrived());
        } else {
            holder.tvArrived.setVisibility(View.GONE);
            holder.llAllotCar.setVisibility(View.VISIBLE);
        }
        // isEmpty treats both null and "" as no car assigned.
        if (StringUtils.isEmpty(armer.getAllotCarsName())) {
            holder.tvIsAllot.setText("车辆未出警");
            holder.tvIsAllot.setTextColor(context.getResources().getColor(R.color.six9));
        } else {
            holder.tvIsAllot.setText("出警车辆");
            holder.tvIsAllot.setTextColor(context.getResources().getColor(R.color.ffab39));
        }

        return convertView;
    }

    static class ArmerViewHolder {
        private TextView tvArmerName;
        private TextView tvAllotCars;
        private LinearLayout llAllotCar;
        private TextView tvIsAllot;
        private TextView tvGotTime;
        private TextView tvArrived;

        /**
         * Finds each child once and stores the holder in the view tag for reuse by getView.
         */
        public static ArmerViewHolder findAndCacheViews(View view) {
            ArmerViewHolder holder = new ArmerViewHolder();
            holder.tvArmerName = (TextView) view.findViewById(R.id.tvArmerName);
            holder.tvAllotCars = (TextView) view.findViewById(R.id.tvAllotCars);
            holder.tvIsAllot = (TextView) view.findViewById(R.id.tvIsAllot);
            holder.tvGotTime = (TextView) view.findViewById(R.id.tvGotTime);
            holder.tvArrived = (TextView) view.findViewById(R.id.tvArrived);
            holder.llAllotCar = (LinearLayout) view.findViewById(R.id.llAllotCar);

            view.setTag(holder);
            return holder;
        }
    }
}
