/*
 * Sign-up second step: shows the phone number, lets the user ask for a fresh code once the
 * countdown ends, and checks the typed code with the server before moving to the password screen.
 * The parent's onCreate builds the views, opens the preferences and starts the countdown, so
 * super.onCreate must run before txtPhoneNumber is used. The parent's click handler calls
 * getVerCode for the resend control and getVerCodeChk for the next button. Both requests send
 * phonenum, and the check also sends the id held in the "Config" preferences, which the first step
 * or a later resend stores.
 */
package com.taltador.zbszx1.activity.login;

import android.app.Activity;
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

public class SignUpNextActivity extends SignForgetNextActivity {
    /**
     * phonenum is set once in onCreate; code and id are re-read from the input and the preferences
     * on every check.
     */
    private String phonenum,code,id;
    /**
     * Shadows the parent's public sp; both come from the same "Config" file, so entries written
     * through either one are seen by the other.
     */
    private SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String titleName="注册";
        setTitleName(titleName);
        sp=getSharedPreferences("Config", Activity.MODE_PRIVATE);
        // Falls back to an empty string when no "phoneNumber" entry exists; the label is then
        // blank and requests go out with an empty number.
        phonenum = sp.getString("phoneNumber", "");
        txtPhoneNumber.setText(phonenum);
    }
    @Override
    public void setTitleName(String titleName) {
        super.setTitleName(titleName);
    }
    @Override
    public void jumpTo() {
        super.jumpTo();
        Intent intent = new Intent(this,SignUpSubmitActivity.class);
        startActivity(intent);
    }
    @Override
    public void back() {
        super.back();
        SharedPreferences.Editor editor=sp.edit();
        // Drops the stored phone number before closing, so a later visit starts without it.
        editor.remove("phoneNumber");
        editor.commit();
        finish();
    }
    @Override
    public void getVerCode() {
        super.getVerCode();
        DialogUtils.showProgressDialog(this);
        // Asks for a new code with the same "1" argument the first step uses.
        HttpPostVisitByStringParamter.doPost("http://www.quizhub.example/exam/httpclient/vercodeget.ashx", ServiceInterfaceDef.getVerCodeInputParamter(phonenum,"1"), "utf-8", new IProcessServiceReturn() {
            @Override
            public void process(String response) {
                DialogUtils.closeProgressDialog();
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(SignUpNextActivity.this, "请求失败，可尝试操作", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsonStatus = jsonObject.getJSONObject("status");
                        Status status = new Status();
                        status.code = jsonStatus.getInt("code");
                        status.msg = jsonStatus.getString("msg");
                        // On success only the id entry is replaced, so the next check pairs the
                        // typed code with the latest id.
                        if (status.code==1030){
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            Vercode vercode = new Vercode();
                            vercode.code = jsonResult.getInt("code");
                            vercode.id = jsonResult.getInt("id");
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("id", String.valueOf(vercode.id));
                            editor.commit();
                        } else if (status.code==1031) {
                            Toast.makeText(SignUpNextActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                        } else if (status.code==1032) {
                            Toast.makeText(SignUpNextActivity.this, "手机号码不存在", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SignUpNextActivity.this, status.msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void getVerCodeChk() {
        super.getVerCodeChk();
        // Takes the input exactly as typed, empty included; no format check is done before
        // sending.
        code=edtInput.getText().toString();
        // An empty string goes out as the id when none was ever saved.
        id=sp.getString("id", "");
        DialogUtils.showProgressDialog(this);
        HttpPostVisitByStringParamter.doPost("http://www.quizhub.example/exam/httpclient/vercodechk.ashx", ServiceInterfaceDef.getVerCodsChkInputParamter(phonenum,code,id), "utf-8", new IProcessServiceReturn() {
            @Override
            public void process(String response) {
                DialogUtils.closeProgressDialog();
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(SignUpNextActivity.this, "请求失败，可尝试操作", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsonStatus = jsonObject.getJSONObject("status");
                        Status status = new Status();
                        status.code = jsonStatus.getInt("code");
                        status.msg = jsonStatus.getString("msg");
                        // Only 1040 moves on to SignUpSubmitActivity; this screen stays underneath
                        // because finish is not called.
                        if (status.code==1040){
                            jumpTo();

                        } else if (status.code==1041) {
                            Toast.makeText(SignUpNextActivity.this, "校验失败,请重新获取验证码", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SignUpNextActivity.this, status.msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
