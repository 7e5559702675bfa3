/*
 * Shows the undeveloped layout through SureDialog, passing the theme and handler through
 * unchanged.
 */
package com.taltador.zbszx1;

import android.content.Context;
import android.os.Handler;

/**
 * 功能尚在开发中的提示框：点击确定后向 handler 发送消息 1，由调用方关闭
 */
public class UnDevelopedDialog extends SureDialog {

	public UnDevelopedDialog(Context context, int theme, Handler handler) {
		super(context, theme, handler, R.layout.alertdialog_undeveloped);
	}
}
