/*
 * List adapter that shows each AlarmReport as a row of formatted times and texts, using a view
 * holder cached in the row tag. One Calendar is reused per row for the created, received, arrival
 * and end timestamps. A timestamp of 0 is treated as absent: received and end times then read 未知,
 * and the arrival text is left blank.
 */
package com.privalio.xfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.AlarmReport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AlarmReportAdapter extends BaseAdapter {

  private final LayoutInflater mInflater;
  private List<AlarmReport> list;
  private Context context;
  /**
   * Shared formatter for all timestamps in a row, for example 2020-01-05 08:30:00.
   */
  private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public AlarmReportAdapter(Context context, List<AlarmReport> list) {
    this.mInflater = LayoutInflater.from(context);
    this.context = context;
    this.list = list;

  }

  @Override
  public int getCount() {
    // A null list shows as an empty list.
    return list == null ? 0 : list.size();
  }

  @Override
  public AlarmReport getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    final ReportViewHolder holder;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.alarm_report_listitem, parent, false);
      holder = ReportViewHolder.findAndCacheViews(convertView);
    } else {
      holder = (ReportViewHolder) convertView.getTag();
    }

    final AlarmReport report = list.get(position);

    // The same Calendar is reset before each timestamp is formatted, so each text shows only its
    // own time.
    Calendar instance = Calendar.getInstance();
    instance.setTimeInMillis(report.getCreated());
    holder.tvCreated.setText(sf.format(instance.getTime()));
    holder.tvGotOname.setText(report.getO_name());

    instance.setTimeInMillis(report.getGetTime());
    // 0 means the time was never recorded; for example getGetTime() == 0 shows 未知 instead of the
    // 1970 epoch date.
    if (report.getGetTime() != 0) {
      holder.tvGotTime.setText(sf.format(instance.getTime()));
    } else {
      holder.tvGotTime.setText("未知");
    }

    holder.tvCarType.setText(report.getType());

    instance.setTimeInMillis(report.getArriveTime());
    if (report.getArriveTime() != 0) {
      // A recorded arrival is shown with the suffix 到达; an unrecorded one clears the text so a
      // recycled row shows no old value.
      holder.tvCarArrivedTime.setText(sf.format(instance.getTime()) + "到达");
    } else {
      holder.tvCarArrivedTime.setText("");
    }

    instance.setTimeInMillis(report.getEndTime());
    if (report.getEndTime() != 0) {
      holder.tvEndTime.setText(sf.format(instance.getTime()));
    } else {
      holder.tvEndTime.setText("未知");
    }
    return convertView;
  }

  static class ReportViewHolder {
    private TextView tvCreated;
    private TextView tvGotOname;
    private TextView tvGotTime;
    private TextView tvCarType;
    private TextView tvCarArrivedTime;
    private TextView tvEndTime;

    /**
     * Finds each child once and stores the holder in the view tag for reuse by getView.
     */
    public static ReportViewHolder findAndCacheViews(View view) {
      ReportViewHolder holder = new ReportViewHolder();
      holder.tvCreated = (TextView) view.findViewById(R.id.tvCreated);
      holder.tvGotOname = (TextView) view.findViewById(R.id.tvGotOname);
      holder.tvGotTime = (TextView) view.findViewById(R.id.tvGotTime);
      holder.tvCarType = (TextView) view.findViewById(R.id.tvCarType);
      holder.tvCarArrivedTime = (TextView) view.findViewById(R.id.tvCarArrivedTime);
      holder.tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
      view.setTag(holder);
      return holder;
    }
  }
}
