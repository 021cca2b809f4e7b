/*
 * Shows one live alarm on a Baidu map for battle command, with the fire point, its assigned units
 * and their cars, and on request the nearby key units, water sources, squadrons and moving cars.
 * onCreate starts location and calls fillData. fillData loads the alarm and its unit list, centres
 * the map on the alarm, and then fillCars sends one car request per unit. Clicks and range buttons
 * clear the map, redraw the fire marker and ring, and query one category. Each marker carries a
 * type and an index into the list that the same query filled, and onMarkerClick uses these to open
 * the matching detail screen.
 */
package com.privalio.xfy.onekey;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.privalio.xfy.ImportDialogActivity;
import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.PanoramaActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.ArmerAdapter;
import com.privalio.xfy.car.CarDialogActivity;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Alarm;
import com.privalio.xfy.entity.Armer;
import com.privalio.xfy.entity.Car;
import com.privalio.xfy.entity.Importent;
import com.privalio.xfy.entity.Water;
import com.privalio.xfy.utils.MapViewUtils;
import com.privalio.xfy.utils.SharedPreferenceUtils;
import com.privalio.xfy.view.NoScrollListView;
import com.privalio.xfy.water.WaterDetailActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * 一键指挥中的战斗指挥
 * 
 * 
 */
@ContentView(R.layout.activity_onekey_battle_detail)
public class OnekeyBattleDetail extends TitleActivity implements OnMarkerClickListener, OnCheckedChangeListener
{

	/**
	 * Each query clears this map and redraws it. Its lifecycle is forwarded in onResume, onPause
	 * and onDestroy.
	 */
	@ViewInject(R.id.bmapView)
	private MapView mMapView = null;

	/**
	 * Stays null until the first successful fillData response. onClick and the range handler check
	 * it before reading coordinates, because most queries need the alarm's latitude and longitude.
	 */
	private Alarm alarm;

	/**
	 * Panel that the llZdcar button shows and hides. Its visibility decides which way the next
	 * click toggles it.
	 */
	@ViewInject(R.id.llCarsShow)
	private LinearLayout llCarsShow;

	/**
	 * The drawer's open and close listeners swap the handle icon between the up and down
	 * drawables.
	 */
	@ViewInject(R.id.slidingDrawer)
	private SlidingDrawer slidingDrawer;
	@ViewInject(R.id.lvArmer)
	private NoScrollListView lvArmer;
	@ViewInject(R.id.handle)
	private Button btnHandle;
	@ViewInject(R.id.ivPanorama)
	private ImageView ivPanorama; // 全景
	/* 二级界面 */
	@ViewInject(R.id.tvLouceng)
	private TextView tvLouceng;// 楼层
	@ViewInject(R.id.tvPlace)
	private TextView tvPlace;// 火灾地点
	@ViewInject(R.id.tvWaitCar)
	private TextView tvWaitCar;// 等待出车
	@ViewInject(R.id.tvWorkCar)
	private TextView tvWorkCar;
	@ViewInject(R.id.tvCarToZd)
	private TextView tvCarToZd;
	@ViewInject(R.id.tvZdToCar)
	private TextView tvZdToCar;
	@ViewInject(R.id.tvZd)
	private TextView tvZd;
	@ViewInject(R.id.llDanwei)
	private LinearLayout btnImportent;// 重点单位
	@ViewInject(R.id.llLine)
	private LinearLayout btnLine;// 导航

	@ViewInject(R.id.llWater)
	private LinearLayout btnWater; // 水源
	@ViewInject(R.id.llZdcar)
	private LinearLayout btnCar;// 周边云梯
	@ViewInject(R.id.llCityMap)
	private LinearLayout btnCityMap; // 城市地图
	@ViewInject(R.id.llDanger)
	private LinearLayout btnDanger; // 危险品
	@ViewInject(R.id.llYuan)
	private LinearLayout btnYuan;
	@ViewInject(R.id.tvName)
	private TextView tvName;// 名称
	@ViewInject(R.id.tvDescribe)
	private TextView tvDescribe;// 详情
	@ViewInject(R.id.tvGrade)
	private TextView tvGrade;// 等级
	@ViewInject(R.id.tvLatLng)
	private TextView tvLatLng;// 经纬度

	@ViewInject(R.id.rbtnRangeOne)
	private RadioButton rbtnRangeOne; // 500米
	@ViewInject(R.id.rbtnRangeTwo)
	private RadioButton rbtnRangeTwo; // 1公里
	@ViewInject(R.id.rbtnRangeThree)
	private RadioButton rbtnRangeThree; // 1.5公里
	@ViewInject(R.id.rbtnRangeFour)
	private RadioButton rbtnRangeFour; // 2公里

	@ViewInject(R.id.ivZdcar)
	private ImageView ivZdcar; // 周边云梯车(显示/隐藏)

