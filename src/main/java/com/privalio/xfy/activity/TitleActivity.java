/*
 * Base activity that wraps every subclass screen in a shared title bar. onCreate installs the
 * title-bar layout, and the overridden setContentView variants then place the subclass content
 * inside its content frame, so a subclass must call super.onCreate before setContentView or
 * setTitle. The protected helpers switch the back and setting buttons in that bar. It also offers
 * lookups of the app version and manifest meta-data, plus loadBitmap, which downloads an image
 * file over HTTP and shows it in a given ImageView, recording each request handle in cancelList.
 */
package com.privalio.xfy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.xfy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * TitleBar基类，继承自此类的Activity具有title
 */
public class TitleActivity extends Activity {

    /**
     * loadBitmap appends the handle of each request it starts here; the list is protected so
     * subclasses can reach the handles.
     */
    protected List<Callback.Cancelable> cancelList = new ArrayList<Callback.Cancelable>();

    private TextView tvTitleBarTitle;
    private Button btnTitleBarSetting;
    private ImageView btnTitleBarBack;
    private FrameLayout mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews assigns every title-bar field, so the setTitle and setContentView overrides
        // below only work after this call.
        setupViews();
    }

    @Override
    public void setTitle(int titleId) {
        // Writes to the title-bar TextView rather than the window title; tvTitleBarTitle is only
        // set once onCreate has run setupViews.
        tvTitleBarTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitleBarTitle.setText(title);
    }

    private void setupViews() {

        // super is required here: the overridden setContentView would call removeAllViews on
        // mContentLayout, which is still null at this point.
        super.setContentView(R.layout.activity_title);
        tvTitleBarTitle = (TextView) findViewById(R.id.tvTitleBarTitle);
        mContentLayout = (FrameLayout) findViewById(R.id.layout_content);
        btnTitleBarBack = (ImageView) findViewById(R.id.btnTitleBarBack);
        btnTitleBarSetting = (Button) findViewById(R.id.btnTitleBarSetting);
        btnTitleBarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clearing first makes each call replace the previous content instead of stacking views;
        // onContentChanged is then signalled as the platform version does.
        mContentLayout.removeAllViews();
        View.inflate(this, layoutResID, mContentLayout);
        onContentChanged();
    }

    @Override
    public void setContentView(View view) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(view);
        onContentChanged();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(view, params);
        onContentChanged();
    }

    protected void initView(Class viewClass, int rid, Object listener) {
        viewClass.cast(findViewById(rid));
    }

    protected void showBackwardView(boolean enable) {
        if (btnTitleBarBack != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the title keeps its position
            // in the bar.
            btnTitleBarBack.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void showSettingView(boolean enable, int textId,
                                   View.OnClickListener listener) {
        if (btnTitleBarSetting != null) {
            if (enable) {
                btnTitleBarSetting.setVisibility(View.VISIBLE);
                btnTitleBarSetting.setOnClickListener(listener);
                // A textId of 0 means no string resource was given, so the button shows the
                // setting drawable as its background instead of text.
                if (textId != 0)
                    btnTitleBarSetting.setText(textId);
                else
                    btnTitleBarSetting.setBackgroundResource(R.drawable.main_setting);
            } else {
                btnTitleBarSetting.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void hideSetting() {
        // GONE removes the button from layout entirely, unlike showSettingView(false), which only
        // makes it INVISIBLE.
        btnTitleBarSetting.setVisibility(View.GONE);
    }

    protected void initTitleBarHideSetting(boolean showBackward, int titleId) {
        showBackwardView(showBackward);
        setTitle(titleId);
    }

    /**
     * Returns an empty string when the package lookup throws; the exception is only logged.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Reads a fixed meta-data key from the manifest via getMetaByKey.
     */
    public String getBaiduAk() {
        return getMetaByKey("com.baidu.lbsapi.API_KEY");
    }

    public String getMcode() {
        return getMetaByKey("baidu.mcode");
    }

    /**
     * Looks up this package with GET_META_DATA so the manifest meta-data Bundle is filled; a
     * missing key yields null from Bundle.getString, while NameNotFoundException yields an empty
     * string.
     */
    public String getMetaByKey(String key) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null)
                return appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A null or empty fid does nothing. Otherwise fid is used both in the request path and as the
     * fid query parameter, and xUtils downloads the response to a File.
     */
    public void loadBitmap(final ImageView imageView, String fid) {
        if (!StringUtils.isEmpty(fid)) {
            RequestParams params = new RequestParams("http://files.example//img/" + fid + ".htm");
            params.addQueryStringParameter("city", "taiyuan");
            params.addQueryStringParameter("fid", fid);
            Callback.Cancelable cancelable = x.http().get(params, new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    // decodeFile returns null when the file cannot be decoded, in which case
                    // setImageBitmap(null) clears the ImageView.
                    Bitmap bitmap = BitmapFactory.decodeFile(result.getAbsolutePath());
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    cex.printStackTrace();
                }

                @Override
                public void onFinished() {

                }
            });
            // The handle is kept so the pending download can be cancelled later through
            // cancelList.
            cancelList.add(cancelable);
        }
    }

}
