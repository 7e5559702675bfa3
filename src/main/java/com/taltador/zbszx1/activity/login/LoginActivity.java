/*
 * Runs the login screen with three routes into MainAct: account login, visitor login keyed by a
 * device UUID, and third-party login through ShareSDK platforms. Each route posts to the same
 * login endpoint through HttpPostVisitByStringParamter and parses a JSON reply whose status.code
 * decides the outcome. On success, userid and token go both to the "Config" SharedPreferences and
 * to the static AppConfig fields, then this activity finishes. Platform callbacks are relayed as
 * Messages to handler, and LoginDialog is given mHandler so it can close the dialogs. onCreate
 * must run getDeviceUuid before a visitor login, which reads AppConfig.uniqueId.
 */
package com.taltador.zbszx1.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.taltador.netvisit.http.HttpPostVisitByStringParamter;
import com.taltador.netvisit.http.IProcessServiceReturn;
import com.taltador.zbszx1.LoginDialog;
import com.taltador.zbszx1.MainAct;
import com.taltador.zbszx1.R;
import com.taltador.zbszx1.bean.Status;
import com.taltador.zbszx1.bean.User;
import com.taltador.zbszx1.common.AppConfig;
import com.taltador.zbszx1.common.ServiceInterfaceDef;
import com.taltador.zbszx1.push.ZbsJpushDef;
import com.taltador.zbszx1.tools.DeviceTools;
import com.taltador.zbszx1.tools.NetTools;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,
	PlatformActionListener {
    
    /**
     * Set true in onResume and false in onPause, so other code can check whether this screen is
     * showing.
     */
    public static boolean isForeground = false;
    /**
     * The only broadcast action MessageReceiver accepts; the KEY_ constants name the intent extras
     * it reads.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.taltador.zbszx1.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    
    private Button btnLogin, btnVisitorLogin;// 登陆，游客登陆
    private TextView txtSignUp, txtForgetPassWord;// 立即注册，忘记密码
    private ImageView imgWeiXin, imgQQ, imgSina;
    private EditText edtUserName, edtPassWord;// 用户名、密码输入框
    private ImageView imgLogo;// logo
    private SharedPreferences sp;
    /**
     * Replaced with a new LoginDialog on each failed attempt; mHandler's what==1 message dismisses
     * whichever one is current.
     */
    private Dialog dialog;// 用户名密码有误提示
    private ProgressDialog progressDialog;
    private UUID deviceUuid;
    private String uniqueId;
    private MessageReceiver mMessageReceiver;
    
    /**
     * Written by the platform callbacks just before they post to handler, so handleMessage sees
     * the value for that same event; reset to "" on complete and cancel.
     */
    private String mThridLoginErrMsg = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_login);
	// JPush is initialised before its onResume/onPause calls in the lifecycle methods below.
	JPushInterface.init(getApplicationContext());
	registerMessageReceiver();  // used for receive msg
	
	// The same "Config" file SignForgetActivity opens; this screen writes inputUserName, userid,
	// token and username into it.
	sp = this.getSharedPreferences("Config", Activity.MODE_PRIVATE);
	getDeviceUuid();// 获取设备UUID
	initView();
    }
    
    /**
     * Given to LoginDialog; a what==1 message dismisses dialog and progressDialog and clears the
     * password field, so both must already exist, as they do on the account-login failure paths.
     */
    Handler mHandler = new Handler() {
	
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 1:
		dialog.dismiss();
		progressDialog.dismiss();
		edtPassWord.setText("");
		break;

		default:
		    break;
	    }
	}
    };
    
    private void initView() {
	
	edtUserName = (EditText) findViewById(R.id.edtUserName);
	edtPassWord = (EditText) findViewById(R.id.edtPassWord);
	
	txtSignUp = (TextView) findViewById(R.id.txtSignUp);
	txtForgetPassWord = (TextView) findViewById(R.id.txtForgetPassWord);
	
	btnLogin = (Button) findViewById(R.id.btnLogin);
	btnVisitorLogin = (Button) findViewById(R.id.btnVisitorLogin);
	
	imgLogo = (ImageView) findViewById(R.id.imageView1);
	imgWeiXin = (ImageView) findViewById(R.id.imgWeiXin);
	imgQQ = (ImageView) findViewById(R.id.imgQQ);
	imgSina = (ImageView) findViewById(R.id.imgSina);
	
	txtSignUp.setOnClickListener(this);
	txtForgetPassWord.setOnClickListener(this);
	
	btnLogin.setOnClickListener(this);
	btnVisitorLogin.setOnClickListener(this);
	
	imgWeiXin.setOnClickListener(this);
	imgQQ.setOnClickListener(this);
	imgSina.setOnClickListener(this);
    }
    
    /**
     * Builds a UUID whose high 64 bits are the ANDROID_ID hash and whose low 64 bits combine the
     * device-id hash (shifted into the upper half) with the SIM serial hash. It stores the string
     * in uniqueId and AppConfig.uniqueId.
     */
    public String getDeviceUuid() {// 获取设备UUID
	
	TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	
	final String tmDevice, tmSerial, androidId;
	
	// Concatenating with "" turns a null result into the text "null", so hashCode below never runs
	// on null.
	tmDevice = "" + tm.getDeviceId();
	tmSerial = "" + tm.getSimSerialNumber();
	
	androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
		android.provider.Settings.Secure.ANDROID_ID);
	
	deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
	
	uniqueId = deviceUuid.toString();
	AppConfig.uniqueId = uniqueId;
	return uniqueId;
    }
    
    @Override
    public void onClick(View v) {
	
	switch (v.getId()) {
	case R.id.txtForgetPassWord:// 忘记密码
	    
	    Intent intentF = new Intent(this, ForgetActivity.class);
	    startActivity(intentF);
	    
	    break;
	case R.id.txtSignUp:// 立即注册
	    
	    Intent intntS = new Intent(this, SignUpActivity.class);
	    startActivity(intntS);
	    
	    break;
	case R.id.btnLogin:// 登陆
	    
	    // Without a connection only a toast is shown, and no request or progress dialog is
	    // started.
	    if (NetTools.isConnect(this)) {// 判断网络
		
		// A new progress dialog is made on each tap; each reply branch either dismisses it or
		// leaves that to LoginDialog through mHandler.
		progressDialog = new ProgressDialog(this);
		progressDialog.show();
		
		String inputUserName = edtUserName.getText().toString();
		String inputPsd = edtPassWord.getText().toString();
		
		// Only the username is kept; any saved "inputPsd" entry is removed, so no password stays
		// in preferences.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("inputUserName", inputUserName);
		editor.remove("inputPsd");
		editor.commit();
		
		// Tag 1 marks account and third-party logins; visitor login sets 2.
		AppConfig.userLoginTag = 1;
		HttpPostVisitByStringParamter.doPost("http://www.login-service.example/exam/httpclient/vlogin.ashx",
			ServiceInterfaceDef.getLoginInputParamter(inputUserName, inputPsd), "utf-8",
			new IProcessServiceReturn() {
			    
			    @Override
			    public void process(String strData) {
				
				// An empty reply shows LoginDialog and leaves the progress dialog up until that
				// dialog sends mHandler its message.
				if (TextUtils.isEmpty(strData)) {
				    dialog = new LoginDialog(LoginActivity.this, R.style.MyDialog, mHandler);
				    dialog.show();
				} else {
				    try {
					JSONObject jo = new JSONObject(strData);
					JSONObject jStatus = jo.getJSONObject("status");
					
					Status status = new Status();
					
					status.code = jStatus.getInt("code");
					
					// 1010 is the only success code: user data is saved to preferences and
					// AppConfig, then MainAct starts and this screen finishes.
					if (status.code == 1010) {
					    
					    JSONObject jResult = jo.getJSONObject("result");
					    User user = new User();
					    user.userid = jResult.getString("userid");
					    user.token = jResult.getString("token");
					    user.username = jResult.getString("username");
					    
					    SharedPreferences.Editor editor = sp.edit();
					    editor.putString("userid", user.userid);
					    editor.putString("token", user.token);
					    editor.putString("username", user.username);
					    editor.commit();
					    
					    AppConfig.userid = user.userid;
					    AppConfig.usertoken = user.token;
					    
					    System.out.println("userid:" + user.userid);
					    
					    Intent intentL = new Intent(LoginActivity.this, MainAct.class);
					    startActivity(intentL);
					    
					    progressDialog.dismiss();
					    finish();
					    
					} else if (status.code == 998) {// 用户名密码错误
					    
					    // Codes 998 and 1014 fall back on LoginDialog to close the progress
					    // dialog. Codes 1012, 1013 and 1000 dismiss it here.
					    Toast.makeText(LoginActivity.this, "登录失败,用户名或密码有误", Toast.LENGTH_SHORT)
						    .show();
					    
					    dialog = new LoginDialog(LoginActivity.this, R.style.MyDialog, mHandler);
					    dialog.show();
					    
					} else if (status.code == 1012) {// 用户名不存在
					    
					    Toast.makeText(LoginActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
					    progressDialog.dismiss();
					    
					} else if (status.code == 1013) {// 1013错误的输入参数。用户名称应为手机号码或6个字母与数字的组合。密码应至少为6位
					    
					    Toast.makeText(LoginActivity.this,
						    "错误的输入参数。用户名称应为手机号码或6个字母与数字的组合。密码应至少为6位", Toast.LENGTH_SHORT).show();
					    progressDialog.dismiss();
					    
					} else if (status.code == 1014) {// 1014用户名和密码不匹配
					    
					    Toast.makeText(LoginActivity.this, "用户名和密码不匹配", Toast.LENGTH_SHORT).show();
					    
					    dialog = new LoginDialog(LoginActivity.this, R.style.MyDialog, mHandler);
					    dialog.show();
					    
					} else if (status.code == 1000) {// 未知错误
					    
					    Toast.makeText(LoginActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
					    progressDialog.dismiss();
					    
					} else {
					    
					    // Any other code shows the server's own status.msg text.
					    Toast.makeText(LoginActivity.this, jStatus.getString("msg"), Toast.LENGTH_SHORT)
						    .show();
					    progressDialog.dismiss();
					}
					
				    } catch (Exception e) {
					// A malformed reply or missing field ends here; dismissing the dialog keeps
					// the screen usable.
					e.printStackTrace();
					progressDialog.dismiss();
				    }
				    
				}
				
			    }
			    
			});
		
	    } else {// 没网提醒
		
		Toast.makeText(this, "网络不给力,请检查网络设置", Toast.LENGTH_SHORT).show();
	    }
	    
	    break;
	case R.id.btnVisitorLogin:// 游客登陆
	    
	    // Sends AppConfig.uniqueId, set in onCreate by getDeviceUuid. No progress dialog is shown,
	    // and an empty reply is ignored.
	    AppConfig.userLoginTag = 2;
	    HttpPostVisitByStringParamter.doPost("http://www.login-service.example/exam/httpclient/vlogin.ashx",
		    ServiceInterfaceDef.getVisitorLoginInputParamter(AppConfig.uniqueId), "utf-8",
		    new IProcessServiceReturn() {
			
			@Override
			public void process(String strData) {
			    
			    if (TextUtils.isEmpty(strData)) {
			    } else {
				
				try {
				    JSONObject jo = new JSONObject(strData);
				    JSONObject jStatus = jo.getJSONObject("status");
				    String code = jStatus.getString("code");
				    
				    // The code is read as a string here, so success means the text "1010"; the
				    // account path compares it as an int.
				    if (code.equals("1010")) {
					JSONObject jResult = jo.getJSONObject("result");
					
					String userid = jResult.getString("userid");
					String token = jResult.getString("token");
					
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("userid", userid);
					editor.putString("token", token);
					editor.commit();
					
					AppConfig.userid = userid;
					AppConfig.usertoken = token;
					
					Intent intent = new Intent(LoginActivity.this, MainAct.class);
					startActivity(intent);
					finish();
					
				    } else {
					
					// Every non-success code sends the visitor to SignUpActivity instead of
					// showing a message.
					Intent intent2 = new Intent(LoginActivity.this, SignUpActivity.class);
					startActivity(intent2);
				    }
				    
				} catch (Exception e) {
				    e.printStackTrace();
				}
			    }
			}
		    });
	    
	    break;
	case R.id.imgWeiXin:// 使用微信登陆
	    
	    // opentype picks the platform and is later sent to the server with the third-party profile
	    // in handler.
	    AppConfig.userLoginTag = 1;
	    AppConfig.opentype = AppConfig.OPENTYPE_WEIXIN;
	    loginWX_ShareSDK();
	    
	    break;
	    
	case R.id.imgQQ:// 使用QQ登陆
	    
	    AppConfig.userLoginTag = 1;
	    AppConfig.opentype = AppConfig.OPENTYPE_QQ;
	    QQ qq = new QQ(LoginActivity.this);
	    qq.SSOSetting(true);
	    qq.setPlatformActionListener(LoginActivity.this);
	    qq.authorize();
	    System.out.println("call qq login");
	    break;
	    
	case R.id.imgSina:// 使用新浪微博登陆
	    
	    AppConfig.userLoginTag = 1;
	    AppConfig.opentype = AppConfig.OPENTYPE_SINA;
	    SinaWeibo pf = new SinaWeibo(this);
	    pf.SSOSetting(true);
	    pf.setPlatformActionListener(this);
	    pf.authorize();
	    
	    break;
	}
    }
    
    private void loginWX_ShareSDK() {// 使用微信登陆
	
	// Without that package installed, only the toast is shown and no platform call is made.
	if (DeviceTools.isAppInstalled(this, "com.tencent.mm")) {
	    
	    Platform plat = new Wechat(this);
	    plat.setPlatformActionListener(this);
	    plat.SSOSetting(true);
	    // Fetching the user profile triggers authorization; its outcome arrives through
	    // onComplete, onError or onCancel.
	    plat.showUser(null);
	    
	} else {
	    
	    Toast.makeText(LoginActivity.this, "请先安装微信，才能使用微信登录", Toast.LENGTH_SHORT).show();
	}
	
    }
    
    /**
     * Created on the activity's thread, so ShareSDK callbacks from any thread are handled here,
     * where Toasts and activity starts run. arg1 selects the outcome and obj carries the Platform.
     */
    private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    // onCancel posts arg1 3, which matches no case here, so a cancel changes nothing on
	    // screen.
	    switch (msg.arg1) {
	    case 1: {
		// 成功
		Platform pf = (Platform) msg.obj;
		String txt = pf.getName() + "登录成功";
		System.out.println(txt);
		// Profile values come from the platform's stored account data; for example, a nickname
		// "Amy" is sent as username "zbsAmy".
		String openid = pf.getDb().getUserId();
		String nickname = pf.getDb().getUserName();
		String headimg = pf.getDb().getUserIcon();
		String username = "zbs" + nickname;
		
		HttpPostVisitByStringParamter.doPost("http://www.login-service.example/exam/httpclient/vlogin.ashx",
			ServiceInterfaceDef.getThirdLoginInputParamter(username, openid, nickname,
				AppConfig.opentype, headimg), "utf-8", new IProcessServiceReturn() {
			    
			    @Override
			    public void process(String strData) {
				
				if (TextUtils.isEmpty(strData)) {
				    System.out.println("null");
				} else {
				    
				    try {
					JSONObject jo = new JSONObject(strData);
					JSONObject jStatus = jo.getJSONObject("status");
					String code = jStatus.getString("code");
					
					// Success mirrors visitor login: userid and token are saved to preferences and
					// AppConfig, then MainAct starts. Other codes show status.msg.
					if (code.equals("1010")) {
					    JSONObject result = jo.getJSONObject("result");
					    String userid = result.getString("userid");
					    String token = result.getString("token");
					    
					    SharedPreferences.Editor editor = sp.edit();
					    editor.putString("userid", userid);
					    editor.putString("token", token);
					    editor.commit();
					    
					    AppConfig.userid = userid;
					    AppConfig.usertoken = token;
					    
					    Intent intent = new Intent(LoginActivity.this, MainAct.class);
					    startActivity(intent);
					    finish();
					    
					} else {
					    
					    String msg = jStatus.getString("msg");
					    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					
				    } catch (Exception e) {
					e.printStackTrace();
				    }
				}
			    }
			});
		
	    }
		break;
	    case 2: {
		// 失败
		if (!TextUtils.isEmpty(mThridLoginErrMsg)) {
		    String text = "\r\n" + mThridLoginErrMsg;
		}
		
	    }
		break;
	    }
	}
    };
    
    /**
     * Registered once in onCreate with high priority and released in onDestroy; registering twice
     * without unregistering would leak a receiver.
     */
    public void registerMessageReceiver() {
	mMessageReceiver = new MessageReceiver();
	IntentFilter filter = new IntentFilter();
	filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
	filter.addAction(MESSAGE_RECEIVED_ACTION);
	registerReceiver(mMessageReceiver, filter);
    }
    
    @Override
    protected void onDestroy() {
	unregisterReceiver(mMessageReceiver);
	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
	isForeground = false;
	JPushInterface.onPause(getApplicationContext());
	super.onPause();
    }
    
    @Override
    protected void onResume() {
	isForeground = true;
	JPushInterface.onResume(getApplicationContext());
	super.onResume();
    }
    
    /**
     * All three callbacks wrap the Platform and action code in a Message and send it to handler,
     * with arg1 1, 2 or 3 for complete, error or cancel.
     */
    @Override
    public void onCancel(Platform arg0, int arg1) {
	// 取消登录
	Message msg = new Message();
	msg.obj = arg0;
	msg.arg1 = 3;
	msg.arg2 = arg1;
	mThridLoginErrMsg = "";
	handler.sendMessage(msg);
    }
    
    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
	// 登录成功
	Message msg = new Message();
	msg.obj = arg0;
	msg.arg1 = 1;
	msg.arg2 = arg1;
	mThridLoginErrMsg = "";
	handler.sendMessage(msg);
    }
    
    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
	// 登录失败
	Message msg = new Message();
	msg.obj = arg0;
	msg.arg1 = 2;
	msg.arg2 = arg1;
	// Stored before sendMessage so the error branch in handler can read it.
	mThridLoginErrMsg = arg2.getMessage();
	handler.sendMessage(msg);
    }
    
    /**
     * Reacts only to MESSAGE_RECEIVED_ACTION and builds a text of the message and, when
     * ZbsJpushDef reports them non-empty, the extras.
     */
    public class MessageReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
		String messge = intent.getStringExtra(KEY_MESSAGE);
		String extras = intent.getStringExtra(KEY_EXTRAS);
		StringBuilder showMsg = new StringBuilder();
		showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
		if (!ZbsJpushDef.isEmpty(extras)) {
		    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
		}
		
	    }
	}
    }

}
