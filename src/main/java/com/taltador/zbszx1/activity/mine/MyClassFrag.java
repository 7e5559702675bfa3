/*
 * Shows the course centre with three image buttons whose pictures come from the vlesson service.
 * The response fills arrayMyClass, saves the first entry's vmylessonid to the "Config" preferences
 * for MyClass, and sets AppConfig.onlinevideo. Tapping the first image opens MyClass. The second
 * always shows an UnDevelopedDialog, and the third opens OnLineVideoActivity only when onlinevideo
 * is non-empty. The dialog gets mHandler, and message 1 on that handler dismisses whichever dialog
 * was shown last.
 */
package com.taltador.zbszx1.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.netvisit.http.HttpPostVisitByStringParamter;
import com.taltador.netvisit.http.IProcessServiceReturn;
import com.taltador.zbszx1.R;
import com.taltador.zbszx1.UnDevelopedDialog;
import com.taltador.zbszx1.bean.MyClassBean;
import com.taltador.zbszx1.common.AppConfig;
import com.taltador.zbszx1.common.ServiceInterfaceDef;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 我的课程
 */
public class MyClassFrag extends Fragment implements View.OnClickListener {
	private View contentView;
	private SharedPreferences sp;
	private TextView txtTitle;
	private String userid;
	private String token;
	private ImageView imageTrain;
	private ImageView imageSmallClass;
	private ImageView imageLive;
	private Dialog dialog;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions_ad;
	private ArrayList<MyClassBean> arrayMyClass;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls and reused instead of being inflated
		// again.
		if(contentView == null){
			contentView = inflater.inflate(R.layout.frag_class, container, false);
		}
		// A reused view may still be attached to its previous container. An Android view cannot be
		// added to a second parent, so it is detached first.
		ViewGroup parent = (ViewGroup)contentView.getParent();
		if(parent != null){
			parent.removeView(contentView);
		}
		// initView runs on every onCreateView, so the images are requested again and arrayMyClass
		// is recreated each time the view is rebuilt.
		sp = getActivity().getSharedPreferences("Config", Context.MODE_PRIVATE);
		initView();
		return contentView;
	}
	/***
	 * 初始化控件
	 */
	private void initView(){
		userid = sp.getString("userid", "");
		token = sp.getString("token", "");
		mImageLoader = ImageLoader.getInstance();
		mOptions_ad = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_img_1)
				.showImageForEmptyUri(R.drawable.banner_img_1).cacheInMemory(true).cacheOnDisk(true).build();
		arrayMyClass = new ArrayList<MyClassBean>();
		txtTitle = (TextView) contentView.findViewById(R.id.txtTitle);
		imageTrain = (ImageView) contentView.findViewById(R.id.imageTrain);
		imageSmallClass = (ImageView) contentView.findViewById(R.id.imageSmallClass);
		imageLive = (ImageView) contentView.findViewById(R.id.imageLive);
		getLessonImage();
		txtTitle.setText("课程中心");
		imageTrain.setOnClickListener(this);
		imageSmallClass.setOnClickListener(this);
		imageLive.setOnClickListener(this);
	}
	/**
	 * 获取图片
	 */
	private void getLessonImage() {
		HttpPostVisitByStringParamter.doPost(
				"http://www.courses.example/exam/httpclient/vlesson.ashx",
				ServiceInterfaceDef.getVLessonInputParamter(userid, token),
				"utf-8", new IProcessServiceReturn() {

					@Override
					public void process(String jsonString) {
						if (!TextUtils.isEmpty(jsonString)) {
							try {
								JSONObject jsonObject = new JSONObject(
										jsonString);
								JSONObject status = jsonObject
										.getJSONObject("status");
								String code = status.getString("code");
								if (code.equals("1370")) {
									// vmylesson,onlinevideo
									JSONObject result = jsonObject
											.getJSONObject("result");
									// On code 1370 the result holds the lesson list and the
									// onlinevideo string. Any other code shows the server's msg,
									// and any parse failure shows a fixed toast.
									JSONArray jsonArray = result.getJSONArray("vmylesson");
									AppConfig.onlinevideo = result.getString("onlinevideo");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject temp = jsonArray.getJSONObject(i);
										MyClassBean myClassBean = new MyClassBean();
										myClassBean.setVmylessonid(temp.getString("vmylessonid"));
										myClassBean.setVmylessonimage(temp.getString("vmylessonimage"));
										myClassBean.setVmylessonname(temp.getString("vmylessonname"));
										myClassBean.setVmylessonorder(temp.getString("vmylessonorder"));
										arrayMyClass.add(myClassBean);
									}
									// commit writes synchronously, so MyClass can read the
									// "vmylessonid" key as soon as it is opened.
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("vmylessonid", arrayMyClass.get(0).getVmylessonid());
									editor.commit();
									setImage();
								}else{
									Toast.makeText(getActivity(), status.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(getActivity(), "接口数据解析错误",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}
	/**
	 * 设置图片
	 */
	private void setImage(){
		// Images are matched to buttons by position: entry 0 goes to imageTrain, 1 to
		// imageSmallClass, 2 to imageLive.
		mImageLoader.displayImage(arrayMyClass.get(0).getVmylessonimage(), imageTrain, mOptions_ad);
		mImageLoader.displayImage(arrayMyClass.get(1).getVmylessonimage(), imageSmallClass, mOptions_ad);
		mImageLoader.displayImage(arrayMyClass.get(2).getVmylessonimage(), imageLive, mOptions_ad);
		
	}
	/**
	 * 收到消息1时关闭对话框
	 */

	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dialog.dismiss();
				break;

			default:
				break;
			}
		}
		
	};
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imageTrain:
			intent = new Intent(getActivity(),MyClass.class);
			startActivity(intent);
			break;
			
		case R.id.imageSmallClass:
			dialog = new UnDevelopedDialog(getActivity(), R.style.MyDialog,
					mHandler);
			dialog.show();
			break;
			
		case R.id.imageLive:
			// AppConfig.onlinevideo is set only by a successful vlesson response in
			// getLessonImage.
			if(!AppConfig.onlinevideo.equals("")){
				startActivity(new Intent(getActivity(),OnLineVideoActivity.class));
			}else{
				dialog = new UnDevelopedDialog(getActivity(), R.style.MyDialog,
						mHandler);
				dialog.show();
			}
			
			
			break;

		default:
			break;
		}

	}

}
