/*
 * Shows one Water handed over by the map screen in a dialog-sized window and offers navigation to
 * it. onCreate reads the Water from the intent, fills the text views, then sets the window width
 * from a dimension resource and dims what is behind. A tap on the navigation row opens a
 * navigation URI for its coordinates, and any other unconsumed touch closes the screen.
 */
package com.privalio.xfy.water;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.Water;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_water_detail)
public class WaterDetailActivity extends Activity {
    @ViewInject(R.id.llNav)
    private LinearLayout llNav;
    @ViewInject(R.id.tvCode)
    private TextView tvCode;
    @ViewInject(R.id.tvPosition)
    private TextView tvPosition;
    @ViewInject(R.id.tvKefoushiyong)
    private TextView tvKefoushiyong;
    @ViewInject(R.id.tvLng)
    private TextView tvLng;
    @ViewInject(R.id.tvLat)
    private TextView tvLat;
    @ViewInject(R.id.tvWushui)
    private TextView tvWushui;
    @ViewInject(R.id.tvMaiya)
    private TextView tvMaiya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        // The caller must put a Water under "data" inside a bundle extra also named "data";
        // without it this throws before any view is filled.
        final Water water = (Water) bundle.getSerializable("data");
        llNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Lat comes before lng; if no app handles the URI, startActivity throws and
                    // the toast shows.
                    Uri navbaidu = Uri.parse("baidumap://map/navi?location=" + water.getLat() + "," + water.getLng());
                    Intent realnaivbaidu = new Intent();
                    realnaivbaidu.setData(navbaidu);
                    startActivity(realnaivbaidu);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "还未安装百度地图，导航失败。", Toast.LENGTH_LONG).show();
                }
            }
        });
        tvCode.setText(water.getCode());
        tvPosition.setText(water.getPosition());
        tvKefoushiyong.setText(water.getKefoushiyong());
        // Concatenating with "" turns the numbers into text for the views.
        tvLng.setText("" + water.getLng());
        tvLat.setText("" + water.getLat());
        tvWushui.setText(water.getModelCode());
        tvMaiya.setText(water.getDepid());


        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // getDimension returns pixels, so rounding gives the window width; the height is left as
        // the window had it.
        int width = Math.round(getResources().getDimension(R.dimen.water_popup_width));
        Math.round(getResources().getDimension(R.dimen.water_popup_height));
        p.width = width;
        p.alpha = 1.0f; // 设置本身透明度
        // 0.6 sets how dark the screen behind looks, on a scale from 0 (none) to 1 (black).
        p.dimAmount = 0.6f; // 设置黑暗度
        getWindow().setAttributes(p); // 设置生效
    }

    /**
     * 触屏监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch no child view consumes finishes the screen without setting a result, so the
        // map screen starts no navigation.
        finish();
        return true;
    }
}
