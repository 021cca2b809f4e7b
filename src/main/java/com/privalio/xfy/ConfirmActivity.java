/*
 * Shows a yes/no question passed as extra "title" and returns result code 23 only on confirm.
 */
package com.privalio.xfy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Asks the question given as extra "title"; confirm returns result 23, cancel returns nothing.
 */
public class ConfirmActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        ((TextView) findViewById(R.id.tvConfirmTitle)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.btnConfirmOk).setOnClickListener(this);
        findViewById(R.id.btnConfirmCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel leaves the result unset, so the caller receives the Activity default,
        // RESULT_CANCELED, the same as when back is pressed.
        if (v.getId() == R.id.btnConfirmOk) {
            setResult(23);
        }
        // Both buttons close the screen.
        finish();
    }
}
