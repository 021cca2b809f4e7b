/*
 * Shows the about-us screen: xUtils injects the layout named in @ContentView, then the inherited
 * title bar is set up with the about_us string.
 */
package com.privalio.xfy.setting;

import android.os.Bundle;

import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initTitleBarHideSetting(true, R.string.about_us);
	}
}
