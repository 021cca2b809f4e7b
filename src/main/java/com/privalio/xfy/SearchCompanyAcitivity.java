/*
 * Search screen for key units: a non-blank keyword, with surrounding spaces trimmed, is passed to
 * CopListByCoditionActivity under the extra "search". dispatchTouchEvent also hides the soft
 * keyboard whenever a press lands outside the focused EditText, using isShouldHideInput to compare
 * the press position with the field's bounds.
 */
package com.privalio.xfy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class SearchCompanyAcitivity extends Activity {
    private ImageView back;
    private TextView center_titile;
    private Button sousuo;
    private EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acitivity_search_company);
        back = findViewById(R.id.back);
        center_titile = findViewById(R.id.center_titile);
        editText = findViewById(R.id.editText);
        sousuo = findViewById(R.id.sousuo);
        center_titile.setText("重点单位信息查询");
        // Gives the input focus, so getCurrentFocus in dispatchTouchEvent returns this field.
        editText.requestFocus();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sousuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes input made only of spaces count as empty, so it triggers the
                // toast instead of a search.
                if(TextUtils.isEmpty(editText.getText().toString().trim())){
                    Toast.makeText(getApplicationContext(),"请输出搜索内容",Toast.LENGTH_SHORT).show();
                }else{
                    String search=editText.getText().toString().trim();
                    Intent intent = new Intent();
                    intent.putExtra("search",search);
                    intent.setClass(SearchCompanyAcitivity.this,CopListByCoditionActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Only ACTION_DOWN triggers the keyboard check, so the keyboard is hidden at most once per
     * gesture. Moves and releases go straight to the window.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  //把操作放在用户点击的时候
            View v = getCurrentFocus();      //得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
            if (isShouldHideInput(v, ev)) { //判断用户点击的是否是输入框以外的区域
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);   //获取输入框管理器对象
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);   //收起键盘
                }
            }
            // After the keyboard is hidden the press still goes through normal dispatch, so the
            // touched view still responds.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Reached only for non-down events the window did not consume. They go to the activity's
        // own onTouchEvent.
        return onTouchEvent(ev);
    }


    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     *
     * @param v
     * @param event
     * @return    是否隐藏
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {  //判断得到的焦点控件是否包含EditText
            // Filled with the field's top-left corner in window coordinates, the same space the
            // activity-level event coordinates use.
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            @SuppressLint({"NewApi", "LocalSuppress"}) int left = location[0],   //得到输入框在窗口中上下左右的位置
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are strict. For a field at left 20, top 100, 300 wide and 50 high, right
            // is 320 and bottom is 150. A tap at (200, 130) keeps the keyboard open, while taps at
            // (200, 400) or exactly at x 20 hide it.
            boolean isInEt = event.getX() > left && event.getX() < right   //判断用户点击位置是否在EditText以内
                    && event.getY() > top && event.getY() < bottom;
            return !isInEt;     //根据用户点击位置判断是否隐藏键盘
        }
        // With no focused view, or a focused view that is not an EditText, the keyboard is never
        // hidden.
        return false;
    }

}
