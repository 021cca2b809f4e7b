/*
 * Shows a street-level panorama at the longitude and latitude passed in the launching intent. The
 * map SDK and a BMapManager kept on MyApplication are initialised first. Any setup error shows a
 * toast and closes the screen, and the lifecycle callbacks forward pause, resume and destroy to
 * the panorama view.
 */
package com.privalio.xfy;

import android.os.Bundle;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.SDKInitializer;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.app.MyApplication;

/**
 * 全景视图界面
 * 
 */
public class PanoramaActivity extends TitleActivity {

	// 百度全景视图
	private PanoramaView panorama;
	// 全景视图坐标：经度、纬度
	private double longitude, latitude;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化地图SDK
		SDKInitializer.initialize(getApplicationContext());
		// 初始化BMapManager
		initBMapManager();

		setContentView(R.layout.activity_panorama);
		initTitleBarHideSetting(true, R.string.title_activity_panorama);
		try {
			// 全景视图
			panorama = (PanoramaView) findViewById(R.id.panorama);
			// 取得经纬度
			longitude = getIntent().getDoubleExtra("longitude", 0);
			latitude = getIntent().getDoubleExtra("latitude", 0);
			// 设置全景图到该经纬度
			panorama.setPanorama(longitude, latitude);
			// 图片质量
			panorama.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionHigh);
		}

		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "全景图初始化异常",
					Toast.LENGTH_LONG).show();
			this.finish();
		}

	}

	/**
	 * 初始化BMapManager
	 */
	private void initBMapManager() {
		MyApplication app = (MyApplication) this.getApplication();
		// The manager lives on the application object and is created only once, so later openings
		// of this screen reuse it.
		if (app.mBMapManager == null) {

			app.mBMapManager = new BMapManager(app);

		
			app.mBMapManager.init(new MyApplication.MyGeneralListener());

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		panorama.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		panorama.onResume();
	}

	@Override
	protected void onDestroy() {
		panorama.destroy();
		super.onDestroy();
	}


}
