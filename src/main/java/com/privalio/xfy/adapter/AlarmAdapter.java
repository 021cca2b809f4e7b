/*
 * List adapter that renders Alarm rows with a view holder cached in each row's tag. The type
 * passed at construction picks one row style for the whole list: 3 shows the alarm's own status, 1
 * shows a fixed in-battle label with the live marker, and 2 hides the status and shows two
 * buttons. In type 2, the help button opens NewAlarmActivity with the alarm's sid, and the end
 * button hands the view and sid to the CallEndListener supplied by the host.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.Alarm;
import com.privalio.xfy.onekey.NewAlarmActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AlarmAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Formats creation times as full Chinese date and time, for example 2020年01月05日  08:30:00.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
    private List<Alarm> list;
    /**
     * Has no setter, so every row, including recycled ones, goes through the same branch in
     * getView; any value other than 1, 2 or 3 sets only name, grade and time.
     */
    private int type;
    private CallEndListener mCallEndListener;
    private Context context;

    public AlarmAdapter(Context context, List<Alarm> list, int type, CallEndListener callEndListener) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.type = type;
        this.mCallEndListener = callEndListener;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Alarm getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AlarmViewHolder holder;
        // Inflate and cache child views only for a new row; recycled rows get their holder back
        // from the tag set in findAndCacheViews.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.alarm_list_item, parent, false);
            holder = AlarmViewHolder.findAndCacheViews(convertView);
        } else {
            holder = (AlarmViewHolder) convertView.getTag();
        }

        final Alarm alarm = list.get(position);

        holder.tvAlarmName.setText(alarm.getCpname());

        Calendar instance = Calendar.getInstance();
        // getCreated is treated as epoch milliseconds.
        instance.setTimeInMillis(alarm.getCreated());

        // A null grade shows the placeholder 无 instead of the text null.
        holder.tvAlarmGrade.setText("火灾等级：" + (alarm.getGrade() == null ? "无" : alarm.getGrade()));
        holder.tvAlarmTime.setText(sf.format(instance.getTime()));

        if (type == 3) {
            holder.tvAlarmStatus.setText(alarm.getStatus());
            holder.ivNowShow.setVisibility(View.GONE);
        } else if (type == 1) {
            holder.tvAlarmStatus.setText("战斗中");
            holder.ivNowShow.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            holder.btnHelp.setVisibility(View.VISIBLE);
            holder.btnEnd.setVisibility(View.VISIBLE);
            holder.ivNowShow.setVisibility(View.GONE);
            holder.tvAlarmStatus.setVisibility(View.GONE);
            // Listeners are reassigned on every bind so a recycled row's buttons capture this
            // row's alarm, not the one it showed before.
            holder.btnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, NewAlarmActivity.class);
                    intent.putExtra("id", alarm.getSid());
                    context.startActivity(intent);
                }
            });
            holder.btnEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener decides what ending means; the adapter only forwards the
                    // clicked view and the alarm's sid.
                    mCallEndListener.onEnd(v, alarm.getSid());
                }
            });
        }
        return convertView;
    }

    static class AlarmViewHolder {
        private Button btnHelp, btnEnd;
        private TextView tvAlarmName;
        private TextView tvAlarmGrade;
        private TextView tvAlarmTime;
        private TextView tvAlarmStatus;
        private ImageView ivNowShow;

        /**
         * Looks up each child once and stores the holder as the view's tag, which is where getView
         * reads it back on reuse.
         */
        public static AlarmViewHolder findAndCacheViews(View view) {
            AlarmViewHolder holder = new AlarmViewHolder();
            holder.tvAlarmName = (TextView) view.findViewById(R.id.tvAlarmName);
            holder.tvAlarmGrade = (TextView) view.findViewById(R.id.tvAlarmGrade);
            holder.tvAlarmTime = (TextView) view.findViewById(R.id.tvAlarmTime);
            holder.tvAlarmStatus = (TextView) view.findViewById(R.id.tvAlarmStatus);
            holder.ivNowShow = (ImageView) view.findViewById(R.id.ivNowShow);
            holder.btnHelp = (Button) view.findViewById(R.id.btnHelp);
            holder.btnEnd = (Button) view.findViewById(R.id.btnEnd);

            view.setTag(holder);
            return holder;
        }
    }

    /**
     * Callback for the type-2 end button, passing the clicked view and the alarm's sid.
     */
    public interface CallEndListener {
        public void onEnd(View v, String sid);
    }
}
