/*
 * Shows the forget layout through SureDialog, passing the theme and handler through unchanged.
 */
package com.taltador.zbszx1;

import android.content.Context;
import android.os.Handler;

/**
 * 注册或重设密码成功后的提示框：点击确定后向 handler 发送消息 1，由调用方关闭
 */
public class ForgetDialog extends SureDialog {

	public ForgetDialog(Context context, int theme, Handler handler) {
		super(context, theme, handler, R.layout.alertdialog_forget);
	}
}
