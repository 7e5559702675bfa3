/*
 * Sign-up first step: checks the typed phone number, asks the server whether it is free, and if so
 * requests a code for it and moves to the next screen. It inherits the layout, edtInput and sp
 * from SignForgetActivity, and overrides the title, back, jumpTo and getCode hooks. The two
 * requests are chained, since the second is sent only from inside the first one's callback. The id
 * and username saved at the end are what SignUpNextActivity and SignUpSubmitActivity read later.
 */
package com.taltador.zbszx1.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.taltador.netvisit.http.HttpPostVisitByStringParamter;
import com.taltador.netvisit.http.IProcessServiceReturn;
import com.taltador.zbszx1.bean.Status;
import com.taltador.zbszx1.bean.Vercode;
import com.taltador.zbszx1.common.ServiceInterfaceDef;
import com.taltador.zbszx1.tools.DialogUtils;

import org.json.JSONObject;

public class SignUpActivity extends SignForgetActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String titleName = "注册";
		setTitleName(titleName);
	}
	@Override
	public void setTitleName(String titleName) {
		super.setTitleName(titleName);
	}
	@Override
	public void jumpTo() {
		super.jumpTo();
		Intent intent = new Intent(this,SignUpNextActivity.class);
		startActivity(intent);
	}

	@Override
	public void back() {
		super.back();
		// Closes this screen without touching the stored preferences.
		finish();
	}

	@Override
	public void getCode() {
		super.getCode();
		final String phonenum = edtInput.getText().toString();
		// Accepts exactly 11 digits starting with 13, 14, 17, 18 or 19, or with 15 followed by any
		// digit but 4. For example, 15012345678 passes, while 15412345678 and the ten-digit
		// 1381234567 fail and get the toast below.
		String regexPhone = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
		if ( phonenum.matches(regexPhone)){
			HttpPostVisitByStringParamter.doPost("http://www.quizhub.example/exam/httpclient/verloginname.ashx", ServiceInterfaceDef.getCheckPhoneInputParamter(phonenum), "utf-8", new IProcessServiceReturn() {
				@Override
				public void process(String response) {
					// An empty or null reply to the first request only shows a toast; nothing is
					// retried.
					if (TextUtils.isEmpty(response)) {
						Toast.makeText(SignUpActivity.this, "请求失败，可尝试操作", Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject jsonStatus = jsonObject.getJSONObject("status");
							Status status = new Status();
							status.code = jsonStatus.getInt("code");
							// Code 1050 leads to the code request and 1051 to a toast; any other
							// code falls through with no message to the user.
							if (status.code==1050){
								// The progress dialog covers only the second request and is closed
								// at the start of its callback, on every outcome.
								DialogUtils.showProgressDialog(SignUpActivity.this);
								HttpPostVisitByStringParamter.doPost("http://www.quizhub.example/exam/httpclient/vercodeget.ashx", ServiceInterfaceDef.getVerCodeInputParamter(phonenum,"1"), "utf-8", new IProcessServiceReturn() {
									@Override
									public void process(String response) {
										DialogUtils.closeProgressDialog();
										// Only null is tested here; an empty reply makes the
										// JSONObject constructor throw and ends in the catch below
										// without a toast.
										if (response == null ) {
											Toast.makeText(SignUpActivity.this, "请求失败，可尝试操作", Toast.LENGTH_SHORT).show();
										} else {
											try {
												JSONObject jsonObject = new JSONObject(response);
												JSONObject jsonStatus = jsonObject.getJSONObject("status");
												Status status = new Status();
												status.code = jsonStatus.getInt("code");
												status.msg = jsonStatus.getString("msg");
												if (status.code==1030){
													// The next screen is started before the id is
													// stored; SignUpNextActivity reads id only when its
													// next button is pressed.
													jumpTo();
													JSONObject jsonResult = jsonObject.getJSONObject("result");
													Vercode vercode = new Vercode();
													vercode.code = jsonResult.getInt("code");
													vercode.id = jsonResult.getInt("id");
													System.out.println("返回的id:" +vercode.id);
													SharedPreferences.Editor editor = sp.edit();
													// Clears any old "code" entry and saves the server's
													// id, plus the phone number as "username", which
													// SignUpSubmitActivity sends along with the
													// password.
													editor.remove("code");
													editor.putString("id",String.valueOf(vercode.id));
													editor.putString("username",phonenum);
													editor.commit();
												} else if (status.code==1031) {
													Toast.makeText(SignUpActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
												} else if (status.code==1032) {
													Toast.makeText(SignUpActivity.this, "手机号码不存在", Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(SignUpActivity.this, status.msg, Toast.LENGTH_SHORT).show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
							}
							else if(status.code==1051){
								Toast.makeText(SignUpActivity.this, "用户已存在，请重新输入", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A malformed reply or a missing field is only printed, and the user
							// sees nothing.
							e.printStackTrace();
						}
					}
				}
			});

		} else {
			Toast.makeText(this, "请输入合法的手机号", Toast.LENGTH_SHORT).show();
		}
	}

}
