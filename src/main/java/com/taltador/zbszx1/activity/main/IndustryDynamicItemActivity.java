/*
 * Reuses the ad detail screen, overriding only readExtras to read the url, title and content
 * extras.
 */
package com.taltador.zbszx1.activity.main;

import android.content.Intent;

/**
 * 行业动态新闻详情：与广告详情相同的页面，读取新闻的地址、标题和内容
 */
public class IndustryDynamicItemActivity extends AdsDeatilActivity {

	@Override
	protected void readExtras(Intent intent) {
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
	}
}
