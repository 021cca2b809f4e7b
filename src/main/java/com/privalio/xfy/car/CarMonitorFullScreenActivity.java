package com.privalio.xfy.car;

import android.app.Activity;

public class CarMonitorFullScreenActivity extends Activity {
}
