package com.privalio.xfy;

import android.app.Activity;

public class ImportDialogActivity extends Activity {
}