	/**
	 * Alarm id taken from the launching intent's "sid" extra. fillData sends it to load the
	 * details.
	 */
	private String sid;

	private ArmerAdapter adapter;// 部队适配器

	/**
	 * Last device position from the location listener. Nothing else in this class reads it.
	 */
	private LatLng nowPos; // 本地位置

	/**
	 * Static, so the handler and runnable belong to the class and not to one instance. startTask
	 * replaces both each time it schedules, and cancelTask removes that runnable.
	 */
	private static Runnable workCarRunnable;
	private static Handler workCarHandler;

	/* 百度地图定位 */
	public LocationClient mLocationClient = null;
	/**
	 * Created with the field, so it exists before onCreate registers it with mLocationClient.
	 */
	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * Moving cars from queryWorkCar. A "zls" marker's index is its position here.
	 */
	private List<Car> carList = new ArrayList<Car>();
	/**
	 * Key units from queryImportent. A "zddw" marker's index is its position here.
	 */
	private List<Importent> impList = new ArrayList<Importent>();
	/**
	 * Water sources from queryWater. An "sy" marker's index is its position here.
	 */
	private List<Water> waterList = new ArrayList<Water>();
	/**
	 * Units assigned to this alarm. The adapter shows this same list, so clearing or adding to it
	 * and then calling notifyDataSetChanged refreshes the drawer.
	 */
	private List<Armer> armerList = new ArrayList<Armer>();
	/**
	 * Squadrons from queryZd that have coordinates. A "zd" marker's index is its position in this
	 * filtered list.
	 */
	private List<Armer> zdList = new ArrayList<Armer>();

	// 1:500米 2:1km 3: 1.5km 4:2km
	private int RADIUS_ONE = 500;
	private int RADIUS_TWO = 1000;
	private int RADIUS_THREE = 1500;
	private int RADIUS_FOUR = 2000;

	/**
	 * Last category chosen, either "importent" or "water". A range change repeats that query at
	 * the new radius. While null, a range change only redraws the ring.
	 */
	private String clickWhat;
	
	/**
	 * True while the 20 second car refresh is scheduled. It stops startTask from posting a second
	 * loop and lets cancelTask do nothing when no loop runs.
	 */
	private boolean isStartTask = false;

