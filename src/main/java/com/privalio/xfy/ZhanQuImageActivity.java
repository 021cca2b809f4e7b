package com.privalio.xfy;

import android.app.Activity;

public class ZhanQuImageActivity extends Activity {
}
