/*
 * List adapter in which each Area row shows the area name on the area's color and, below it, a
 * grid of the area's people built in code on every bind. People are laid out four per horizontal
 * line, each as a fixed-width cell with a check image and the name. A person with a non-empty
 * allotCarsId is drawn in the area's color with the area's checked image, otherwise in grey with
 * the plain image. Tapping a cell reports the row position and the person's index in zdList to the
 * CallBackListener given at construction.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.Area;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AllotArmerAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<Area> list;
    private CallBackListener mBackListener;
    private Context context;

    public AllotArmerAdapter(Context context, List<Area> list, CallBackListener mBackListener) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.mBackListener = mBackListener;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Area getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AreaViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.allot_armer_listitem, parent, false);
            holder = AreaViewHolder.findAndCacheViews(convertView);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }


        Area area = list.get(position);
        holder.tvAreaName.setText(area.getZ_name());
        holder.tvAreaName.setBackgroundColor(area.getColor());

        // 复用的行先清掉上次添加的人员
        holder.llArmers.removeAllViews();
        // Stays null until i is 0, where i % 4 == 0 creates the first line, so layout is always
        // set before a cell is added to it.
        LinearLayout layout = null;
        // A null zdList gives zero iterations, leaving only the area name in the row.
        for (int i = 0; i < (area.getZdList() == null ? 0 : area.getZdList().size()); i++) {

            // 每行放4个人员
            if (i % 4 == 0) {
                // For example 10 people start new lines at i = 0, 4 and 8, giving three lines of
                // 4, 4 and 2 cells.
                layout = new LinearLayout(context);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                layout.setPadding(0, 6, 0, 6);

                holder.llArmers.addView(layout);
                holder.llArmers.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                holder.llArmers.setGravity(Gravity.CENTER_VERTICAL);
            }
            LinearLayout ll = new LinearLayout(context);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            ImageView ivCheck = new ImageView(context);

            // Each cell gets the same width from a dimension resource, rounded to whole pixels, so
            // columns line up across lines.
            ll.setLayoutParams(new LinearLayout.LayoutParams(
                    Math.round(context.getResources().getDimension(R.dimen.onekey_allot_armer_width)),
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));

            TextView textView = new TextView(context);
            textView.setText(area.getZdList().get(i).getO_name());
            // A non-empty allotCarsId marks the person as assigned, which selects the area's color
            // and checked image.
            if (!StringUtils.isEmpty(area.getZdList().get(i).getAllotCarsId())) {
                textView.setTextColor(area.getColor());
                ivCheck.setImageResource(area.getCheckedImage());
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.six3));
                ivCheck.setImageResource(R.drawable.sel_armer_0);
            }
            textView.setTextSize(14);
            // The anonymous listener needs a copy of i that does not change, because i itself
            // keeps advancing in the loop.
            final int finalI = i;
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the area row and finalI the index within that area's zdList, so
                    // the listener can locate the exact person.
                    mBackListener.onClick(position, finalI);
                }
            });
            ll.addView(ivCheck);
            ll.addView(textView);
            layout.addView(ll);
        }

        return convertView;
    }

    static class AreaViewHolder {

        private TextView tvAreaName;
        private LinearLayout llArmers;

        /**
         * Finds the name view and the people container once and stores the holder in the view tag.
         */
        public static AreaViewHolder findAndCacheViews(View view) {
            AreaViewHolder holder = new AreaViewHolder();
            holder.tvAreaName = (TextView) view.findViewById(R.id.tvAreaName);
            holder.llArmers = (LinearLayout) view.findViewById(R.id.llArmers);
            view.setTag(holder);
            return holder;
        }
    }

    public interface CallBackListener {
        /**
         * Receives the area row position and the person's index within that area.
         */
        public void onClick(int position, int index);
    }

}
