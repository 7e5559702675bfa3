/*
 * Handles the second recovery step. The user can request a fresh verification code and then submit
 * the typed code for checking; a passing check opens ForgetSubmitActivity. The phone number is
 * read once from the Config preferences in onCreate and used by both requests, and the code id is
 * handed from the resend to the check through the same preferences. back() clears the stored
 * number before closing.
 */
package com.taltador.zbszx1.activity.login;

import android.content.Context;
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

public class ForgetNextActivity extends SignForgetNextActivity {
    private String phonenum;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String titleName="忘记密码";
        setTitleName(titleName);
        sp = getSharedPreferences("Config", Context.MODE_PRIVATE);
        // If phoneNumber is absent, an empty string is shown and sent with both requests. The
        // value is not read again if the preference changes later.
        phonenum=sp.getString("phoneNumber","");
        txtPhoneNumber.setText(phonenum);
    }

    /**重写设置头标题*/
    @Override
    public void setTitleName(String titleName) {
        super.setTitleName(titleName);
    }

    /**跳转函数，完成跳转*/
    @Override
    public void jumpTo() {
        super.jumpTo();
        Intent intent = new Intent(ForgetNextActivity.this,ForgetSubmitActivity.class);
        startActivity(intent);
    }

    /**返回函数，用户点击返回时进行返回*/
    @Override
    public void back() {
        super.back();

        // The stored number is removed before finish(), so a later visit to this screen starts
        // without it.
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("phoneNumber");
        editor.commit();

        finish();
    }

    @Override
    public void getVerCode() {
        //用户点击获取验证码时触发获取验证码的处理
        super.getVerCode();
        DialogUtils.showProgressDialog(ForgetNextActivity.this);
        // Uses the same request as the first step, so a resend overwrites the stored id, and
        // getVerCodeChk sends whichever id was committed last.
        HttpPostVisitByStringParamter.doPost("http://www.newsapp.example/exam/httpclient/vercodeget.ashx", ServiceInterfaceDef.getVerCodeInputParamter(phonenum, "2"), "utf-8", new IProcessServiceReturn() {
            @Override
            public void process(String response) {
                DialogUtils.closeProgressDialog();
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(ForgetNextActivity.this, "请求失败，可尝试操作", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsonStatus = jsonObject.getJSONObject("status");
                        Status status = new Status();
                        status.code = jsonStatus.getInt("code");

                        // Only the returned id is kept; it is what getVerCodeChk later sends
                        // alongside the typed code.
                        if(status.code==1030){
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            Vercode vercode = new Vercode();
                            vercode.code = jsonResult.getInt("code");
                            vercode.id = jsonResult.getInt("id");
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("id", String.valueOf(vercode.id));
                            editor.commit();
                        }else if(status.code==1031){
                            Toast.makeText(ForgetNextActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                        }else if(status.code==1032){
                            Toast.makeText(ForgetNextActivity.this, "手机号码不存在", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(ForgetNextActivity.this, jsonStatus.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**验证码与用户输入信息是否一致*/
    @Override
    public void getVerCodeChk() {
        super.getVerCodeChk();
        String code=edtInput.getText().toString();
        // An id that was never saved is sent as an empty string. The typed code goes out as
        // entered, with no trimming or length check.
        String id=sp.getString("id","");

        DialogUtils.showProgressDialog(ForgetNextActivity.this);
        HttpPostVisitByStringParamter.doPost("http://www.newsapp.example/exam/httpclient/vercodechk.ashx", ServiceInterfaceDef.getVerCodsChkInputParamter(phonenum, code, id), "utf-8", new IProcessServiceReturn() {
            @Override
            public void process(String response) {
                DialogUtils.closeProgressDialog();
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(ForgetNextActivity.this, "请求失败，可尝试操作", Toast.LENGTH_SHORT).show();
                } else {
                    try {

                        JSONObject jo = new JSONObject(response);
                        JSONObject jsonStatus = jo.getJSONObject("status");
                        Status status = new Status();
                        status.code = jsonStatus.getInt("code");
                        // msg is read before the branch, so a status without msg throws into the
                        // catch, and even a 1040 code then does not advance.
                        status.msg = jsonStatus.getString("msg");

                        // 1040 opens the password screen and 1041 asks for a new code. Any other
                        // code shows the server's message.
                        if (status.code == 1040) {
                            jumpTo();
                        } else if (status.code == 1041) {
                            Toast.makeText(ForgetNextActivity.this, "校验失败,请重新获取验证码", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ForgetNextActivity.this, status.msg , Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
