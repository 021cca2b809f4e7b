/*
 * Shows one car's details in a dialog-sized window and leads on to its live monitor or its work
 * records. onCreate sizes the window and reads a Car from the launching intent's "data" extra and
 * a status code from its "type" extra. It fills the injected views from them, and the click
 * handler passes the same Car on under the "car" extra. When the "data" extra is null the activity
 * finishes before touching any view.
 */
package com.privalio.xfy.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.entity.Car;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_car_dialog)
public class CarDialogActivity extends Activity {
	@ViewInject(R.id.tvName)
	private TextView tvName;
	@ViewInject(R.id.tvBrand)
	private TextView tvBrand;
	@ViewInject(R.id.tvArmer)
	private TextView tvArmer;
	@ViewInject(R.id.tvPlace)
	private TextView tvPlace;					//所在地址
	@ViewInject(R.id.tvSpeed)
	private TextView tvSpeed;					//车速
	@ViewInject(R.id.tvNumber)
	private TextView tvNumber;
	@ViewInject(R.id.tvState)
	private TextView tvState;					//车辆状态
	@ViewInject(R.id.ivState)
	private ImageView ivState;					//车辆状态图标
	@ViewInject(R.id.monitorshow)
	private LinearLayout lMonitorshow;			//是否显示监控按钮
	@ViewInject(R.id.ibtnClose)
	private ImageButton ibtnClose;				//关闭窗口按钮
	@ViewInject(R.id.btnRecord)
	private Button btnRecord;					//查看战勤记录按钮
	@ViewInject(R.id.btnMonitor)
	private Button btnMonitor;					//查看车辆实时监控按钮
	private Car car = null;						//车辆对象
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout named in @ContentView, fills the @ViewInject fields and binds the @Event
		// handler, so it must run before any view is used.
		x.view().inject(this);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Only the width from the dimension resources is applied; the window stays fully opaque
		// with a dim amount of 0.6 for what lies behind it.
		int width = Math.round(getResources().getDimension(R.dimen.car_message_width));
		int height = Math.round(getResources().getDimension(R.dimen.car_message_height));
		p.width = width;
		p.alpha = 1.0f;
		p.dimAmount = 0.6f;
		getWindow().setAttributes(p);
		car = (Car) getIntent().getExtras().get("data");
		int type = getIntent().getExtras().getInt("type");
		// Returning right after finish keeps the rest of onCreate from reading a null car.
		if(car ==null){
			finish();
			return;
		}
		tvName.setText(car.getType());
		tvArmer.setText(car.getO_name());
		tvPlace.setText(car.getAddress());
		// A null speed shows as "0km/h"; otherwise the unit is appended, so a speed of 45 gives
		// "45km/h".
		tvSpeed.setText((car.getSpeed() == null)?"0km/h":car.getSpeed()+"km/h");
		tvNumber.setText(car.getLicense_plate_number());
		tvBrand.setText(car.getBrand());
		// Codes 1, 2 and 3 each set a label and icon; any other value leaves the layout's default
		// state text and icon as they are.
		if(type==1){						//出警中
			tvState.setText("出警中");
			ivState.setImageResource(R.drawable.car_working);
		}else if(type==2){					//待命中
			tvState.setText("待命中");
			ivState.setImageResource(R.drawable.car_waiting);
		}else if(type==3){					//维修中
			tvState.setText("维修中");
			ivState.setImageResource(R.drawable.car_fix);
		}
		// The panel and the monitor button appear only when the flag is the string "1"; null or
		// any other value hides both with GONE, so they take no space.
		if(car.getFlag()!=null&&car.getFlag().equals("1")){						//是否显示实时监控面板
			lMonitorshow.setVisibility(View.VISIBLE);
			btnMonitor.setVisibility(View.VISIBLE);
		}else{
			lMonitorshow.setVisibility(View.GONE);
			btnMonitor.setVisibility(View.GONE);
		}
	}
	@Event({R.id.btnMonitor,R.id.btnRecord,R.id.ibtnClose})
	private void onClick(View v){
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.btnMonitor:
			intent.setClass(this,CarMonitorActivity.class);
			intent.putExtra("car", car);
			startActivity(intent);
			break;
		case R.id.btnRecord:
			intent.setClass(this, CarWorkRecordActivity.class);
			intent.putExtra("car", car);
			startActivity(intent);
			break;
		case R.id.ibtnClose:
			finish();
			break;
		}
	}
}
