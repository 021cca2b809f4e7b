/*
 * Configures a Baidu location client and draws on a Baidu MapView: initLocation only applies an
 * options object to the client, updateCenter moves the map's target, and addMarker and drawCircle
 * add overlays to the map. Nothing is stored between calls, so each method acts only on the
 * objects passed in, and overlays pile up on the map with each call.
 */
package com.privalio.xfy.utils;

import android.os.Bundle;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

public class MapViewUtils {

	/**
	 * 初始化定位
	 */
	public static void initLocation(MapView mv, LocationClient mLocClient) {
		Log.i("initLocation", "初始化定位");
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		// In the Baidu location SDK a span of 0 asks for a single fix rather than repeated
		// updates.
		option.setScanSpan(0);// 设置发起定位请求的间隔时间
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);// 可选，设置是否当GPS有效时按照1S1次频率输出GPS结果，默认false
		option.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
		option.setIsNeedLocationPoiList(true);// 可选，设置是否需要周边poi的详细信息
		option.setIgnoreKillProcess(false);// 可选，设置是否当杀死进程的时候停止locationserver服务
		option.SetIgnoreCacheException(false);// 可选，设置是否收集crash信息
		option.setEnableSimulateGps(false);// 可选，设置是否打开gps模拟
		// Options take effect only once set on the client here; building the option object alone
		// changes nothing.
		mLocClient.setLocOption(option);
	}

	/**
	 * 更新地图中心点，经纬度任一为0时不更新
	 */
	public static void updateCenter(MapView mv, double latitude, double longitude) {
		// Zero is treated as "no position", so a real point on the equator or prime meridian is
		// skipped too; for example (0, 116.4) leaves the map where it was.
		if (latitude == 0 || longitude == 0) {
			return;
		}
		LatLng latlng = new LatLng(latitude, longitude);
		MapStatusUpdate msu = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(latlng).build());
		// mv must already hold a map, since getMap is used without a null check.
		mv.getMap().setMapStatus(msu);
	}

	/**
	 * 添加Marker
	 */
	public static void addMarker(MapView mv, LatLng ll, int iconId, String title, Bundle bundle) {
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(iconId);
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions option = new MarkerOptions().position(ll).icon(bitmap).draggable(false).title(title).extraInfo(bundle);
		// 在地图上添加Marker，并显示
		mv.getMap().addOverlay(option);
	}

	/**
	 * 画圆形范围
	 */
	public static void drawCircle(MapView mv, LatLng latLng,int r) {
		//传入中心点坐标、半径、边框宽度和边框颜色、填充颜色
		CircleOptions initcircle = new CircleOptions()
			.center(latLng)  
		.radius(r)  
		.stroke(new Stroke(5, 0))  
		.fillColor(0xAAFFFF00);  
		//在地图上显示圆形覆盖物
		mv.getMap().addOverlay(initcircle);
	}
}
