/*
 * Dialog with one confirm button whose content layout each subclass supplies. The constructor
 * stores the handler and layout id; onCreate applies the layout and wires the button.
 */
package com.taltador.zbszx1;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * 只有一个确定按钮的提示框：显示给定的布局，点击确定后向 handler 发送消息 1，由调用方关闭
 */
class SureDialog extends Dialog implements View.OnClickListener {

	private Handler mHandler;
	private int mLayoutId;

	SureDialog(Context context, int theme, Handler handler, int layoutId) {
		super(context, theme);
		mHandler = handler;
		mLayoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutId);
		// Every layout given must contain a view with id txtSure, because the listener is set on
		// it without a null check.
		TextView txtSure = (TextView) findViewById(R.id.txtSure);
		txtSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Sent on every click; the dialog stays open until its owner acts on the message.
		mHandler.sendEmptyMessage(1);
	}
}
