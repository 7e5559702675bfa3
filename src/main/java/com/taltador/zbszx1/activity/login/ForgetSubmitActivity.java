/*
 * Handles the last recovery step. It sends the new password for the stored username and, once the
 * server accepts it, shows a ForgetDialog. That dialog is handed mHandler, whose message returns
 * the user to LoginActivity. The username comes from the Config preferences, so an earlier step
 * must have stored it there. mHandler and the dialog field link the network callback to that final
 * navigation.
 */
package com.taltador.zbszx1.activity.login;

import android.app.Dialog;
import android.content.Context;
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
import com.taltador.zbszx1.common.ServiceInterfaceDef;
import com.taltador.zbszx1.tools.DialogUtils;

import org.json.JSONObject;

public class ForgetSubmitActivity extends SignForgetSubmitActivity{
    private SharedPreferences sp;
    private String psw;
    private Dialog dialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("Config", Context.MODE_PRIVATE);
        String titleName="忘记密码";
        setTitleName(titleName);
    }
    /**重写设置标题函数*/
    @Override
    public void setTitleName(String titleName) {
        super.setTitleName(titleName);
    }

    /**重写跳转函数，先留空*/
    @Override
    public void jumpTo() {
        super.jumpTo();
    }

    /**返回*/
    @Override
    public void back() {
        super.back();
        finish();
    }

    /**
     * A message with what 1 closes this activity and opens the login screen; other values are
     * ignored. dialog is assigned before the dialog is shown, so it is already set when a message
     * from that dialog arrives.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){

                case 1:
                    Intent intent = new Intent(ForgetSubmitActivity.this,LoginActivity.class);
                    // finish() only schedules the teardown, so startActivity still launches
                    // LoginActivity afterwards. Dismissing the dialog here keeps its window from
                    // outliving the activity.
                    finish();
                    dialog.dismiss();
                    startActivity(intent);
                    break;
            }
        }
    };


    @Override
    public void submitPsw() {
        super.submitPsw();
        // An absent username becomes an empty string and is still sent. The password is taken as
        // typed, with no local length or confirmation check.
        String username = sp.getString("username", "");
        psw=edtInput.getText().toString();

        DialogUtils.showProgressDialog(ForgetSubmitActivity.this);
        HttpPostVisitByStringParamter.doPost("http://www.newsapp.example/exam/httpclient/retrievepwd.ashx", ServiceInterfaceDef.getChangePswInputParamter(username, psw), "utf-8", new IProcessServiceReturn() {
            @Override
            public void process(String response) {
                DialogUtils.closeProgressDialog();
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(ForgetSubmitActivity.this, "请求失败，可尝试操作", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jo = new JSONObject(response);
                        JSONObject jsonStatus = jo.getJSONObject("status");
                        Status status = new Status();
                        status.code = jsonStatus.getInt("code");
                        status.msg = jsonStatus.getString("msg");

                        // 1390 shows the confirmation dialog and 1391 a change-failed Toast. Any
                        // other code shows the server's msg; a body lacking msg throws before this
                        // point and shows nothing.
                        if(status.code==1390){
                            dialog = new ForgetDialog(ForgetSubmitActivity.this,R.style.MyDialog,mHandler);
                            dialog.show();
                            System.out.println(status.msg);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("inputPsd", psw);

                        }else if(status.code==1391){
                            Toast.makeText(ForgetSubmitActivity.this,"更改失败",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(ForgetSubmitActivity.this, status.msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
