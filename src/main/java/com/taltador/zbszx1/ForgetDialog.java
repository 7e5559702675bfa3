package com.taltador.zbszx1;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * 注册或重设密码成功后的提示框：点击确定后向 handler 发送消息 1，由调用方关闭
 */
public class ForgetDialog extends Dialog implements View.OnClickListener {

	private Handler mHandler;

	public ForgetDialog(Context context, int theme, Handler handler) {
		super(context, theme);
		mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertdialog_forget);
		TextView txtSure = (TextView) findViewById(R.id.txtSure);
		txtSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mHandler.sendEmptyMessage(1);
	}
}
