/*
 * Shows a key unit's name and its longitude and latitude, read from the Importent passed as extra
 * "data".
 */
package com.privalio.xfy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.privalio.xfy.entity.Importent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 重点单位（对话框）：名称与位置
 */
@ContentView(R.layout.activity_import_dialog)
public class ImportDialogActivity extends Activity {
    @ViewInject(R.id.tvName)
    private TextView tvName;
    @ViewInject(R.id.tvLatLng)
    private TextView tvLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate and before the text views are used; it sets the layout
        // named in @ContentView and fills both injected fields.
        x.view().inject(this);
        // The extra must be an Importent; if it is missing, imp is null and the next line throws.
        Importent imp = (Importent) getIntent().getSerializableExtra("data");
        tvName.setText(imp.getName());
        tvLatLng.setText("经度：" + imp.getLng() + "    纬度：" + imp.getLat());
    }
}
