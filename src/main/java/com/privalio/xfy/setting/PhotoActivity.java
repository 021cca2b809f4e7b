package com.privalio.xfy.setting;

import android.app.Activity;

public class PhotoActivity extends Activity {
}