	/**
	 * Sets up the views, location client and adapter, starts the alarm request and location, then
	 * sets up the drawer, marker clicks, initial zoom and range listeners. The map and the lists
	 * fill in later, when the async responses arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before inject, which inflates the layout holding the MapView. The map SDK has to be
		// initialised before a MapView is created.
		SDKInitializer.initialize(getApplicationContext());
		x.view().inject(this);
		initTitleBarHideSetting(true, R.string.title_activity_onekey);
		mLocationClient = new LocationClient(OnekeyBattleDetail.this); // 实例化LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		// The adapter is built on armerList itself. Later updates change that list in place rather
		// than replacing it.
		adapter = new ArmerAdapter(getApplicationContext(), armerList, true);
		lvArmer.setAdapter(adapter);

		Intent intent = getIntent();
		sid = intent.getStringExtra("sid");

		// Returns at once. The alarm and units arrive later in the callback, so alarm may still be
		// null when the user first clicks.
		fillData();// 请求接口获取数据
		MapViewUtils.initLocation(mMapView, mLocationClient); // 初始化百度地图
		mLocationClient.start(); // 请求本地定位
		slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener()
		{
			@Override
			public void onDrawerOpened()
			{
				btnHandle.setBackground(getResources().getDrawable(R.drawable.onekey_down));
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener()
		{
			@Override
			public void onDrawerClosed()
			{
				btnHandle.setBackground(getResources().getDrawable(R.drawable.onekey_up));
			}
		});
		mMapView.showZoomControls(false);
		// 点击事件
		mMapView.getMap().setOnMarkerClickListener(this);
		// Only the zoom is set here. updateMapViewStatus later sets just the target, so this zoom
		// level of 15 stays when the map moves to the alarm.
		MapStatus mMapStatus = new MapStatus.Builder().zoom(15).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mMapView.getMap().setMapStatus(mMapStatusUpdate);

		// All four buttons share onCheckedChanged, which dispatches on the button id.
		rbtnRangeOne.setOnCheckedChangeListener(this);
		rbtnRangeTwo.setOnCheckedChangeListener(this);
		rbtnRangeThree.setOnCheckedChangeListener(this);
		rbtnRangeFour.setOnCheckedChangeListener(this);
	}

	/**
	 * Loads the alarm and its assigned units. The callback acts on the response code. 200 fills
	 * the text views and unit list, centres the map and starts fillCars. 300 and 400404 show a
	 * toast and close the screen. 600 opens LoginActivity in a cleared task. Other codes and
	 * network errors change nothing. onActivityResult also calls this after every child screen
	 * returns.
	 */
	public void fillData()
	{
		RequestParams params = new RequestParams("https://fire-command.example/api/myNew2/getIngAlarmByid.htm");
		params.addQueryStringParameter("city", "taiyuan");
		params.addQueryStringParameter("sid", sid);
		// The token comes from the Account stored in shared preferences under "user"/"account".
		// Every request in this class sends it the same way.
		params.addHeader("token", SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account")
				.getToken());
		Cancelable cancelable = x.http().get(params, new CommonCallback<JSONObject>()
		{
			@Override
			public void onCancelled(CancelledException cex)
			{
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(JSONObject result)
			{
				System.out.println("查询详情：" + result);
				try
				{
					if (result.getInt("code") == 200)
					{
						// The alarm record is itself a JSON string under data, and Gson parses it
						// into an Alarm.
						alarm = new Gson().fromJson(result.getJSONObject("data").getString("t_alarm_rec"), Alarm.class);
						JSONArray allotData = result.getJSONObject("data").getJSONArray("orgList");
						// The list is cleared before it is refilled, so a repeat call after
						// returning from a child screen does not duplicate units.
						armerList.clear();
						for (int i = 0; i < allotData.length(); i++)
						{
							Armer armer = new Gson().fromJson(allotData.get(i).toString(), Armer.class); // 部队详情
							armerList.add(armer);
						}
						tvName.setText(alarm.getCpname()); // 设置名称
						tvPlace.setText(alarm.getPlace()); // 地址
						tvLouceng.setText(alarm.getFloor()); // 楼层
						tvDescribe.setText(alarm.getDescribe()); // 详细地址
						tvGrade.setText(alarm.getGrade()); // 等级
						tvLatLng.setText("经度：" + alarm.getLng() + "    纬度：" + alarm.getLat()); // 经纬度
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(alarm.getCreated());
						adapter.notifyDataSetChanged();
						// This centres the map and draws the fire marker and ring. It is skipped
						// when either coordinate is 0.0.
						updateMapViewStatus(alarm.getLat(), alarm.getLng());
						tvLatLng.setText("经度：" + alarm.getLng() + "    纬度：" + alarm.getLat()); // 经纬度
						// Runs only after armerList is filled, because it sends one request per
						// unit in that list.
						fillCars(alarm, armerList);
					}
					else if (result.getInt("code") == 300)
					{
						Toast.makeText(getApplicationContext(), "没有权限查看详情", Toast.LENGTH_SHORT).show();
						finish();
					}
					else if (result.getInt("code") == 400404)
					{
						Toast.makeText(getApplicationContext(), "警情加载失败", Toast.LENGTH_SHORT).show();
						finish();
					}
					else if (result.getInt("code") == 600)
					{
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// Kept so that onDestroy can cancel the request if it is still pending.
		cancelList.add(cancelable);
	}

	/***
	 * 请求各个部队的车辆信息
	 * 
	 * @param alarm
	 * @param armerList
	 */
	private void fillCars(Alarm alarm, List<Armer> armerList)
	{
		for (Armer armer : armerList)
		{
			RequestParams params = new RequestParams("https://fire-command.example/api/myNew2/getCarByAlarmAndOrgId.htm");
			params.addQueryStringParameter("city", "taiyuan");
			params.addQueryStringParameter("sid", alarm.getSid());
			params.addQueryStringParameter("orgid", armer.getZid());
			params.addHeader("token", SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user",
					"account").getToken());

			Cancelable cancelable = x.http().get(params, new CommonCallback<JSONObject>()
			{
				@Override
				public void onCancelled(CancelledException cex)
				{
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback)
				{
				}

				@Override
				public void onFinished()
				{
				}

				@Override
				public void onSuccess(JSONObject result)
				{
					try
					{
						if (result.getInt("code") == 200)
						{
							JSONArray carsArr = result.getJSONObject("data").getJSONArray("carList");
							List<Car> carsList = new ArrayList<Car>();
							// The strings are built with a trailing separator. For cars of types A
							// and B with cids 3 and 7, names becomes "A/B/" and carIds becomes
							// "3,7,". With no cars, both stay empty.
							String names = "";
							String carIds = "";
							for (int i = 0; i < carsArr.length(); i++)
							{
								Car car = new Gson().fromJson(carsArr.get(i).toString(), Car.class);
								carsList.add(car);
								names += car.getType() + "/";
								carIds += car.getCid() + ",";
							}
							armer.setAllotCarsId(carIds);
							armer.setAllotCarsName(names);
							armer.setCarList(carsList);
							// Refreshes the drawer each time one unit's cars arrive.
							adapter.notifyDataSetChanged();
						}
						else if (result.getInt("code") == 400404)
						{
							Toast.makeText(getApplicationContext(), "查询车辆信息失败", Toast.LENGTH_SHORT).show();
						}
						else if (result.getInt("code") == 600)
						{
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			cancelList.add(cancelable);
		}
		// Runs right away, before any car reply. The car fields appear only through the refresh
		// inside each callback.
		adapter.notifyDataSetChanged();
	}

	/***
	 * 更新地图状态
	 * 
	 * @param lat
	 * @param lng
	 */
	public void updateMapViewStatus(double lat, double lng)
	{
		if (lat != 0.0 && lng != 0.0)
		{
			LatLng point = new LatLng(lat, lng);
			MapStatus mMapStatus = new MapStatus.Builder().target(point).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mMapView.getMap().setMapStatus(mMapStatusUpdate);
			// 火灾坐标
			markerFire(lat, lng);
			// The ring uses the alarm's own coordinates. These match lat and lng in the one call
			// made from fillData.
			MapViewUtils.drawCircle(mMapView, new LatLng(alarm.getLat(), alarm.getLng()), RADIUS_ONE);
		}
	}

	/**
	 * 添加火灾紧急标识坐标
	 * 
	 * @param lat
	 * @param lng
	 */
	public void markerFire(double lat, double lng)
	{
		LatLng point = new LatLng(lat, lng);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.fire);
		Bundle bundle = new Bundle();
		bundle.putString("type", "hd"); // 火灾
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).draggable(false).extraInfo(bundle);
		mMapView.getMap().addOverlay(option);
	}

	/**
	 * llYuan appears twice in the id list. The single onClick handles it once.
	 */
	@Event({ R.id.ivPanorama, R.id.llYuan, R.id.llCityMap, R.id.llDanger, R.id.llWater, R.id.llZdcar, R.id.tvWaitCar,
			R.id.tvCarToZd, R.id.tvZdToCar, R.id.tvZd, R.id.tvWorkCar, R.id.llDanwei, R.id.llLine, R.id.llYuan })
	private void onClick(View view)
	{
		Intent intent = new Intent();
		int id = view.getId();
		// These ids read alarm in their branches, so they are blocked until the details have
		// loaded. The other ids work without alarm.
		if (alarm == null && (id == R.id.ivPanorama || id == R.id.llYuan || id == R.id.llDanwei || id == R.id.llWater
				|| id == R.id.tvWorkCar || id == R.id.tvZd || id == R.id.llLine))
		{
			// 警情详情还未返回或加载失败
			Toast.makeText(getApplicationContext(), "警情未加载", Toast.LENGTH_SHORT).show();
			return;
		}
		// Every branch except tvWorkCar first calls cancelTask. Picking any other action therefore
		// stops the 20 second car refresh, and tvWorkCar is the only action that starts it.
		switch (view.getId())
		{
			case R.id.ivPanorama : // 全景图
				cancelTask();
				intent.setClass(OnekeyBattleDetail.this, PanoramaActivity.class);
				intent.putExtra("longitude", alarm.getLng());
			    intent.putExtra("latitude", alarm.getLat());
			    startActivityForResult(intent, 8);
				break;
			case R.id.llCityMap :
				cancelTask();
				// Each click toggles the traffic layer on or off.
				if (mMapView.getMap().isTrafficEnabled())
				{
					mMapView.getMap().setTrafficEnabled(false);
				}
				else
				{
					mMapView.getMap().setTrafficEnabled(true);
				}
				break;
			case R.id.llDanger :
				cancelTask();
				intent.setClass(OnekeyBattleDetail.this, OnekeyDangerActivity.class);
				startActivityForResult(intent, 8);
				break;
			case R.id.llYuan :
				cancelTask();
				intent.setClass(OnekeyBattleDetail.this, OnekeyYuanActivity.class);
				intent.putExtra("name", alarm.getCpname());
				startActivityForResult(intent, 8);
				break;
			case R.id.llDanwei :
				cancelTask();
				clickWhat = "importent"; // 重点单位
				// Sends the radius of whichever range button is checked. If none of the four is
				// checked, nothing is queried, but clickWhat is already set.
				if (rbtnRangeOne.isChecked())
				{
					queryImportent(RADIUS_ONE);
				}
				else if (rbtnRangeTwo.isChecked())
				{
					queryImportent(RADIUS_TWO);
				}
				else if (rbtnRangeThree.isChecked())
				{
					queryImportent(RADIUS_THREE);
				}
				else if (rbtnRangeFour.isChecked())
				{
					queryImportent(RADIUS_FOUR);
				}
				break;
			case R.id.llWater :
				cancelTask();
				clickWhat = "water"; // 水源
				if (rbtnRangeOne.isChecked())
				{
					queryWater(RADIUS_ONE);
				}
				else if (rbtnRangeTwo.isChecked())
				{
					queryWater(RADIUS_TWO);
				}
				else if (rbtnRangeThree.isChecked())
				{
					queryWater(RADIUS_THREE);
				}
				else if (rbtnRangeFour.isChecked())
				{
					queryWater(RADIUS_FOUR);
				}
				break;
			case R.id.llZdcar :
				cancelTask();
				// isShown reads the current visibility, so each click flips the panel and sets the
				// button colour to match.
				if (llCarsShow.isShown())
				{
					llCarsShow.setVisibility(View.GONE);
					btnCar.setBackgroundColor(getResources().getColor(R.color.white));
				}
				else
				{
					llCarsShow.setVisibility(View.VISIBLE);
					btnCar.setBackgroundColor(getResources().getColor(R.color.main_divider));
				}
				break;
			case R.id.tvWaitCar :
				cancelTask();
				intent.setClass(OnekeyBattleDetail.this, OnekeyUnworkCar.class);
				startActivityForResult(intent, 8);
				break;
			case R.id.tvWorkCar :
				startTask();
				break;
			case R.id.tvZd :
				cancelTask();
				queryZd();
				break;
			case R.id.tvZdToCar :
				cancelTask();
				// Highlights the chosen direction and sends OnekeySearch type 2. The tvCarToZd
				// case below does the mirror image with type 1.
				tvCarToZd.setTextColor(getResources().getColor(R.color.black));
				tvZdToCar.setTextColor(getResources().getColor(R.color.ffab39));
				intent.setClass(getApplicationContext(), OnekeySearch.class);
				intent.putExtra("type", 2);
				intent.putExtra("sid", getIntent().getStringExtra("sid"));
				startActivityForResult(intent, 8);
				break;
			case R.id.tvCarToZd :
				cancelTask();
				tvCarToZd.setTextColor(getResources().getColor(R.color.ffab39));
				tvZdToCar.setTextColor(getResources().getColor(R.color.black));
				intent.setClass(getApplicationContext(), OnekeySearch.class);
				intent.putExtra("type", 1);
				intent.putExtra("sid", getIntent().getStringExtra("sid"));
				startActivityForResult(intent, 8);
				break;
			case R.id.llLine :
				cancelTask();
				queryLine();
				break;
		}
	}
	
	/**
	 * Posts the runnable at once and sets the flag, so a second tvWorkCar click while it runs does
	 * nothing. Each run calls queryWorkCar and then reposts itself 20 000 ms later, so the loop
	 * runs until cancelTask removes it.
	 */
	private void startTask()
	{
		if (!isStartTask)
		{
			
		workCarHandler = new Handler();
		workCarRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				queryWorkCar(); // 每20秒刷新一次出车位置
				workCarHandler.postDelayed(workCarRunnable, 20 * 1000);
			}
		};
		workCarHandler.post(workCarRunnable);
			isStartTask = true;
		}
	}
	
	/**
	 * Removes the pending repost, which ends the loop. When no loop was started, the flag is false
	 * and the handler is not touched.
	 */
	private void cancelTask()
	{
		if (isStartTask)
		{
			workCarHandler.removeCallbacks(workCarRunnable);
			isStartTask = false;
		}
	}

	/**
	 * 正在出车
	 */
	private void queryWorkCar()
	{
		carList.clear();
		mMapView.getMap().clear();
		markerFire(alarm.getLat(), alarm.getLng());
		RequestParams params = new RequestParams("https://fire-command.example/api/myNew4/getOrgAllCarById.htm");
		params.addQueryStringParameter("city", "taiyuan");
		params.addQueryStringParameter("sid", alarm.getSid());
		params.addHeader("token", SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account")
				.getToken());

		Cancelable cancelable = x.http().get(params, new CommonCallback<JSONObject>()
		{
			@Override
			public void onCancelled(CancelledException cex)
			{
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(JSONObject result)
			{
				try
				{
					if (result.getInt("code") == 200)
					{
						JSONObject data = result.getJSONObject("data");
						// 车辆
						JSONArray carArray = data.getJSONArray("allcar");
						for (int i = 0; i < carArray.length(); i++)
						{
							Car car = new Gson().fromJson(carArray.getString(i), Car.class);
							// Latitude and longitude are read from the "Lat" and "Lon" keys
							// directly and written over whatever Gson set on the car.
							car.setLat(carArray.getJSONObject(i).getDouble("Lat"));
							car.setLng(carArray.getJSONObject(i).getDouble("Lon"));
							LatLng point = new LatLng(car.getLat(), car.getLng());
							BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.car_waiting); // 车辆
							Bundle bundle = new Bundle();
							bundle.putString("type", "zls"); // 正在出警车辆
							carList.add(car);
							// Cars are added to carList in the same order as i, so index i finds
							// this car in onMarkerClick. If the map and list were cleared at
							// different times, the indices would point at the wrong cars.
							bundle.putInt("index", i);
							OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).draggable(false)
									.extraInfo(bundle);
							mMapView.getMap().addOverlay(option);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "异常 " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
		cancelList.add(cancelable);
	}

	/**
	 * 查询所有中队
	 */
	public void queryZd()
	{
		mMapView.getMap().clear();
		markerFire(alarm.getLat(), alarm.getLng());
		RequestParams params = new RequestParams("https://fire-command.example/api/myNew2/getAllOrgList.htm");
		params.addQueryStringParameter("city", "taiyuan");
		params.addHeader("token", SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account")
				.getToken());
		Cancelable cancelable = x.http().get(params, new CommonCallback<JSONObject>()
		{
			@Override
			public void onCancelled(CancelledException cex)
			{
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(JSONObject result)
			{
				try
				{
					if (result.getInt("code") == 200)
					{
						JSONObject data = result.getJSONObject("data");
						JSONArray armerArray = data.getJSONArray("allOrg");
						zdList.clear();
						for (int i = 0; i < armerArray.length(); i++)
						{
							Armer armer = new Gson().fromJson(armerArray.getString(i), Armer.class);
							System.out.println(armer);
							// Squadrons without both coordinates are left out, so the list has no
							// null positions when LatLng is built from it.
							if (armer.getLat() != null && armer.getLng() != null)
							{
								zdList.add(armer);
							}
						}
						// Markers are added in a second pass over the filtered list, so each index
						// i is a position in zdList, not in the raw array. For example, if org 0
						// has no coordinates, raw org 1 gets index 0.
						for (int i = 0; i < zdList.size(); i++)
						{
							Armer armer = zdList.get(i);
							LatLng point = new LatLng(armer.getLat(), armer.getLng());
							BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.star);
							Bundle bundle = new Bundle();
							bundle.putInt("index", i);
							bundle.putString("type", "zd");
							OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).draggable(false)
									.extraInfo(bundle);
							mMapView.getMap().addOverlay(option);
						}
					}
					else if (result.getInt("code") == 300)
					{
						Toast.makeText(getApplicationContext(), "没有权限", Toast.LENGTH_SHORT).show();
					}
					else if (result.getInt("code") == 400404)
					{
						Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
					}
					else if (result.getInt("code") == 600)
					{
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
		cancelList.add(cancelable);
	}

	/**
	 * 查询重点单位
	 * 
	 * @param range
	 */
	private void queryImportent(int range)
	{
		mMapView.getMap().clear();
		markerFire(alarm.getLat(), alarm.getLng());
		MapViewUtils.drawCircle(mMapView, new LatLng(alarm.getLat(), alarm.getLng()), range);
		RequestParams params = new RequestParams("https://fire-command.example/api/myNew3/synbandw.htm");
		params.addQueryStringParameter("city", "taiyuan");
		// The radius goes out as the banjin parameter in metres, as plain text, for example "1500"
		// for the third button.
		params.addQueryStringParameter("banjin", range + "");
		params.addQueryStringParameter("lng", alarm.getLng() + "");
		params.addQueryStringParameter("lat", alarm.getLat() + "");
		params.addHeader("token", SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account")
				.getToken());
		Cancelable cancelable = x.http().get(params, new CommonCallback<JSONObject>()
		{
			@Override
			public void onCancelled(CancelledException cex)
			{
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(JSONObject result)
			{
				try
				{
					if (result.getInt("code") == 200)
					{
						JSONObject data = result.getJSONObject("data");
						impList.clear();
						JSONArray copArray = data.getJSONArray("copList");
						for (int i = 0; i < copArray.length(); i++)
						{
							Importent imp = new Gson().fromJson(copArray.getString(i), Importent.class);
							impList.add(imp);
							Bundle bundle = new Bundle();
							bundle.putString("type", "zddw");
							bundle.putInt("index", i);
							MapViewUtils.addMarker(mMapView, new LatLng(imp.getLat(), imp.getLng()),
									R.drawable.logo_zdian, imp.getName(), bundle);
						}
					}
					else if (result.getInt("code") == 300)
					{
						Toast.makeText(getApplicationContext(), "没有权限", Toast.LENGTH_SHORT).show();
					}
					else if (result.getInt("code") == 400404)
					{
						Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
					}
					else if (result.getInt("code") == 600)
					{
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				}
				catch (Exception e)
				{
				}
			}
		});
		cancelList.add(cancelable);
	}

	/**
	 * 最短路由导航
	 */
	public void queryLine()
	{
		try
		{
			String region = "beijing";
			StringBuffer stringBuffer = new StringBuffer().append("baidumap://map/direction?")
					.append("region=" + region).append("&origin=" + "") // 起点
					.append("&destination=" + alarm.getLat() + "," + alarm.getLng()) // 终点
					.append("&mode=driving"); // 导航路线方式
			Uri uri = Uri.parse(stringBuffer.toString());
			System.out.println("url:" + uri.getQuery());
			Intent it = new Intent();
			it.setData(uri);
			startActivityForResult(it, 8); // 启动调用
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "还未安装百度地图，导航失败。", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 查询水源
	 */
	private void queryWater(int range)
	{
		mMapView.getMap().clear();
		markerFire(alarm.getLat(), alarm.getLng());
		MapViewUtils.drawCircle(mMapView, new LatLng(alarm.getLat(), alarm.getLng()), range);
		RequestParams params = new RequestParams("https://fire-command.example/api/myNew3/synbansy2.htm");
		params.addQueryStringParameter("city", "taiyuan");
		params.addQueryStringParameter("banjin", range + "");
		params.addQueryStringParameter("lat", alarm.getLat() + "");
		params.addQueryStringParameter("lng", alarm.getLng() + "");
		params.addHeader("token", SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account")
				.getToken());
		Cancelable cancelable = x.http().get(params, new CommonCallback<JSONObject>()
		{
			@Override
			public void onCancelled(CancelledException cex)
			{
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(JSONObject result)
			{
				System.out.println("查询结果：" + result);
				try
				{
					if (result.getInt("code") == 200)
					{
						JSONObject data = result.getJSONObject("data");
						// Cleared only after a 200 reply. Old entries stay until then, but their
						// markers are already gone from the map.
						waterList.clear();
						JSONArray shuiArray = data.getJSONArray("shuiList");
						for (int i = 0; i < shuiArray.length(); i++)
						{
							Water water = new Gson().fromJson(shuiArray.getString(i), Water.class);
							waterList.add(water);
							BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.water_flug);
							Bundle bundle = new Bundle();
							bundle.putInt("index", i);
							bundle.putString("type", "sy"); // 水源
							OverlayOptions option = new MarkerOptions().position(new LatLng(water.getLat(), water.getLng())).icon(bitmap)
									.draggable(false).extraInfo(bundle);
							mMapView.getMap().addOverlay(option);
						}
					}
					else if (result.getInt("code") == 400404) // 查询失败
					{
						Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
					}
					else if (result.getInt("code") == 300)
					{
						Toast.makeText(getApplicationContext(), "没有权限", Toast.LENGTH_SHORT).show();
					}
					else if (result.getInt("code") == 600)
					{
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		cancelList.add(cancelable);
	}

	/**
	 * Routes a tap by the marker's type extra. The index is read from the list that the same query
	 * filled, so it stays valid until the next query refills that list. Markers without extra
	 * info, such as the location marker and the ring, do nothing. A stale or missing index throws,
	 * and the catch shows its message.
	 */
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		Bundle info = marker.getExtraInfo();
		try
		{
			if (info != null)
			{
				if (info.getString("type").equals("zd")) // 附近中队
				{
					System.out.println("点击中队marker");
					Intent intent = new Intent(this, OnekeyOrgDialog.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", zdList.get(info.getInt("index"))); // index
					intent.putExtra("data", bundle);
					startActivityForResult(intent, 8);
				}
				else if (info.getString("type").equals("sy")) // 水源
				{
					System.out.println("点击水源marker");
					Intent intent = new Intent(this, WaterDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", waterList.get(info.getInt("index"))); // index
					intent.putExtra("data", bundle);
					startActivityForResult(intent, 8);
				}
				else if (info.getString("type").equals("zddw")) // 重点单位
				{
					System.out.println("点击重点单位marker " + marker.getTitle());
					Intent intent = new Intent(this, ImportDialogActivity.class);
					// Unlike the squadron and water cases, the key unit goes straight into the
					// intent rather than inside a bundle.
					intent.putExtra("data", impList.get(info.getInt("index"))); // index
					startActivityForResult(intent, 8);
				}
				else if (info.getString("type").equals("hd")) // 火灾
				{
					System.out.println("点击着火点");
					Intent intent = new Intent(this, PanoramaActivity.class);
					intent.putExtra("longitude", alarm.getLng());
				    intent.putExtra("latitude", alarm.getLat());
				    startActivityForResult(intent, 8);
				}
				else if (info.getString("type").equals("zls")) // 正在出警车辆
				{
					System.out.println("点击出警车辆");
					Toast.makeText(getApplicationContext(), "点击出警车辆", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, CarDialogActivity.class);
					intent.putExtra("data", carList.get(info.getInt("index")));
					intent.putExtra("type", 1);
					startActivityForResult(intent, 8);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// Returns false in every case, including when a detail screen was opened.
		return false;
	}

	/**
	 * Radio buttons call this both for the button being unchecked and for the one being checked.
	 * Only the isChecked branch redraws, but cancelTask runs for both calls.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
			case R.id.rbtnRangeOne :
				cancelTask();
				if (isChecked)
				{
					// Only the selected button gets its _chk drawable, and the other three go back
					// to normal.
					rbtnRangeOne.setBackground(getResources().getDrawable(R.drawable.range_one_chk));
					rbtnRangeTwo.setBackground(getResources().getDrawable(R.drawable.range_two));
					rbtnRangeThree.setBackground(getResources().getDrawable(R.drawable.range_three));
					rbtnRangeFour.setBackground(getResources().getDrawable(R.drawable.range_four));
					// Before the alarm loads, only the button look changes.
					if (alarm == null)
					{
						break;
					}
					mMapView.getMap().clear();
					markerFire(alarm.getLat(), alarm.getLng());
					MapViewUtils.drawCircle(mMapView, new LatLng(alarm.getLat(), alarm.getLng()), RADIUS_ONE);
					// Redraws the ring at once, then repeats the last category query at the new
					// radius. That query clears the map and redraws the fire marker and ring again
					// before it adds its markers.
					if (clickWhat != null && "water".equals(clickWhat))
					{
						queryWater(RADIUS_ONE);
					}
					else if ("importent".equals(clickWhat))
					{
						queryImportent(RADIUS_ONE);
					}
				}
				break;
			case R.id.rbtnRangeTwo :
				cancelTask();
				if (isChecked)
				{
					rbtnRangeOne.setBackground(getResources().getDrawable(R.drawable.range_one));
					rbtnRangeTwo.setBackground(getResources().getDrawable(R.drawable.range_two_chk));
					rbtnRangeThree.setBackground(getResources().getDrawable(R.drawable.range_three));
					rbtnRangeFour.setBackground(getResources().getDrawable(R.drawable.range_four));
					if (alarm == null)
					{
						break;
					}
					mMapView.getMap().clear();
					markerFire(alarm.getLat(), alarm.getLng());
					MapViewUtils.drawCircle(mMapView, new LatLng(alarm.getLat(), alarm.getLng()), RADIUS_TWO);
					if (clickWhat != null && "water".equals(clickWhat))
					{
						queryWater(RADIUS_TWO);
					}
					else if ("importent".equals(clickWhat))
					{
						queryImportent(RADIUS_TWO);
					}
				}
				break;
			case R.id.rbtnRangeThree :
				cancelTask();
				if (isChecked)
				{
					rbtnRangeOne.setBackground(getResources().getDrawable(R.drawable.range_one));
					rbtnRangeTwo.setBackground(getResources().getDrawable(R.drawable.range_two));
					rbtnRangeThree.setBackground(getResources().getDrawable(R.drawable.range_three_chk));
					rbtnRangeFour.setBackground(getResources().getDrawable(R.drawable.range_four));
					if (alarm == null)
					{
						break;
					}
					mMapView.getMap().clear();
					markerFire(alarm.getLat(), alarm.getLng());
					MapViewUtils.drawCircle(mMapView, new LatLng(alarm.getLat(), alarm.getLng()), RADIUS_THREE);
					if (clickWhat != null && "water".equals(clickWhat))
					{
						queryWater(RADIUS_THREE);
					}
					else if ("importent".equals(clickWhat))
					{
						queryImportent(RADIUS_THREE);
					}
				}
				break;
			case R.id.rbtnRangeFour :
				cancelTask();
				if (isChecked)
				{
					rbtnRangeOne.setBackground(getResources().getDrawable(R.drawable.range_one));
					rbtnRangeTwo.setBackground(getResources().getDrawable(R.drawable.range_two));
					rbtnRangeThree.setBackground(getResources().getDrawable(R.drawable.range_three));
					rbtnRangeFour.setBackground(getResources().getDrawable(R.drawable.range_four_chk));
					if (alarm == null)
					{
						break;
					}
					mMapView.getMap().clear();
					markerFire(alarm.getLat(), alarm.getLng());
					MapViewUtils.drawCircle(mMapView, new LatLng(alarm.getLat(), alarm.getLng()), RADIUS_FOUR);
					if (clickWhat != null && "water".equals(clickWhat))
					{
						queryWater(RADIUS_FOUR);
					}
					else if ("importent".equals(clickWhat))
					{
						queryImportent(RADIUS_FOUR);
					}
				}
				break;
			default :
				break;
		}
	}

	/**
	 * Each location fix stores nowPos and adds another walk icon at the device's position. These
	 * markers have no extra info, and the next map clear removes them.
	 */
	public class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Receive Location
			nowPos = new LatLng(location.getLatitude(), location.getLongitude());
			// 添加本地位置标记
			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_walk_route);
			OverlayOptions option = new MarkerOptions().position(nowPos).icon(bd).draggable(false);
			mMapView.getMap().addOverlay(option);
		}

		@Override
		public void onConnectHotSpotMessage(String s, int i)
		{
		}
	}

	/**
	 * Every screen started here uses request code 8. When any of them returns, the alarm and its
	 * units are loaded again whatever the result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		fillData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * Stops the car refresh loop and location updates and destroys the map view. Then it cancels
	 * every request still in cancelList, so callbacks do not touch the destroyed views.
	 */
	@Override
	protected void onDestroy()
	{
		cancelTask();// cancle runable
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		mMapView.onDestroy();
		super.onDestroy();
		for (int i = 0; i < cancelList.size(); i++)
			cancelList.get(i).cancel();
	}

	/**
	 * The loop is cancelled after super returns, which starts closing the screen. The handler is
	 * the main looper's, so the repost is removed before it can run again.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		cancelTask();
	}

}
