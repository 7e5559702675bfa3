/*
 * Base screen for entering a password, with a title bar, a submit button and a button that shows
 * or hides the typed characters. onCreate loads the layout and opens the "Config" preferences
 * before initView wires the clicks. Back and submit clicks go to the empty back and submitPsw
 * hooks that subclasses override, while the show/hide toggle is handled here.
 */
package com.taltador.zbszx1.activity.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltador.zbszx1.R;

public class SignForgetSubmitActivity extends Activity implements View.OnClickListener {
	private LinearLayout layTitle;
	private TextView txtTitle;
	private RelativeLayout layBack;
	private Button btnSubmit, btnSwitch;
	public EditText edtInput;
	/**
	 * Private, so subclasses that need these preferences have to open the "Config" file
	 * themselves.
	 */
	private SharedPreferences sp;
	/**
	 * 0 means the input is masked and 1 means visible; each press moves it to the other value, so
	 * it stays within 0 and 1.
	 */
	int switchState=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signforgetsubmit);
		sp = getSharedPreferences("Config", Activity.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		layTitle = (LinearLayout) this.findViewById(R.id.layTitle);
		layBack = (RelativeLayout) layTitle.findViewById(R.id.layBack);
		txtTitle = (TextView) layTitle.findViewById(R.id.txtTitle);
		btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
		btnSwitch = (Button) this.findViewById(R.id.btnSwitch);
		edtInput = (EditText) this.findViewById(R.id.edtInput);
		layBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnSwitch.setOnClickListener(this);
	}

	public void setTitleName(String titleName) {
		txtTitle.setText(titleName);
	}

	/**
	 * Empty hooks; onClick calls back and submitPsw, and subclasses fill in all three.
	 */
	public void jumpTo() {
	}

	public void back() {
	}

	public void submitPsw() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layBack:
			back();
			break;
		case R.id.btnSubmit:
			submitPsw();
			break;
		case R.id.btnSwitch:
			// Toggles between showing and hiding the password
			if (switchState==0) {
				btnSwitch.setBackgroundResource(R.drawable.regsiter_btn_onswitch);
				edtInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// Keeps the cursor after the last character once the input type has changed.
				edtInput.setSelection(edtInput.getText().length());
				switchState ++ ;
			} else if (switchState == 1) {
				btnSwitch.setBackgroundResource(R.drawable.regsiter_btn_offswitch);
				edtInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				edtInput.setSelection(edtInput.getText().length());
				switchState -- ;
			}
			break;
		default:
			break;
		}
	}
}
