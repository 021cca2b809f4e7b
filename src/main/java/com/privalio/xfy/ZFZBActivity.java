/*
 * Shows the details of one equipment item, all passed in by the launching intent. The "type" extra
 * picks the station label and picture, and seven other extras fill the text fields. No request is
 * made; the screen only displays these values and closes on back.
 */
package com.privalio.xfy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

//消防站装备
public class ZFZBActivity extends Activity {

    private ImageView back;
    private TextView center_titile;

    /**
     * Each field is filled from the extra named like the field without "tv_". For example,
     * tv_stationq is filled from "stationq".
     */
    private TextView tv_name, tv_application, tv_station, tv_stations, tv_stationq, tv_technical, tv_remark;

    private TextView tv_text;
    private ImageView iv_zf;



    private String type;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xfzb);

        back = (ImageView) findViewById(R.id.back);
        center_titile = (TextView) findViewById(R.id.center_titile);
        iv_zf = (ImageView) findViewById(R.id.iv_zf);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_application = (TextView) findViewById(R.id.tv_application);
        tv_technical = (TextView) findViewById(R.id.tv_technical);
        tv_station = (TextView) findViewById(R.id.tv_station);
        tv_stations = (TextView) findViewById(R.id.tv_stations);
        tv_stationq = (TextView) findViewById(R.id.tv_stationq);


        center_titile.setText("消防装备查询");



        Intent intent = getIntent();
        // This extra is required, since equals is called on it directly.
        type = intent.getStringExtra("type");

        // Codes "1" to "5" pick the same labels and pictures as the station list screen. Other
        // codes keep the layout defaults.
        if (type.equals("1")) {
            tv_text.setText("普通一级消防站");
            iv_zf.setImageResource(R.drawable.iv_yiji);
        } else if (type.equals("2")) {
            tv_text.setText("普通二级消防站");
            iv_zf.setImageResource(R.drawable.iv_erji);
        } else if (type.equals("3")) {
            tv_text.setText("小型消防站");
            iv_zf.setImageResource(R.drawable.iv_xiaoxin);
        } else if (type.equals("4")) {
            tv_text.setText("特勤消防站");
            iv_zf.setImageResource(R.drawable.iv_teqin);
        } else if (type.equals("5")) {
            tv_text.setText("战勤保障消防站");
            iv_zf.setImageResource(R.drawable.iv_zhanqin);
        }

        // A missing extra yields null, which TextView shows as empty text.
        tv_name.setText(intent.getStringExtra("name"));
        tv_application.setText(intent.getStringExtra("application"));
        tv_technical.setText(intent.getStringExtra("technical"));
        tv_station.setText(intent.getStringExtra("station"));
        tv_stations.setText(intent.getStringExtra("stations"));
        tv_stationq.setText(intent.getStringExtra("stationq"));
        tv_remark.setText(intent.getStringExtra("remark"));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZFZBActivity.this.finish();
            }
        });
    }
}
