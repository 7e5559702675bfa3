/*
 * Base screen that shows a phone number, an input field and a 60-second resend countdown. It
 * routes the back, next and resend clicks to empty hook methods that subclasses override. onCreate
 * loads the layout, opens the "Config" preferences, wires the views and starts a SecondThread.
 * That thread posts one message per second to handler, and handler updates the countdown label on
 * the main thread. When the count reaches 1 the resend control appears; clicking it calls
 * getVerCode, hides the control again and starts a new countdown.
 */
package com.taltador.zbszx1.activity.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltador.zbszx1.R;

public class SignForgetNextActivity extends Activity implements View.OnClickListener{

    private LinearLayout layTitle;
    private TextView txtTitle;
    private RelativeLayout layBack;
    /**
     * Public so subclasses can fill in the phone number and read the typed input; initView assigns
     * these, so they stay null until onCreate has run.
     */
    public TextView txtPhoneNumber;
    public Button btnNext;
    public TextView txtSeconds;
    public EditText edtInput;
    /**
     * Opened in onCreate on the private "Config" file; a subclass may open the same file again,
     * and both handles see the same entries.
     */
    public SharedPreferences sp;
    private RelativeLayout layGetAgain,layRedGetAgain;
    // Shows the countdown and re-enables "get again" when it reaches 1
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                txtSeconds.setText("("+String.valueOf(msg.arg1)+")");
                // The thread's last message carries 1, so this swaps the grey layout for the
                // clickable red one; if the screen finishes early the swap never happens.
                if(msg.arg1==1){
                    layGetAgain.setVisibility(View.GONE);
                    layRedGetAgain.setVisibility(View.VISIBLE);
                }
            }
         }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signforgetnext);
        sp = getSharedPreferences("Config", Activity.MODE_PRIVATE);
        initView();
        // The countdown starts at once, so the resend control stays hidden for roughly the first
        // 60 seconds.
        new Thread(new SecondThread()).start();
    }

    private void initView(){
        layTitle =(LinearLayout)this.findViewById(R.id.layTitle);
        txtTitle = (TextView) layTitle.findViewById(R.id.txtTitle);
        layBack = (RelativeLayout) layTitle.findViewById(R.id.layBack);
        txtPhoneNumber = (TextView) this.findViewById(R.id.txtPhoneNumber);
        btnNext = (Button) this.findViewById(R.id.btnNext);
        layGetAgain = (RelativeLayout) this.findViewById(R.id.layGetAgain);
        txtSeconds = (TextView) this.findViewById(R.id.txtSeconds);
        edtInput = (EditText) this.findViewById(R.id.edtInput);
        layRedGetAgain=(RelativeLayout) this.findViewById(R.id.layRedGetAgain);
        btnNext.setOnClickListener(this);
        layBack.setOnClickListener(this);
        layRedGetAgain.setOnClickListener(this);
    }

    public void setTitleName(String titleName){
        txtTitle.setText(titleName);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.layBack:
                back();
                break;
            case R.id.btnNext:
                getVerCodeChk();
                break;
            case R.id.layRedGetAgain:
                getVerCode();
                // Swaps back to the grey layout and restarts the countdown right after the hook
                // returns, whether or not the request it makes later succeeds.
                layGetAgain.setVisibility(View.VISIBLE);
                layRedGetAgain.setVisibility(View.GONE);
                new Thread(new SecondThread()).start();
                break;
            default:
                break;
        }
    }
    // Posts a 60-second countdown, one message per second, until the screen finishes
    class SecondThread implements Runnable {
        public void run(){
            // Counts from 60 down to 1, checking isFinishing before each tick so the thread stops
            // within about a second of the screen closing; messages carry 60, 59 and so on down to
            // 1, one second apart.
            for (int i=60;i>0 && !isFinishing();i--){
                try {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = i;
                    handler.sendMessage(msg);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }}
    /**
     * Empty hooks called from onClick; subclasses put the network requests and navigation here.
     */
    public void getVerCode() {
    }
    public void getVerCodeChk() {
    }
    public void jumpTo() {
    }
    public void back() {
    }
}
