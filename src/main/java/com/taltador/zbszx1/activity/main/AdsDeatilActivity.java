/*
 * Screen with a back button, a title and a WebView showing a page from the starting intent; the
 * share button opens a share popup for that page. The intent's values are read into url, title and
 * content before any view is set up, and subclasses change only which extras are read.
 */
package com.taltador.zbszx1.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltador.zbszx1.R;
import com.taltador.zbszx1.SharePopupWindow;

/**
 * 广告详情：在标题栏下用WebView显示广告页面，标题栏的分享按钮打开分享窗口
 */
public class AdsDeatilActivity extends Activity implements View.OnClickListener {
	private RelativeLayout layBack;
	private RelativeLayout layShare;
	private TextView txtTitle;
	private WebView webView;
	private SharePopupWindow sharePopupWindow;
	/**
	 * Protected so subclasses fill them in readExtras; a missing extra leaves the field null.
	 */
	protected String url;
	protected String title;
	protected String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_detils);
		// Must run before the views are bound, since the title and the page load both read these
		// fields.
		readExtras(getIntent());
		layBack = (RelativeLayout) findViewById(R.id.layBack);
		layShare = (RelativeLayout) findViewById(R.id.layShare);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		webView = (WebView) findViewById(R.id.webView);
		txtTitle.setText(title);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面中的链接继续在当前WebView中打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		layBack.setOnClickListener(this);
		layShare.setOnClickListener(this);
	}

	/** 读取页面地址、标题和分享内容 */
	protected void readExtras(Intent intent) {
		url = intent.getStringExtra("adUrl");
		title = intent.getStringExtra("adtitle");
		content = intent.getStringExtra("adcontent");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layBack:
			finish();
			break;
		case R.id.layShare:
			// Created on the first tap with the values read in onCreate, then reused.
			if (sharePopupWindow == null) {
				sharePopupWindow = new SharePopupWindow(this, url, title, content);
			}
			sharePopupWindow.showPopupWindow(layShare);
			break;
		default:
			break;
		}
	}
}
