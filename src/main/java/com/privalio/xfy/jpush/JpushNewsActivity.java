/*
 * Opened from a JPush notification, it reads "aid" from the notification's extra JSON and loads
 * the matching article page into webView1. If the JSON cannot be parsed, it shows a load-failure
 * toast and the WebView stays empty.
 */
package com.privalio.xfy.jpush;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_news)
public class JpushNewsActivity extends TitleActivity{
	@ViewInject(R.id.webView1) private WebView webView1;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	x.view().inject(this);
    	if(getIntent()!=null){
    		Bundle b = getIntent().getExtras();
			try {
				// The id is appended to the query string unencoded, with the city fixed to
				// taiyuan.
				String aid = new JSONObject(b.getString(JPushInterface.EXTRA_EXTRA)).getString("aid");
				webView1.loadUrl("http://api.example/open/ylarticle.htm?city=taiyuan&aid="+aid);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "文章加载失败", Toast.LENGTH_SHORT).show();
			}
    	}
	}
}
