package com.privalio.xfy;

import android.app.Activity;

public class ConfirmActivity extends Activity {
}
