/*
 * Lets the user pick a point on a map and hands it back to the calling activity. A location client
 * centres the map on the device position and seeds the coordinates and city. Map taps, picks from
 * the keyword-search list and finished map drags all overwrite the same four fields: longitude,
 * latitude, name and address. Whatever was written last is what the confirm button returns.
 * Keyword search runs after every text edit and refills poiList, which the list adapter shares.
 * The resume, pause and destroy lifecycle calls are forwarded to the MapView.
 */
package com.privalio.xfy.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.PoiAdapter;
import com.privalio.xfy.utils.MapViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_onekey_map)
public class OnekeyMapActivity extends TitleActivity implements View.OnClickListener, BaiduMap.OnMapStatusChangeListener {
	///定位
	public LocationClient mLocationClient = null;
	/**
	 * Registered with mLocationClient in onCreate; each location result recentres the map and
	 * overwrites the picked coordinates and address.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Start at 0.0 until a location result or a user pick writes them.
	 */
	private double longitude, latitude;
	/**
	 * name is set only from a search result and is cleared by map taps; address holds either a
	 * result's address or, after a location result, the city name.
	 */
	private String address, name;
	private PoiAdapter adapter;
	/**
	 * The adapter holds this same list, so results are cleared and added in place, followed by
	 * notifyDataSetChanged, rather than the list being replaced.
	 */
	private List<PoiInfo> poiList = new ArrayList<PoiInfo>();
	/**
	 * Set on the first map touch and cleared nowhere here. Once set, every finished camera move
	 * writes the map centre into the coordinates.
	 */
	private boolean isTouch;
	@ViewInject(R.id.etKeyword)
	private EditText etKeyword;
	@ViewInject(R.id.bmapView)
	private MapView mMapView;
	@ViewInject(R.id.lvResult)
	private ListView lvResult;
	// 普通地图
	private BaiduMap mBaiduMap;
	private PoiSearch mPoiSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map SDK is initialised before inject, because inject inflates the @ContentView
		// layout that contains the MapView.
		SDKInitializer.initialize(getApplicationContext());
		x.view().inject(this);
		setTitle(R.string.title_activity_onekey_map);
		showBackwardView(true);
		// Confirm returns the four fields with result code 8. If no location result or pick has
		// happened yet, the coordinates are still 0.0 and the strings are null.
		showSettingView(true, R.string.confirm, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				intent.putExtra("address", address);
				intent.putExtra("name", name);
				setResult(8, intent);
				finish();

			}
		});
		//  获取地图控件引用
		mBaiduMap = mMapView.getMap();
		///定位
		//声明LocationClient类
		mLocationClient=new LocationClient(this);
		//注册监听函数
		mLocationClient.registerLocationListener(myListener);
		// The helper configures the client's options before start() begins delivering results to
		// myListener.
		MapViewUtils.initLocation(mMapView, mLocationClient);
		//开始定位
		mLocationClient.start();
		// A tap gives only coordinates, so name and address are cleared; otherwise a name from an
		// earlier search would be returned with different coordinates.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				longitude = poi.getPosition().longitude;
				latitude = poi.getPosition().latitude;
				name = null;
				address = null;
				MapViewUtils.updateCenter(mMapView, poi.getPosition().latitude, poi.getPosition().longitude);
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				longitude = latLng.longitude;
				latitude = latLng.latitude;
				name = null;
				address = null;
				MapViewUtils.updateCenter(mMapView, latLng.latitude, latLng.longitude);
			}
		});
		///初始化adapter,设置adapter
		adapter = new PoiAdapter(getApplicationContext(), poiList);
		lvResult.setAdapter(adapter);
		mPoiSearch = PoiSearch.newInstance();
		// Runs after the adapter and mPoiSearch exist, because the listeners it installs use both.
		initListeners();
	}

	private void initListeners() {
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mMapView.getMap().clear();
				try {
					// Setting the keyword fires afterTextChanged, so picking a row also starts a
					// new search for that name and refreshes the list.
					etKeyword.setText(poiList.get(position).name);
					MapViewUtils.updateCenter(mMapView, poiList.get(position).location.latitude, poiList.get(position).location.longitude);
					name = poiList.get(position).name;
					address = poiList.get(position).address;
					longitude = poiList.get(position).location.longitude;
					latitude = poiList.get(position).location.latitude;
					// Each click on the same row flips its detail view between shown and gone.
					if (view.findViewById(R.id.detail).isShown()) {
						view.findViewById(R.id.detail).setVisibility(View.GONE);
					} else {
						view.findViewById(R.id.detail).setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					// Any exception while reading the row, such as a result without a location, is
					// shown in a long toast instead of propagating.
					Toast.makeText(getApplicationContext(), "异常"+e.getMessage(), Toast.LENGTH_LONG).show();

				}

			}
		});
		etKeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A search is made for every non-empty edit; clearing the text empties the result
				// list instead.
				if (s.length() != 0) {
					OnGetPoiSearchResultListener searchResultListener=new OnGetPoiSearchResultListener() {

						@Override
						public void onGetPoiResult(PoiResult result) {
							poiList.clear();
							// no matches give a null list
							if (result.getAllPoi() != null) {
								poiList.addAll(result.getAllPoi());
							}
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onGetPoiIndoorResult(PoiIndoorResult result) {

						}

						@Override
						public void onGetPoiDetailResult(PoiDetailResult result) {

						}
					};

					// This replaces the listener on the single PoiSearch instance, so responses
					// arrive at the newest one; every one does the same refill.
					mPoiSearch.setOnGetPoiSearchResultListener(searchResultListener);
					// The search is limited to one fixed city, with the current text as the
					// keyword.
					PoiCitySearchOption cityoption=new PoiCitySearchOption().city("太原").keyword(s.toString());
					mPoiSearch.searchInCity(cityoption);
				} else {
					poiList.clear();
					adapter.notifyDataSetChanged();
				}

			}
		});
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {
				isTouch = true;

			}
		});
		// This activity receives status changes; only onMapStatusChangeFinish acts on them.
		mBaiduMap.setOnMapStatusChangeListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates and the search object are released before the MapView itself is
		// destroyed and dropped.
		mLocationClient.stop();
		mPoiSearch.destroy();
		mBaiduMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		mMapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			default:
				break;
		}

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		// Before any touch, finished moves, such as recentring on a location result, leave the
		// coordinates alone; after a touch, programmatic moves write the centre too.
		if (isTouch) {
			longitude = status.target.longitude;
			latitude = status.target.latitude;
		}
	}

	@Override
	public void onMapStatusChange(MapStatus status) {


	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {


	}

	/**
	 * Turns each location result into a recentred, zoomed map and a new default pick.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onConnectHotSpotMessage(String message, int type) {


		}
		@Override
		public void onReceiveLocation(BDLocation location) {

			MapViewUtils.updateCenter(mMapView, location.getLatitude(), location.getLongitude());
			// After recentring, the zoom is set to level 15.
			mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build()));
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			// The city name becomes the address; name keeps its previous value.
			address = location.getCity();

		}
	}

}
