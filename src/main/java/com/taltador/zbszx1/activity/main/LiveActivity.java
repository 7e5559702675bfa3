/*
 * Screen with a back button and a JavaScript-enabled WebView that loads the address getUrl
 * returns; subclasses change only that address.
 */
package com.taltador.zbszx1.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltador.zbszx1.R;
import com.taltador.zbszx1.common.AppConfig;

/**
 * 直播课堂：在WebView中打开直播地址
 */
public class LiveActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// getUrl is read once, at creation, so the address must be set before the screen starts.
		webView.loadUrl(getUrl());
		findViewById(R.id.layBack).setOnClickListener(this);
	}

	/** 首页广告接口返回的直播地址 */
	protected String getUrl() {
		return AppConfig.LiveUrl;
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click closes the screen.
		finish();
	}
}
