package com.privalio.xfy.onekey;

import android.app.Activity;

public class OnekeyDangerActivity extends Activity {
}
