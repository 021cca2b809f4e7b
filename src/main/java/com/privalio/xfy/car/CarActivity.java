/*
 * Shows fire vehicles on a Baidu map in three groups: dispatched, on standby and under repair. The
 * view shows their counts and opens a detail page when a marker is tapped. onCreate starts a
 * repeating main-thread task that calls fillData, and starts location updates that recentre the
 * map. fillData clears the lists and overlays, then requests the groups with the stored uid and
 * token. On code 200 it parses each array with Gson into its list and adds a marker and a text
 * label for every car with coordinates. Each marker carries a type (1, 2 or 3) and its index in
 * the list, which onMarkerClick uses to find the car.
 */
package com.privalio.xfy.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Car;
import com.privalio.xfy.entity.User;
import com.privalio.xfy.utils.MapViewUtils;
import com.privalio.xfy.utils.SharedPreferenceUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is inflated by the xUtils inject call in onCreate, which also fills every ViewInject
 * field.
 */
@ContentView(R.layout.activity_car)
public class CarActivity extends TitleActivity implements BaiduMap.OnMarkerClickListener {

    @ViewInject(R.id.bmapView)
    private MapView mMapView;

    /**
     * Created in onCreate and stopped in onDestroy; it feeds position fixes to myListener.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    @ViewInject(R.id.tvWorkCar)
    private TextView tvWorkCar;
    @ViewInject(R.id.tvWaitCar)
    private TextView tvWaitCar;
    @ViewInject(R.id.tvFixCar)
    private TextView tvFixCar;

    /**
     * Refilled on every refresh, one list per JSON array. A marker's "index" extra points into the
     * list selected by its "type" extra, so list order must match array order.
     */
    private List<Car> carDongList = new ArrayList<>();
    private List<Car> carDMList = new ArrayList<>();
    private List<Car> carWXList = new ArrayList<>();

    /**
     * Static, so these belong to the class rather than one page; the per-instance isStartTask
     * keeps startTask and cancelTask from posting or removing twice.
     */
    private static Handler workCarHandler; // 执行定位的handler
    private static Runnable workCarRunnable;
    private boolean isStartTask = false;

    /***
     * 初始化页面参数
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before inject inflates the layout holding the MapView.
        SDKInitializer.initialize(getApplicationContext());
        x.view().inject(this);
        initTitleBarHideSetting(true, R.string.title_activity_car);
        // Marker taps go to onMarkerClick.
        mMapView.getMap().setOnMarkerClickListener(this);

        // The first fillData runs on the next main-thread loop, after onCreate has finished
        // setting up the map.
        startTask();

        /***
         * Init location
         */
        mLocationClient = new LocationClient(this);
        // The listener is registered before start so it receives fixes from the first one.
        mLocationClient.registerLocationListener(myListener);
        MapViewUtils.initLocation(mMapView, mLocationClient);
        mLocationClient.start();

