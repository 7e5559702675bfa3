/*
 * Sign-up last step: sends the stored username and the typed password to the server. On success it
 * shows a ForgetDialog, and the dialog's message 1 takes the user to LoginActivity. The parent
 * builds the views and the show/hide toggle, and calls submitPsw from its click handler. The
 * parent keeps its preferences private, so this class opens "Config" itself in onCreate, after
 * super.onCreate, and reads the username that the first sign-up step saved there.
 */
package com.taltador.zbszx1.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.taltador.netvisit.http.HttpPostVisitByStringParamter;
import com.taltador.netvisit.http.IProcessServiceReturn;
import com.taltador.zbszx1.ForgetDialog;
import com.taltador.zbszx1.R;
import com.taltador.zbszx1.bean.Status;
import com.taltador.zbszx1.bean.User;
import com.taltador.zbszx1.common.ServiceInterfaceDef;
import com.taltador.zbszx1.tools.DialogUtils;

import org.json.JSONObject;

public class SignUpSubmitActivity extends SignForgetSubmitActivity {
	/**
	 * Set only when the server reports success, which is also the only path that hands mHandler to
	 * a dialog, so message 1 reaches mHandler only after this field is set.
	 */
	private Dialog dialog;
    private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        sp=getSharedPreferences("Config", Activity.MODE_PRIVATE);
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
		// Opens the login screen and finishes this one so it is not left behind in the back stack.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
        finish();
	}

	@Override
	public void back() {
		super.back();
		finish();
	}

    @Override
    public void submitPsw() {
        super.submitPsw();
        // Falls back to an empty username if the first step never stored one.
        final String username = sp.getString("username","");
        // The password is sent as typed, with no length or content check here.
        final String psw = edtInput.getText().toString();
        DialogUtils.showProgressDialog(this);
        HttpPostVisitByStringParamter.doPost("http://www.quizhub.example/exam/httpclient/ureg.ashx", ServiceInterfaceDef.getSubmitInputParamter(username,psw), "utf-8", new IProcessServiceReturn() {
            @Override
            public void process(String response) {
                DialogUtils.closeProgressDialog();
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(SignUpSubmitActivity.this, "请求失败，可尝试操作", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsonStatus = jsonObject.getJSONObject("status");
                        Status status = new Status();
                        status.code = jsonStatus.getInt("code");
                        status.msg = jsonStatus.getString("msg");
                        // Only 1060 counts as success; a missing result or userid throws into the
                        // catch before the dialog is shown.
                        if (status.code==1060) {
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            User user = new User();
                            user.userid = jsonResult.getString("userid");
                            // The dialog receives mHandler so it can signal back; this step ends
                            // when it sends message 1.
                            dialog = new ForgetDialog(SignUpSubmitActivity.this,R.style.MyDialog,mHandler);
                            dialog.show();
                        } else if (status.code==1061) {
                            Toast.makeText(SignUpSubmitActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SignUpSubmitActivity.this, status.msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Message 1 from the success dialog leads to the login screen
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(SignUpSubmitActivity.this,LoginActivity.class);
                    // Finishes this screen and dismisses the dialog, which is set because only the
                    // success path creates it, then starts the login screen.
                    finish();
                    dialog.dismiss();
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }

    };
}
