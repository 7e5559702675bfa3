/*
 * Shows the login layout through SureDialog, passing the theme and handler through unchanged.
 */
package com.taltador.zbszx1;

import android.content.Context;
import android.os.Handler;

/**
 * 用户名或密码有误时的提示框：点击确定后向 handler 发送消息 1，由调用方关闭
 */
public class LoginDialog extends SureDialog {

	public LoginDialog(Context context, int theme, Handler handler) {
		super(context, theme, handler, R.layout.alertdialog_login);
	}
}