        mMapView.showZoomControls(false);
        BaiduMap mBaiduMap = mMapView.getMap();
        // Zoom level 15 is applied once at start-up.
        MapStatus mMapStatus = new MapStatus.Builder().zoom(15).build();
        // 设置放大比例
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }

    /**
     * Runs fillData at once, then re-posts itself every 20,000,000 ms (about 5 hours 33 minutes)
     * until cancelTask removes it. The runnable re-posts through the static field, so the object
     * that cancelTask removes is the same one that was queued.
     */
    private void startTask() {
        if (!isStartTask) {
            workCarHandler = new Handler();
            workCarRunnable = new Runnable() {
                @Override
                public void run() {
                    fillData();
                    workCarHandler.postDelayed(workCarRunnable, 20000000);
                }
            };
            workCarHandler.post(workCarRunnable);
            isStartTask = true;
        }
    }

    // 取消定时服务
    private void cancelTask() {
        // The guard makes a second call, such as onBackPressed followed by onDestroy, do nothing.
        if (isStartTask) {
            workCarHandler.removeCallbacks(workCarRunnable);
            isStartTask = false;
        }
    }

    /**
     * Clears the lists and every overlay first, so the previous markers disappear even when no
     * user is stored or the request fails. The request is asynchronous; the lists, overlays and
     * counts are refilled only in onSuccess.
     */
    public void fillData() {
        carDongList.clear();
        carDMList.clear();
        carWXList.clear();

        mMapView.getMap().clear();

        // 网络-异步处理
        User u = SharedPreferenceUtils.get(User.class, getApplicationContext(), "user", "user");
        // Without a stored user no request is sent and the map stays empty.
        if (u == null) {
            Toast.makeText(getApplicationContext(), "没有权限", Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams params = new RequestParams("https://service.example/api/myNew2/getCarFen.htm");
        params.addQueryStringParameter("city", "taiyuan");
        params.addQueryStringParameter("uid", u.getUid());
        // Value in milliseconds: 10,000,000 ms is about 2 hours 47 minutes.
        params.setConnectTimeout(10000000);
        params.addHeader("token", SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account").getToken());
        try {
            Callback.Cancelable cancelable = x.http().get(params, new Callback.CommonCallback<JSONObject>() {

                @Override
                public void onCancelled(CancelledException cex) {
                    cex.printStackTrace();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(JSONObject result) {
                    System.out.println("车辆定位：" + result);
                    try {
                        // All three arrays are parsed the same way; only the "type" extra (1
                        // dispatched, 2 standby, 3 repair) and the pair of icons differ.
                        if(result.getInt("code") == 200){
                            JSONArray datadongArray = result.getJSONObject("data").getJSONArray("carDongList");
                            JSONArray dataDMArray = result.getJSONObject("data").getJSONArray("carDMList");
                            JSONArray dataWXArray = result.getJSONObject("data").getJSONArray("carWXList");
                            for (int i = 0; i < datadongArray.length(); i++) {
                                // Each car is added to the list before the coordinate check, so a
                                // car without lat or lng still takes a slot and i stays equal to
                                // its list index.
                                Car car = new Gson().fromJson(datadongArray.getString(i), Car.class);
                                carDongList.add(car);
                                if (car.getLng() != null && car.getLat() != null) {
                                    LatLng point = new LatLng(car.getLat(), car.getLng());
                                    BitmapDescriptor bitmap = null;
                                    // Flag "1" selects the alternate icon; null or any other value
                                    // selects the default one.
                                    if (car.getFlag() != null && car.getFlag().equals("1")) {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.iv_chujing_monitor);
                                    } else {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.iv_cj);
                                    }
                                    // The same Bundle goes on both the marker and its label, so
                                    // both carry this type and list index.
                                    Bundle mBundle = new Bundle();
                                    mBundle.putInt("type", 1);
                                    mBundle.putInt("index", i);
                                    OverlayOptions option = new MarkerOptions()
                                            .position(point)
                                            .icon(bitmap)
                                            .draggable(false).extraInfo(mBundle);
                                    mMapView.getMap().addOverlay(option);
                                    // A null or empty cmptCode falls back to the label 中队车辆.
                                    String drawText = car.getCmptCode();
                                    if (drawText == null) {
                                        drawText = "中队车辆";
                                    } else if (drawText.equals("")) {
                                        drawText = "中队车辆";
                                    }
                                    // Colours are ARGB: the background is yellow at alpha 0x66
                                    // (102 of 255, about 40 percent opaque), and the text colour
                                    // has full alpha 0xFF. Font size is 38.
                                    OverlayOptions textOption = new TextOptions()
                                            .zIndex(0).bgColor(0x66FFFF00)
                                            .fontSize(38).fontColor(0xFFFF3D33)
                                            .text(drawText).rotate(0)
                                            .position(point).extraInfo(mBundle);
                                    mMapView.getMap().addOverlay(textOption);
                                }
                            }
                            // Standby group: the same steps with type 2.
                            for (int i = 0; i < dataDMArray.length(); i++) {
                                Car car = new Gson().fromJson(dataDMArray.getString(i), Car.class);
                                carDMList.add(car);
                                if (car.getLng() != null && car.getLat() != null) {
                                    LatLng point = new LatLng(car.getLat(), car.getLng());
                                    BitmapDescriptor bitmap = null;
                                    if (car.getFlag() != null && car.getFlag().equals("1")) {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.iv_daiming_monitor);
                                    } else {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.iv_dm);
                                    }
                                    Bundle mBundle = new Bundle();
                                    mBundle.putInt("type", 2);
                                    mBundle.putInt("index", i);
                                    OverlayOptions option = new MarkerOptions()
                                            .position(point)
                                            .icon(bitmap)
                                            .draggable(false).extraInfo(mBundle);
                                    mMapView.getMap().addOverlay(option);
                                    String drawText = car.getCmptCode();
                                    if (drawText == null) {
                                        drawText = "中队车辆";
                                    } else if (drawText.equals("")) {
                                        drawText = "中队车辆";
                                    }
                                    OverlayOptions textOption = new TextOptions()
                                            .zIndex(0).bgColor(0x66FFFF00)
                                            .fontSize(38).fontColor(0xFFFF3D33)
                                            .text(drawText).rotate(0)
                                            .position(point).extraInfo(mBundle);
                                    mMapView.getMap().addOverlay(textOption);
                                }
                            }
                            // Repair group: the same steps with type 3.
                            for (int i = 0; i < dataWXArray.length(); i++) {
                                Car car = new Gson().fromJson(dataWXArray.getString(i), Car.class);
                                carWXList.add(car);
                                if (car.getLng() != null && car.getLat() != null) {
                                    LatLng point = new LatLng(car.getLat(), car.getLng());
                                    BitmapDescriptor bitmap = null;
                                    if (car.getFlag() != null && car.getFlag().equals("1")) {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.iv_weixiu_monitor);
                                    } else {
                                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.iv_wx);
                                    }
                                    Bundle mBundle = new Bundle();
                                    mBundle.putInt("type", 3);
                                    mBundle.putInt("index", i);
                                    OverlayOptions option = new MarkerOptions()
                                            .position(point)
                                            .icon(bitmap)
                                            .draggable(false).extraInfo(mBundle);
                                    mMapView.getMap().addOverlay(option);
                                    String drawText = car.getCmptCode();
                                    if (drawText == null) {
                                        drawText = "中队车辆";
                                    } else if (drawText.equals("")) {
                                        drawText = "中队车辆";
                                    }
                                    OverlayOptions textOption = new TextOptions()
                                            .zIndex(0).bgColor(0x66FFFF00)
                                            .fontSize(38).fontColor(0xFFFF3D33)
                                            .text(drawText).rotate(0)
                                            .position(point).extraInfo(mBundle);
                                    mMapView.getMap().addOverlay(textOption);
                                }
                            }
                            // Counts come from the lists, not the markers, so cars without
                            // coordinates are included.
                            tvWorkCar.setText("出警中（" + carDongList.size() + "）");
                            tvWaitCar.setText("待命中（" + carDMList.size() + "）");
                            tvFixCar.setText("维修中（" + carWXList.size() + "）");
                        } else if(result.getInt("code") == 300) {
                            // Code 300 shows a toast about insufficient permission and then closes
                            // the page.
                            Toast.makeText(getApplicationContext(), "权限不足，查询失败", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if(result.getInt("code") == 400404) {
                            Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
                        } else if(result.getInt("code") == 600) {
                            // Code 600 goes to LoginActivity. NEW_TASK together with CLEAR_TASK
                            // removes every activity in the task, so back does not return here.
                            // Any code not listed is ignored, and the count labels keep their old
                            // text.
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        // A missing field or bad car JSON stops the rest of the parse, and markers
                        // already added stay on the map.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Kept so onDestroy can cancel the request if it is still running.
            cancelList.add(cancelable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the map view, stops location updates, cancels every pending request and removes
        // the refresh task, so later responses and refreshes do not redraw a destroyed map.
        super.onDestroy();
        mMapView.onDestroy();
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        for (int i = 0; i < cancelList.size(); i++) {
            cancelList.get(i).cancel();
        }
        cancelTask();
    }

    @Override
    public void onBackPressed() {
        // Removes the refresh task when the page is left with back; the later cancelTask in
        // onDestroy then does nothing, because isStartTask is already false.
        super.onBackPressed();
        cancelTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is driven by the activity lifecycle, so resume and pause are forwarded to
        // it.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Reads the type and index stored by fillData to pick the car from the matching list. For
        // example, type 2 with index 3 opens the fourth car of carDMList. The car goes in the
        // "data" extra together with the type.
        int index = marker.getExtraInfo().getInt("index");
        int type = marker.getExtraInfo().getInt("type");
        Intent intent = new Intent(CarActivity.this, CarDialogActivity.class);
        if (type == 1) {
            intent.putExtra("data", carDongList.get(index));
        } else if (type == 2) {
            intent.putExtra("data", carDMList.get(index));
        } else if (type == 3) {
            intent.putExtra("data", carWXList.get(index));
        }
        intent.putExtra("type", type);
        startActivity(intent);
        return false;
    }

    /***
     * 坐标定位
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            /***
             * Update center
             */
            MapViewUtils.updateCenter(mMapView, location.getLatitude(), location.getLongitude());
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }
}
