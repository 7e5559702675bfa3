/*
 * Phone-number entry screen, titled through setTitleName: a TextWatcher enables the code button
 * and the clear icon only while the input is an 11-character string starting with '1'. Pressing
 * the button saves the number under "phoneNumber" in the shared "Config" preferences and then
 * calls getCode. The back area calls back().
 */
package com.taltador.zbszx1.activity.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltador.zbszx1.R;

public class SignForgetActivity extends Activity implements View.OnClickListener {
	private int id = -1;
	private RelativeLayout layBack;
	private TextView txtTitle;
	public EditText edtInput;
	private ImageView imgClose;
	private Button btnCode;
	private boolean isLoading = false;

	private LinearLayout layTitle;
	public SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signforget);
		sp = this.getSharedPreferences("Config", Activity.MODE_PRIVATE);

		initView();

		edtInput.addTextChangedListener(new TextWatcher() {
			int lengthBefore = 0;
			int location = 0;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				// The length and cursor position before each edit are captured here.
				lengthBefore = s.length();
				location = edtInput.getSelectionStart();

			}

			public void afterTextChanged(Editable s) {

				// The length test runs first, so an empty field never reaches charAt(0). For
				// example, "12345678901" enables the button, while "2345678901" (10 characters) or
				// "23456789012" keeps it grey and disabled.
				if (s.length() != 11 || s.charAt(0) != '1') {
					btnCode.setClickable(false);
					btnCode.setBackgroundResource(R.drawable.btn_gray);
					btnCode.setTextColor(getResources().getColor(
							R.color.line_color));
					btnCode.setClickable(false);
					btnCode.setEnabled(false);
					btnCode.setFocusable(false);
					imgClose.setVisibility(View.GONE);

				} else if (s.length() == 11 && s.charAt(0) == '1') {
					btnCode.setClickable(true);
					btnCode.setBackgroundResource(R.drawable.btn_red);
					btnCode.setTextColor(getResources()
							.getColor(R.color.white));
					btnCode.setClickable(true);
					btnCode.setFocusable(true);
					btnCode.setEnabled(true);
					// The clear icon is shown only while the number is valid.
					imgClose.setVisibility(View.VISIBLE);

				}

			}
		});
	}

	/**
	 * Must be called after initView, because txtTitle is null before then.
	 */
	public void setTitleName(String titleName) {

		txtTitle.setText(titleName);
	}

	public void initView() {
		layTitle = (LinearLayout) findViewById(R.id.layTitle);

		// The title and back views are looked up inside the layTitle layout.
		txtTitle = (TextView) layTitle.findViewById(R.id.txtTitle);
		layBack = (RelativeLayout) layTitle.findViewById(R.id.layBack);

		imgClose = (ImageView) findViewById(R.id.imgClose);
		edtInput = (EditText) findViewById(R.id.edtInput);
		btnCode = (Button) findViewById(R.id.btnCode);

		layBack.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		imgClose.setOnClickListener(this);

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layBack:
			back();
			break;
		case R.id.btnCode:
			SharedPreferences.Editor editor = sp.edit();

			// The number is saved before getCode runs, so code reading "phoneNumber" from "Config"
			// sees the value just entered.
			editor.putString("phoneNumber", edtInput.getText().toString());

			editor.commit();
			getCode();

			break;

		case R.id.imgClose:
			// Clearing the text fires the watcher, which disables the button and hides this icon
			// again.
			edtInput.setText("");
			break;
		}
	}

	public void back() {

	}

	public void getCode() {

	}

	public void jumpTo() {

	}
}
