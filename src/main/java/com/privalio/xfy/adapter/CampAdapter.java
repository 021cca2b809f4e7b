/*
 * List adapter that shows one CampRegionModel name per row, inflating item_camp_monitor only for
 * new rows and reusing the holder kept in the row's tag for recycled ones.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.camp.CampRegionModel;

import java.util.List;

public class CampAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<CampRegionModel> list;

    public CampAdapter(Context context, List<CampRegionModel> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public CampRegionModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the name TextView is cached; it is the single field getView updates.
        final CarViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_camp_monitor, parent, false);
            holder = CarViewHolder.findAndCacheViews(convertView);
        } else {
            holder = (CarViewHolder) convertView.getTag();
        }

        CampRegionModel campModel = list.get(position);
        holder.tv_cpname.setText(campModel.getName());
        return convertView;
    }

    static class CarViewHolder {

        TextView tv_cpname;

        /**
         * Finds the name view once and stores the holder as the view's tag, which getView reads
         * back for recycled rows.
         */
        public static CarViewHolder findAndCacheViews(View view) {
            CarViewHolder carViewHolder = new CarViewHolder();
            carViewHolder.tv_cpname = (TextView) view.findViewById(R.id.tv_cpname);
            view.setTag(carViewHolder);
            return carViewHolder;
        }
    }
}
