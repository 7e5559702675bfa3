/*
 * Handles the first step of password recovery. It checks the typed number locally, asks the server
 * whether the number is registered and, if so, requests a verification code and opens
 * ForgetNextActivity. The two requests are nested, so the code request is sent only from inside
 * the registered branch of the first callback. On success, the returned code id and the number are
 * written to sp, which this class inherits from SignForgetActivity together with edtInput.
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

public class ForgetActivity extends SignForgetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String titleName="忘记密码";
        setTitleName(titleName);
    }

    /**重写设置标题*/
    @Override
    public void setTitleName(String titleName) {
        super.setTitleName(titleName);
    }

    /**点击下一步完成跳转*/
    @Override
    public void jumpTo() {
        // No finish() call follows, so this screen stays on the back stack under
        // ForgetNextActivity.
        super.jumpTo();
        Intent intent = new Intent(ForgetActivity.this,ForgetNextActivity.class);
        startActivity(intent);
    }

    /**点击返回键完成返回操作*/
    @Override
    public void back() {
        super.back();
        finish();
    }

    @Override
    public void getCode() {
        super.getCode();
        final String phonenum= edtInput.getText().toString();
        // The number must be exactly 11 digits: 13, 14, 17, 18 or 19 followed by any digit, or 15
        // followed by any digit except 4, and then 8 more digits. For example, 15912345678 passes,
        // while 15412345678 and the 10-digit 1381234567 fail and only reach the Toast at the end.
        if(phonenum.matches("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$")){
            /**先判断用户是否存在*/
            HttpPostVisitByStringParamter.doPost("http://www.newsapp.example/exam/httpclient/verloginname.ashx", ServiceInterfaceDef.getCheckPhoneInputParamter(phonenum), "utf-8", new IProcessServiceReturn() {
                @Override
                public void process(String response) {
                    // An empty or null body counts as a failed request. A body that fails to parse
                    // below is only printed, so the user sees no message.
                    if (TextUtils.isEmpty(response)) {
                        Toast.makeText(ForgetActivity.this, "请求失败，可尝试操作", Toast.LENGTH_SHORT).show();
                    } else {
                        try {

                            JSONObject jo = new JSONObject(response);
                            final JSONObject jsonStatus = jo.getJSONObject("status");
                            final Status status = new Status();
                            status.code = jsonStatus.getInt("code");
                            // 1051 continues to the code request and 1050 reports an unregistered
                            // number. Any other code shows the server's msg, which must be present
                            // or getString throws into the catch.
                            if(status.code==1051){
                                //用户存在
                                /**这里先获取验证码*/
                                DialogUtils.showProgressDialog(ForgetActivity.this);

                                // The number captured before the first request is reused here, so
                                // editing edtInput in the meantime does not change which number
                                // gets the code.
                                HttpPostVisitByStringParamter.doPost("http://www.newsapp.example/exam/httpclient/vercodeget.ashx", ServiceInterfaceDef.getVerCodeInputParamter(phonenum, "2"), "utf-8", new IProcessServiceReturn() {
                                    @Override
                                    public void process(String response) {
                                        DialogUtils.closeProgressDialog();
                                        if (TextUtils.isEmpty(response)) {
                                            Toast.makeText(ForgetActivity.this, "请求失败，可尝试操作", Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {

                                                JSONObject jsonObject = new JSONObject(response);

                                                JSONObject jsonStatus = jsonObject.getJSONObject("status");
                                                Status status = new Status();
                                                status.code = jsonStatus.getInt("code");
                                                if (status.code == 1030) {
                                                    // The next screen is started before result is read.
                                                    // If result, code or id is missing, the exception is
                                                    // caught after navigation and the preferences below
                                                    // are not written.
                                                    jumpTo();

                                                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                                                    Vercode vercode = new Vercode();
                                                    vercode.code = jsonResult.getInt("code");
                                                    vercode.id = jsonResult.getInt("id");
                                                    System.out.println("返回的id:" + vercode.id);
                                                    // Removes any stored code, replaces an older id with
                                                    // the new one and stores the number as username.
                                                    // commit() writes synchronously before the callback
                                                    // returns.
                                                    SharedPreferences.Editor editor = sp.edit();
                                                    editor.remove("code");
                                                    editor.putString("id", String.valueOf(vercode.id));
                                                    editor.putString("username", phonenum);
                                                    editor.commit();

                                                } else if (status.code == 1031) {
                                                    Toast.makeText(ForgetActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                                                } else if (status.code == 1032) {
                                                    Toast.makeText(ForgetActivity.this, "手机号码不存在", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(ForgetActivity.this, jsonStatus.getString("msg"), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }else if(status.code==1050){
                                //用户不存在
                                Toast.makeText(ForgetActivity.this,"用户不存在，请输入注册的手机号",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(ForgetActivity.this, jsonStatus.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else{
            Toast.makeText(this,"请输入合法的手机号",Toast.LENGTH_SHORT).show();
        }
    }
}
