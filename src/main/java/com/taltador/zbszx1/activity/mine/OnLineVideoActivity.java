/*
 * Reuses the live screen, overriding getUrl so it loads AppConfig.onlinevideo.
 */
package com.taltador.zbszx1.activity.mine;

import com.taltador.zbszx1.activity.main.LiveActivity;
import com.taltador.zbszx1.common.AppConfig;

/**
 * 我的课程中的直播：与直播课堂相同的页面，打开课程接口返回的在线视频地址
 */
public class OnLineVideoActivity extends LiveActivity {

	@Override
	protected String getUrl() {
		return AppConfig.onlinevideo;
	}
}
