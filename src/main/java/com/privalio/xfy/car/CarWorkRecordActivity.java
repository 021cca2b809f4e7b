package com.privalio.xfy.car;

import android.app.Activity;

public class CarWorkRecordActivity extends Activity {
}
