package com.privalio.xfy;

import android.app.Activity;

public class CopListByCoditionActivity extends Activity {
}
