/*
 * Shows a map centred on the device's position and marks nearby water sources from a web service
 * as clustered markers. Once location permissions are granted the location client starts, and each
 * fix recentres the map and calls queryWater with radius 500 around it. The search button sends
 * the typed text through searchAndMark instead, which also swaps the search panel for a result
 * list. Both requests refill the shared list, which backs the list adapter and whose positions are
 * stored in each marker's bundle, so a marker tap and a list tap resolve to the same Water. A
 * marker tap opens WaterDetailActivity, and a reply with result code 3 starts navigation.
 */
package com.privalio.xfy.water;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.clusterutil.ClusterSubItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.WaterAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Water;
import com.privalio.xfy.utils.MapViewUtils;
import com.privalio.xfy.utils.SharedPreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_water)
public class WaterActivity extends TitleActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.bmapView)
    private MapView mMapView;
    private LatLng nowPos;
    public LocationClient mLocationClient = null;
    /**
     * Built with the activity so it exists when onCreate registers it; as an inner class it
     * reaches mMapView and queryWater directly.
     */
    public BDLocationListener myListener = new MyLocationListener();
    @ViewInject(R.id.water_search)
    private LinearLayout waterSearch;
    @ViewInject(R.id.btnSearch)
    private Button btnSearch;
    @ViewInject(R.id.etSearch)
    private EditText etSearch;
    @ViewInject(R.id.lvWaterSearch)
    private ListView lvWaterSearch;
    private WaterAdapter adapter;
    /**
     * Shared by the adapter and the markers: the index in a marker's bundle is a position here, so
     * each refill clears this list and the cluster items together and re-adds them in step.
     */
    List<Water> list = new ArrayList<>();

    /**
     * Holds the markers as cluster items; it is also the map's status listener, so clusters follow
     * zoom changes.
     */
    private ClusterManager<ClusterSubItem> mClusterManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before inject, which inflates the layout holding the MapView.
        SDKInitializer.initialize(getApplicationContext());
        x.view().inject(this);
        initTitleBarHideSetting(true, R.string.title_activity_water);
        // The adapter wraps this same list object; refills change it in place, so
        // notifyDataSetChanged is enough to show them.
        adapter = new WaterAdapter(getApplicationContext(), list);
        lvWaterSearch.setAdapter(adapter);
        btnSearch.setOnClickListener(this);


        mLocationClient = new LocationClient(this);

        // Registered before any start call so the first fix is delivered to the listener.
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        lvWaterSearch.setOnItemClickListener(this);
        // If any one of the four permissions is missing, all four are requested with code 11 and
        // location starts only later in doNext; otherwise it starts at once.
        if (ContextCompat.checkSelfPermission(WaterActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(WaterActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(WaterActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(WaterActivity.this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(WaterActivity.this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE}, 11);
        } else {
            MapViewUtils.initLocation(mMapView, mLocationClient);
            mLocationClient.start();
        }
        mMapView.showZoomControls(false);
        mMapView.getMap().setOnMarkerClickListener(this);
        // Zoom 15 is set before any fix arrives; updateCenter later moves only the centre.
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build()));
        mClusterManager = new ClusterManager<>(getApplicationContext(), mMapView.getMap());
        // With the manager as status listener, panning or zooming re-clusters the items added by
        // the two queries.
        mMapView.getMap().setOnMapStatusChangeListener(mClusterManager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        doNext(requestCode, grantResults);
    }

    /**
     * Only the first result, for ACCESS_FINE_LOCATION, decides whether location starts; on denial
     * no fix arrives, so queryWater never runs and only the search button fills the map.
     */
    private
    void doNext(int requestCode, int[] grantResults) {
        // grantResults is empty when the permission request was interrupted
        if (requestCode == 11 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MapViewUtils.initLocation(mMapView, mLocationClient);
                mLocationClient.start();
            }
        }

    }


    /**
     * The map is torn down first, then the location client is detached and stopped, then requests
     * still in flight are cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // No later fix may reach the destroyed map.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        // Cancelling each stored request keeps its onSuccess from clearing or drawing on the
        // destroyed map and list.
        for (int i = 0; i < cancelList.size(); i++) {
            cancelList.get(i).cancel();
        }
    }

    /**
     * 实现实位回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Each delivered fix recentres the map and sends a fresh radius-500 query, replacing the
         * markers of the last one.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            MapViewUtils.updateCenter(mMapView, location.getLatitude(), location.getLongitude());
            nowPos = new LatLng(location.getLatitude(), location.getLongitude());
            queryWater(500, location.getLatitude(), location.getLongitude());


        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    /**
     * Looks up water sources matching the typed code or place for a fixed city, with the stored
     * account token as header. On code 200 it rebuilds list and markers from data.shuiyuanList,
     * and isShowList swaps the search panel for the result list; code 300 closes this screen,
     * 400404 shows a toast and 600 opens login.
     */
    private void searchAndMark(String codeOrPosition, final boolean isShowList) {
        RequestParams requestParams = new RequestParams("https://water.example/api/myNew/shuiyuan2.htm");
        requestParams.addQueryStringParameter("city", "taiyuan");
        requestParams.addQueryStringParameter("codeOrPosition", codeOrPosition);
        requestParams.addHeader("token", SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account").getToken());

        // The request is asynchronous; its Cancelable goes into cancelList so onDestroy can abort
        // it.
        Callback.Cancelable cancelable = x.http().get(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    if (result.getInt("code") == 200) {
                        JSONArray waterArray = result.getJSONObject("data").getJSONArray("shuiyuanList");
                        // Overlays, list and cluster items are cleared together so marker indexes
                        // match list positions; an empty shuiyuanList leaves all three empty and
                        // skips cluster, the panel swap and the notify.
                        mMapView.getMap().clear();
                        list.clear();
                        mClusterManager.clearItems();
                        if (waterArray.length() > 0) {
                            for (int i = 0; i < waterArray.length(); i++) {
                                // A malformed element throws JsonSyntaxException, caught outside
                                // the loop, so the remaining elements and cluster() are skipped
                                // while the entries already added stay in list.
                                Water water = new Gson().fromJson(waterArray.get(i).toString(), Water.class);
                                // Entries missing a coordinate are dropped: if element 1 of 3 has
                                // no lat, element 2 is stored at list position 1 and its marker
                                // gets index 1.
                                if (water != null && water.getLat() != null && water.getLng() != null) {
                                    list.add(water);
                                    LatLng point = new LatLng(water.getLat(), water.getLng());
                                    Bundle bundle = new Bundle();
                                    bundle.putString("code", water.getCode());
                                    // position in list, which skips entries without coordinates
                                    bundle.putInt("index", list.size() - 1);
                                    bundle.putSerializable("data", water);

                                    mClusterManager.addItem(new ClusterSubItem(point, bundle));
                                }
                            }
                            // Markers appear on the map only from here, once every item is added.
                            mClusterManager.cluster();
                            //显示的是查询的结果
                            if (isShowList) {
                                // Hiding the panel makes waterSearch.isShown() false, which
                                // onKeyDown reads to treat Back as a return to the map.
                                lvWaterSearch.setVisibility(View.VISIBLE);
                                waterSearch.setVisibility(View.INVISIBLE);
                                //跟新listview
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (result.getInt("code") == 300) {
                        Toast.makeText(getApplicationContext(), "权限不足", Toast.LENGTH_SHORT).show();
                        finish();

                    } else if (result.getInt("code") == 400404) {
                        Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
                    } else if (result.getInt("code") == 600) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK clears this task, so Back from login cannot
                        // return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        cancelList.add(cancelable);
    }

    @Override
    public void onClick(View v) {
        // The text is sent as typed, including when it is empty.
        if (v.getId() == R.id.btnSearch)
            searchAndMark(etSearch.getText().toString(), true);
    }

    /**
     * Reads the Water from list by the index in the marker's bundle, not from the serialized copy,
     * so the marker and the list entry must come from the same refill. Any exception, such as a
     * marker without extra info, is printed and the tap does nothing more. Returning false lets
     * the map's own marker handling go on.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            Bundle bundle = marker.getExtraInfo();
            int index = bundle.getInt("index");
            Intent intent = new Intent(this, WaterDetailActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("data", list.get(index));
            intent.putExtra("data", b);
            // Request code 8 ties the detail screen's reply to onActivityResult.
            startActivityForResult(intent, 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only request 8 with result 3 navigates; the reply must carry a Water under "data" inside a
     * bundle extra also named "data". Lat comes first in the URI, so lat 37.8 and lng 112.5 give
     * location=37.8,112.5; if no app handles the URI, startActivity throws and the toast shows.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8 && resultCode == 3) {
            Bundle b = data.getBundleExtra("data");
            Water water = (Water) b.getSerializable("data");
            System.out.println("要导航：" + water.getLat() + "," + water.getLng());
            try {
                Uri navbaidu = Uri.parse("baidumap://map/navi?location=" + water.getLat() + "," + water.getLng());
                Intent realnaivbaidu = new Intent();
                realnaivbaidu.setData(navbaidu);
                startActivity(realnaivbaidu);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "还未安装百度地图，导航失败。", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for water sources within banjin of lat/lng, 500 for each location fix. On code 200 it
     * rebuilds list and cluster items from data.shuiList; codes 400404 and 300 only show toasts,
     * unlike searchAndMark where 300 closes the screen, and 600 opens login.
     */
    private void queryWater(int banjin, final double lat, final double lng) {
        // Overlays are cleared when the request is sent, so a failed or non-200 reply leaves the
        // map without the drawn markers.
        mMapView.getMap().clear();
        RequestParams requestParams = new RequestParams("https://water.example/api/myNew3/synbansy2.htm");
        requestParams.addQueryStringParameter("city", "taiyuan");
        requestParams.addQueryStringParameter("banjin", "" + banjin);
        requestParams.addQueryStringParameter("lat", "" + lat);
        requestParams.addQueryStringParameter("lng", "" + lng);
        requestParams.addHeader("token", SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account").getToken());

        Callback.Cancelable cancelable = x.http().get(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                System.out.println("查询结果：" + result);
                try {
                    if (result.getInt("code") == 200) {
                        JSONObject dataObject = result.getJSONObject("data");
                        list.clear();

                        JSONArray waterArray = dataObject.getJSONArray("shuiList");
                        list.clear();
                        // The markers of earlier results go with them, as in searchAndMark.
                        mClusterManager.clearItems();
                        // Unlike searchAndMark, this leaves the result list hidden or shown as it
                        // is; a shown list shows the new entries.
                        if (waterArray.length() > 0) {
                            for (int i = 0; i < waterArray.length(); i++) {
                                Water water = new Gson().fromJson(waterArray.get(i).toString(), Water.class);
                                if (water != null && water.getLat() != null && water.getLng() != null) {
                                    list.add(water);
                                    LatLng point = new LatLng(water.getLat(), water.getLng());
                                    Bundle bundle = new Bundle();
                                    bundle.putString("code", water.getCode());
                                    // position in list, which skips entries without coordinates
                                    bundle.putInt("index", list.size() - 1);
                                    bundle.putSerializable("data", water);
                                    mClusterManager.addItem(new ClusterSubItem(point, bundle));
                                }
                            }
                            mClusterManager.cluster();
                        }
                        // Runs even for an empty shuiList, so a shown result list loses its old
                        // rows.
                        adapter.notifyDataSetChanged();
                    } else if (result.getInt("code") == 400404) {
                        Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
                    } else if (result.getInt("code") == 300) {
                        Toast.makeText(getApplicationContext(), "没有权限", Toast.LENGTH_SHORT).show();
                    } else if (result.getInt("code") == 600) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    // Any exception ends processing here: a bad element stops the loop with list
                    // partly filled and neither cluster() nor the notify runs.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        cancelList.add(cancelable);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter shows list itself, so position is a list index; entries there always have
        // both coordinates because of the filter on adding.
        Water water = list.get(position);
        MapViewUtils.updateCenter(mMapView, water.getLat(), water.getLng());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled here; repeats from a held key go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // With the search panel shown Back closes the screen; with the result list shown
            // recreate() builds the activity anew, re-running onCreate, the permission check and
            // the location query.
            if (waterSearch.isShown())
                finish();
            else
                //返回的是主面板的话，刷新一下地图
                recreate();

            return true;
        }


        return super.onKeyDown(keyCode, event);
    }
}
