/*
 * Offers four plan-level choices and passes the chosen label to YuAnListAcitivity as its search
 * text. One shared click listener maps each button's view id to a fixed label. search then starts
 * the list screen and finishes this one, so Back from the list does not return here.
 */
package com.privalio.xfy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class YuAnTypeActivity extends Activity {
  ImageView back;
  TextView center_titile;
  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // An id without a case does nothing; only the four buttons registered in onCreate use this
      // listener.
      switch (v.getId()) {
        case R.id.yuan_type_zongdui:
          search("总队级");
          break;
        case R.id.yuan_type_zhidui:
          search("支队级");
          break;
        case R.id.yuan_type_zhongdui:
          search("中队级");
          break;
        case R.id.yuan_type_leixing:
          search("支队级-类型");
          break;
      }
    }
  };

  private void search(String search) {
    Intent intent = new Intent();
    intent.putExtra("search", search);
    intent.setClass(YuAnTypeActivity.this, YuAnListAcitivity.class);
    startActivity(intent);
    // Finishing here removes this screen from the back stack once the list screen has been
    // started.
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_yuantype);
    back = (ImageView) this.findViewById(R.id.back);
    center_titile = (TextView) this.findViewById(R.id.center_titile);
    findViewById(R.id.yuan_type_zongdui).setOnClickListener(onClickListener);
    findViewById(R.id.yuan_type_leixing).setOnClickListener(onClickListener);
    findViewById(R.id.yuan_type_zhidui).setOnClickListener(onClickListener);
    findViewById(R.id.yuan_type_zhongdui).setOnClickListener(onClickListener);
    center_titile.setText("消防预案查询");
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
