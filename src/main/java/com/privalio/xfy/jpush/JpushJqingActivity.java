/*
 * Shows one incident that arrived as a JPush notification and lets the user accept or decline it.
 * onCreate reads bid and sid from the notification's extra JSON, starts Baidu location updates and
 * calls fillData. fillData loads the incident by sid, fills the text views, centres the map on it
 * with a fire marker and refills the Armer list shown by lvArmer. fillCars then sends one request
 * per Armer and stores the returned cars on that row. accept sends bid to the server; every
 * request is added to cancelList so onDestroy can cancel the ones still pending.
 */
package com.privalio.xfy.jpush;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.Poi;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.ArmerAdapter;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Alarm;
import com.privalio.xfy.entity.Armer;
import com.privalio.xfy.entity.Car;
import com.privalio.xfy.utils.MapViewUtils;
import com.privalio.xfy.utils.SharedPreferenceUtils;
import com.privalio.xfy.view.NoScrollListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_jpush_back)
public class JpushJqingActivity extends TitleActivity {
	@ViewInject(R.id.bmapView) private MapView mMapView = null;
	@ViewInject(R.id.llRange) private LinearLayout llRange;
	@ViewInject(R.id.llOper) private LinearLayout llOper;
	@ViewInject(R.id.llSearch) private LinearLayout llSearch;
	@ViewInject(R.id.ivPanorama) private ImageView ivPanorama;
	@ViewInject(R.id.slidingDrawer) private SlidingDrawer slidingDrawer;
	@ViewInject(R.id.handle) private Button btnHandle;
	public LocationClient mLocationClient = null;
    /**
     * Created with the activity so that onCreate registers, and onDestroy unregisters, the same
     * listener object.
     */
    public BDLocationListener myListener = new MyLocationListener();
	@ViewInject(R.id.tvLatLng) private TextView tvLatLng;
	@ViewInject(R.id.lvArmer) private NoScrollListView lvArmer;
	@ViewInject(R.id.tvName) private TextView tvName;
	@ViewInject(R.id.tvPlace) private TextView tvPlace;
	@ViewInject(R.id.tvLouceng) private TextView tvLouceng;
	@ViewInject(R.id.tvDescribe) private TextView tvDescribe;
	@ViewInject(R.id.tvGrade) private TextView tvGrade;
	@ViewInject(R.id.btnAccept) private Button btnAccept;
	@ViewInject(R.id.btnRefuse) private Button btnRefuse;
	private ArmerAdapter adapter;
	/**
	 * Owned jointly with adapter: fillData clears and refills it and fillCars changes its elements
	 * in place, so each change must be followed by adapter.notifyDataSetChanged.
	 */
	private List<Armer> list = new ArrayList<Armer>();
	private MediaPlayer mediaPlayer;
	/**
	 * bid is sent by accept and sid is used by fillData; both come from the push extras and stay
	 * null if parsing fails.
	 */
	private String bid;
	private String sid;
	private LatLng  nowPos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before inject, because injection inflates the layout that holds the MapView,
		// and the Baidu map SDK must be initialized before a MapView is created.
		SDKInitializer.initialize(this.getApplicationContext());
		x.view().inject(this);
		mLocationClient = new LocationClient(this);     //声明LocationClient类
		mLocationClient.registerLocationListener( myListener );    //注册监听函数
		adapter = new ArmerAdapter(this.getApplicationContext(), list,true);
		lvArmer.setAdapter(adapter);
		MapViewUtils.initLocation(mMapView,mLocationClient);
		mLocationClient.start();
		// The handle swaps between the onekey_down drawable while the drawer is open and onekey_up
		// when it is closed.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				btnHandle.setBackground(getResources().getDrawable(R.drawable.onekey_down));
			}
		});
		
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				btnHandle.setBackground( getResources().getDrawable(R.drawable.onekey_up));
			}
		});
		
		
		//初始化地图级别
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15f).build()));
		//初始化TitleBar
		initTitleBarHideSetting(false, R.string.app_name);
		
		// These layout sections are not used on this screen.
		llSearch.setVisibility(View.GONE);
		llOper.setVisibility(View.GONE);
		llRange.setVisibility(View.GONE);
		ivPanorama.setVisibility(View.GONE);
		
		if (getIntent() != null) {
			Bundle b = getIntent().getExtras();
			try {
				// Both keys are read from the same EXTRA_EXTRA JSON string; malformed JSON or a
				// missing "bid" throws before sid is set, and a missing "sid" leaves only sid
				// null, since the catch just prints the stack trace.
				bid = new JSONObject(b.getString(JPushInterface.EXTRA_EXTRA)).getString("bid");
				sid = new JSONObject(b.getString(JPushInterface.EXTRA_EXTRA)).getString("sid");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		// Runs even when parsing failed, in which case the request carries a null sid.
		fillData(sid);
		initSound();
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Event(R.id.btnAccept)
	private void accept(View v){
		RequestParams rp = new RequestParams("https://api.example/api/myNew3/backJie.htm");
		rp.addQueryStringParameter("city", "taiyuan");
		rp.addQueryStringParameter("bid", bid);
		// The token of the Account saved under "user"/"account" authenticates the request; the
		// same header is built for every request in this class.
		rp.addHeader("token",SharedPreferenceUtils.get(Account.class, this.getApplicationContext(), "user", "account").getToken());
		
		// Registering the request in the inherited cancelList lets onDestroy cancel it if the
		// activity closes first.
		cancelList.add(x.http().get(rp,new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				// Called for every response that reaches onSuccess, before the code is read, so it
				// also runs when acceptance fails.
				Warning.getInstance().stop();
				try {
					// Codes: 200 accepted, close; 300 no permission, close; 400404 failure toast
					// but stay open so the user can press accept again; 600 restart at login. Any
					// other code does nothing; a response without "code" throws into the catch and
					// shows the failure toast.
					if (result.getInt("code") == 200) {
						Toast.makeText(getApplicationContext(), "接警成功", Toast.LENGTH_SHORT).show();
						finish();
					}else if(result.getInt("code")==300){
						Toast.makeText(getApplicationContext(), "权限不足，接警失败", Toast.LENGTH_SHORT).show();
						finish();
					}else if(result.getInt("code")==400404){
						Toast.makeText(getApplicationContext(), "接警失败", Toast.LENGTH_SHORT).show();
					}else if(result.getInt("code")==600){
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						// NEW_TASK with CLEAR_TASK removes this activity and the rest of the back
						// stack, so going back cannot return to this screen after login.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "接警失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getApplicationContext(), "接警失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		}));
	
	}
	@Event(R.id.btnRefuse)
	private void cancel(View v){
		this.finish();
	}
	
	/**
	 * Moves the map target to the incident, then adds a marker there.
	 */
	public void updateMapViewStatus(double lat,double lng) {
		LatLng ll = new LatLng(lat, lng);
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll).build());
		mMapView.getMap().setMapStatus(u);
		markerFire(lat, lng);
	}
	/**
	 * Each call adds another overlay; earlier markers are kept.
	 */
	public void markerFire(double latitude,double longitude) {
		LatLng ll = new LatLng(latitude,longitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.fire);
		Bundle extraInfo = new Bundle();
		extraInfo.putString("type", "hd");
		MarkerOptions option = new MarkerOptions().position(ll).icon(bitmap).draggable(false).extraInfo(extraInfo);
		mMapView.getMap().addOverlay(option);
	}
	
	//实现BDLocationListener接口
    public class MyLocationListener implements BDLocationListener {
        /**
         * Builds a text report of the fix for the console and log, then adds a marker at the
         * reported position.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location 
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());    //获取定位时间
            sb.append("\nerror code : ");
            sb.append(location.getLocType());    //获取定位类型
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());    //获取纬度信息
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());    //获取经度信息
            sb.append("\nradius : ");
            sb.append(location.getRadius());    //获取定位精准度
            
            // Only the GPS and network types add position details; the offline and error types add
            // a description, and any other type adds nothing here.
            if (location.getLocType() == BDLocation.TypeGpsLocation){
                 
                 // GPS定位结果
                 sb.append("\nspeed : ");
                 sb.append(location.getSpeed());
                 
                 sb.append("\nsatellite : ");
                 sb.append(location.getSatelliteNumber());    //获取卫星数
                 
                 sb.append("\nheight : ");
                 sb.append(location.getAltitude());     //获取海拔高度信息
                 
                 sb.append("\ndirection : ");
                 sb.append(location.getDirection());    //获取方向信息
                 
                 sb.append("\naddr : ");
                 sb.append(location.getAddrStr());    //获取地址信息
                 
                 sb.append("\ndescribe : ");
                 sb.append("gps定位成功");
                 
             } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                 // 网络定位结果
                 sb.append("\naddr : ");
                 sb.append(location.getAddrStr());
                 
                 //运营商信息
                 sb.append("\noperationers : ");
                 sb.append(location.getOperators());
                 
                 sb.append("\ndescribe : ");
                 sb.append("网络定位成功");
                 
             } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                 // 离线定位结果
                 sb.append("\ndescribe : ");
                 sb.append("离线定位成功，离线定位结果也是有效的");
                 
             } else if (location.getLocType() == BDLocation.TypeServerError) {
                 sb.append("\ndescribe : ");
                 sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                 
             } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                 sb.append("\ndescribe : ");
                 sb.append("网络不同导致定位失败，请检查网络是否通畅");
                 
             } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                 sb.append("\ndescribe : ");
                 sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                 
             }
            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe());    //位置语义化信息
            List<Poi> list = location.getPoiList();    // POI信息
           // getPoiList can return null, so the POI section is written only when a list exists.
           if (list != null) {
	        	sb.append("\npoilist size = : ");
	            sb.append(list.size());
		         for (Poi p : list) {
		              sb.append("\npoi= : ");
		              sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
		             }
            }
           System.out.println("定位结果："+sb.toString());
           // Every fix, including failed ones, replaces nowPos and adds one more icon_walk_route
           // marker at that point.
           nowPos = new LatLng(location.getLatitude(), location.getLongitude());
           BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_walk_route);
           MarkerOptions option = new MarkerOptions().position(nowPos).icon(bitmap).draggable(false);
           
           mMapView.getMap().addOverlay(option);
           Log.i("BaiduLocationApiDem", sb.toString());
        }
     
        public void onConnectHotSpotMessage(String s, int i) {
         
        }
   }
    
    /**
     * Loads the incident for sid. A 200 response carries data.t_alarm_rec (a JSON string parsed
     * into Alarm) and data.orgList (an array, one Armer per element). Other codes show a toast and
     * close, except 600, which restarts at login.
     */
    public void fillData(String sid) {
		// 加载警情
    	RequestParams rp = new RequestParams("https://api.example/api/myNew2/getIngAlarmByid.htm");
		rp.addQueryStringParameter("city", "taiyuan");
		rp.addQueryStringParameter("sid", sid);
		rp.addHeader("token",SharedPreferenceUtils.get(Account.class, this.getApplicationContext(), "user", "account").getToken());
		
			cancelList.add(x.http().get(rp, new Callback.CommonCallback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject result) {
					try {
						System.out.println("查询详情："+result);
						if (result.getInt("code") == 200) {
							Alarm alarm = new Gson().fromJson(result.getJSONObject("data").getString("t_alarm_rec"), Alarm.class); // 获取警情
							JSONArray ja = result.getJSONObject("data").getJSONArray("orgList");
							// Cleared before refilling so a repeated load does not duplicate rows.
							list.clear();
							for(int i =0;i<ja.length();i++){
								Armer armer = new Gson().fromJson(ja.get(i).toString(), Armer.class);
								list.add(armer);
							}
							tvName.setText(alarm.getCpname());
							tvPlace.setText(alarm.getPlace());
							tvLouceng.setText(alarm.getFloor());
							tvDescribe.setText(alarm.getDescribe());
							tvGrade.setText(alarm.getGrade());
							// Shows longitude before latitude, as in the labels.
							tvLatLng.setText("经度："+alarm.getLng()+"    纬度："+alarm.getLat());
							Calendar c = Calendar.getInstance();
							c.setTimeInMillis(alarm.getCreated());
							// Lat is passed first, matching updateMapViewStatus(lat, lng).
							updateMapViewStatus(alarm.getLat(), alarm.getLng());
							// Needs the list already filled above, since one car request is made
							// per Armer in it.
							fillCars(alarm,list);
						} else if (result.getInt("code") == 300) {
							Toast.makeText(getApplicationContext(), "没有权限查看详情", Toast.LENGTH_SHORT).show();
							finish();
						} else if (result.getInt("code") == 400404) {
							Toast.makeText(getApplicationContext(), "警情加载失败", Toast.LENGTH_SHORT).show();
							finish();
						} else if(result.getInt("code")==600){
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					} catch (Exception e) {
						// Any missing key or parse error stops the update here; views set before
						// the failure keep their new text.
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "警情加载失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onFinished() {
				}
			}));
	}
    
    /**
     * Sends one request per Armer, keyed by the incident sid and the Armer's zid. With an empty
     * list no request is made.
     */
    private void fillCars(Alarm alarm, List<Armer> list) {
		// armer is final so each callback writes to its own row; responses can arrive in any
		// order.
		for (final Armer armer : list) {
			RequestParams carParams = new RequestParams("https://api.example/api/myNew2/getCarByAlarmAndOrgId.htm");
			carParams.addQueryStringParameter("city", "taiyuan");
			carParams.addQueryStringParameter("sid", alarm.getSid());
			carParams.addQueryStringParameter("orgid", armer.getZid());
			carParams.addHeader("token",
					SharedPreferenceUtils.get(Account.class, this.getApplicationContext(), "user", "account").getToken());
			cancelList.add(x.http().get(carParams, new Callback.CommonCallback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject result) {
					try {
						if (result.getInt("code") == 200) {
							System.out.println("fdjsofd:"+result);
							JSONArray ja = result.getJSONObject("data").getJSONArray("carList");
							List<Car> carlist = new ArrayList<Car>();
							// Built by appending: cars of type A (cid 1) and B (cid 2) give "A/B/"
							// and "1,2,", each with a trailing separator.
							String allotCarsName="";
							String allotCarsId="";
							for(int i =0;i<ja.length();i++){
								Car car = new Gson().fromJson(ja.get(i).toString(), Car.class);
								carlist.add(car);
								allotCarsName += car.getType()+"/";
								allotCarsId +=car.getCid()+",";
							}
							armer.setAllotCarsId(allotCarsId);
							armer.setAllotCarsName(allotCarsName);
							armer.setCarList(carlist);
							// Refreshes the list after each response, so rows show their cars as
							// they arrive.
							adapter.notifyDataSetChanged();
						}else if(result.getInt("code")==400404){
							// A 400404 only toasts; that row keeps no cars and the other requests
							// continue.
							Toast.makeText(getApplicationContext(), "查询车辆信息失败", Toast.LENGTH_SHORT).show();
						}else if(result.getInt("code")==600){
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "查询车辆信息失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onFinished() {
				}
			}));
		}
		// Runs right after the requests are queued, before any response, so the rows first appear
		// without cars.
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is unregistered and the client stopped before the map is destroyed, so no
		// later fix adds a marker to a destroyed MapView.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		mMapView.onDestroy();
		// Cancels every request still pending, so its success and error callbacks do not run on
		// the closed activity.
		for (int i = 0; i < cancelList.size(); i++) {
			cancelList.get(i).cancel();
		}
	}

	private void initSound() {
	}


	
	
}
