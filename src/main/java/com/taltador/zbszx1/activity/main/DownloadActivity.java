/*
 * Screen that only shows its layout and closes from its back button.
 */
package com.taltador.zbszx1.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.taltador.zbszx1.R;

/**
 * 题库应用未安装时显示的下载页面
 */
public class DownloadActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		findViewById(R.id.layBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click closes the screen.
		finish();
	}
}
