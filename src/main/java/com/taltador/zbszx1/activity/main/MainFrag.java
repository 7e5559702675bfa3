/*
 * Builds the home screen fragment: an ad carousel at the top with one dot per ad, and six buttons
 * that open other screens. getImages fetches the ad list from the server, rebuilds the flipper
 * pages and dots, then starts automatic flipping every 3 seconds. A touch stops auto flipping and
 * feeds a gesture detector. A horizontal fling shows the previous or next page with slide
 * animations, and when a slide-out ends, selfFlipping resumes auto play. The dot highlight follows
 * the displayed page because every page change starts alpha_in on the dot row, and that
 * animation's start callback moves the highlight.
 */
package com.taltador.zbszx1.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltador.netvisit.http.HttpPostVisitByStringParamter;
import com.taltador.netvisit.http.IProcessServiceReturn;
import com.taltador.zbszx1.R;
import com.taltador.zbszx1.UnDevelopedDialog;
import com.taltador.zbszx1.bean.AdsBean;
import com.taltador.zbszx1.common.AppConfig;
import com.taltador.zbszx1.common.ServiceInterfaceDef;
import com.taltador.zbszx1.tools.DeviceTools;
import com.taltador.zbszx1.view.XSrViewFlipper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFrag extends Fragment implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Inflated once and reused by later onCreateView calls, so the view and its alpha_in listener
	 * survive the fragment's view being recreated.
	 */
	private View contentView;
	private SharedPreferences sp;
	private GestureDetector detector;

	// 首页中间按钮
	private Button btnIndustryDynamic, btnPublicClass, btnLiveClassroom,btnAnswerCenter, btnSmallClass, btnQuestionBank;

	/**
	 * Dot currently drawn as selected. It is reset to the plain icon before the next dot is
	 * marked.
	 */
	private ImageView dotCurrent = null;
	/**
	 * Set after a fling changes the page and cleared by a single tap. An ad page opens its detail
	 * only while this is false.
	 */
	private Boolean isFlinging = false;
	
	//图片循环
	private LinearLayout lltTopDots;
	private XSrViewFlipper viewFlipper;
	/**
	 * Fade animations used by automatic flipping. The slideLeft and slideRight animations below
	 * are used for finger flings.
	 */
	private Animation animation_in;
	private Animation animation_out;

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	private Animation alpha_in;
	private Animation alpha_sr_in;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions_ad;// 广告使用
	private Dialog dialog;
	/**
	 * Ads parsed from the last reply. Flipper page i and dot i both come from entry i.
	 */
	private ArrayList<AdsBean> adsBeansList;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (contentView == null) {
			contentView = inflater.inflate(R.layout.frag_main, container, false);

			alpha_in = AnimationUtils.loadAnimation(getActivity(),R.anim.alpha_in);
			alpha_in.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (dotCurrent != null) {
						dotCurrent.setBackgroundResource(R.drawable.banner_ico);
					}
					// Each dot's id equals its index, so the displayed child index finds the dot
					// for the page now shown.
					dotCurrent = (ImageView) contentView.findViewById(viewFlipper.getDisplayedChild());
					if (dotCurrent != null) {
						dotCurrent.setBackgroundResource(R.drawable.banner_ico_sel);
					}

				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {}
			});

		}
		

		// The cached view may still be attached to the container of an earlier call. It is
		// detached first because a view can have only one parent.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		
		// initView runs on every call, even with a cached view, so the views are looked up again
		// and the ads are requested again.
		initView();
		
		viewFlipper.startFlipping();
		return contentView;
	}

	private void initView() {
		sp = getActivity().getSharedPreferences("Config", getActivity().MODE_PRIVATE);

		mImageLoader = ImageLoader.getInstance();
		mOptions_ad = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_img_1)
				.showImageForEmptyUri(R.drawable.banner_img_1).cacheInMemory(true)
				.cacheOnDisk(true).build();

		btnIndustryDynamic = (Button) contentView.findViewById(R.id.btnIndustryDynamic);
		btnPublicClass = (Button) contentView.findViewById(R.id.btnPublicClass);
		btnLiveClassroom = (Button) contentView.findViewById(R.id.btnLiveClassroom);
		btnAnswerCenter = (Button) contentView.findViewById(R.id.btnAnswerCenter);
		btnSmallClass = (Button) contentView.findViewById(R.id.btnSmallClass);
		btnQuestionBank = (Button) contentView.findViewById(R.id.btnQuestionBank);
		//获取上方轮播图
		getImages();
		//添加事件
		btnIndustryDynamic.setOnClickListener(this);
		btnPublicClass.setOnClickListener(this);
		btnLiveClassroom.setOnClickListener(this);
		btnAnswerCenter.setOnClickListener(this);
		btnSmallClass.setOnClickListener(this);
		btnQuestionBank.setOnClickListener(this);
		

		animation_in = AnimationUtils.loadAnimation(getActivity(),R.anim.animation_in);
		// Each automatic page change starts animation_in, which refreshes the dot row through
		// showTopInfo.
		animation_in.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				showTopInfo();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

		});
		animation_out = AnimationUtils.loadAnimation(getActivity(), R.anim.animation_out);

		/**
		 * 左右滑动的监听 slideLeft 当手指左滑时播放动画(为新View显示的动画) slideRight 当手指右滑时播放动画(为新View显示的动画)
		 */

		FlingAnimationListener listener = new FlingAnimationListener();
		slideLeftIn = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_left_out);
		// Only the slide-out animations get this listener, so timed flipping resumes once the old
		// page has left after a fling.
		slideLeftOut.setAnimationListener(listener);

		slideRightIn = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_right_out);
		slideRightOut.setAnimationListener(listener);
		
		viewFlipper = (XSrViewFlipper) contentView.findViewById(R.id.viewFlipper);
		viewFlipper.setInAnimation(slideLeftIn);
		viewFlipper.setOutAnimation(slideLeftOut);

		// The flipper gets the same gesture detector that onTouch feeds.
		viewFlipper.setGestureDetector(mGestureDetector);
		viewFlipper.setOnTouchListener(this);

		
		

		lltTopDots = (LinearLayout) contentView.findViewById(R.id.lltTopDots);
	}

	
	/**
	 * 
	 * Description：向服务器请求轮播图数据
	 */
	private void getImages() {
		String userid = sp.getString("userid", "");
		String token = sp.getString("token", "");
		
		
		HttpPostVisitByStringParamter.doPost("http://www.exam-portal.example/exam/httpclient/vindexads.ashx", ServiceInterfaceDef.getVindexAdsInputParamter(userid, token), "utf-8", new IProcessServiceReturn() {
			
			@Override
			public void process(String serviceReturn) {
				// The reply may arrive after the fragment has been detached. getActivity then
				// returns null, and no views or toasts can be made.
				if (getActivity() == null) {
					return;
				}
				if(TextUtils.isEmpty(serviceReturn)){
					Toast.makeText(getActivity(), "请求失败，可尝试操作", Toast.LENGTH_SHORT).show();
					
				}else{
				try {
					JSONObject jsonObject = new JSONObject(serviceReturn);
					JSONObject temp = jsonObject.getJSONObject("result");
					JSONArray jsonArray = temp.getJSONArray("adverlist");
					// The live video address from the same reply is stored in the shared static
					// AppConfig.LiveUrl.
					AppConfig.LiveUrl = temp.getString("onlinevideo");
					adsBeansList = new ArrayList<AdsBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						AdsBean bean = new AdsBean();
						temp = jsonArray.getJSONObject(i);
						bean.setAdimage(temp.getString("adimage"));
						bean.setAddetail(temp.getString("addetail"));
						bean.setAdtitle(temp.getString("adtitle"));
						bean.setAdcontent(temp.getString("adcontent"));
						adsBeansList.add(bean);
					}
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					// 10 px of margin on each side of every dot.
					lp.setMargins(10, 0, 10, 0);
					// Old dots and pages are removed first, so a repeated request replaces the
					// carousel instead of doubling it.
					lltTopDots.removeAllViews();
					viewFlipper.removeAllViews();

					for (int i = 0; i < jsonArray.length(); i++) {
						ImageView pointTop = new ImageView(getActivity());
						// The alpha_in listener uses this id, which equals the index, to find the
						// dot.
						pointTop.setId(i);
						pointTop.setBackgroundResource(R.drawable.banner_ico);
						pointTop.setLayoutParams(lp);
						lltTopDots.addView(pointTop);
						View view = LayoutInflater.from(getActivity()).inflate(R.layout.top_item, null);
						ImageView imgTop = (ImageView) view.findViewById(R.id.ivwTopImg);
						mImageLoader.displayImage(adsBeansList.get(i).getAdimage(), imgTop, mOptions_ad);
						// The page carries its own AdsBean as its tag, so the click handler reads
						// the ad from the clicked view and not from the loop index.
						view.setTag(adsBeansList.get(i));
						view.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								if (!isFlinging && view.getTag() != null) {
									AdsBean adsBean = (AdsBean) view.getTag();
									String adsURL = adsBean.getAddetail();
									String adtitle = adsBean.getAdtitle();
									String adcontent = adsBean.getAdcontent();
									Intent intent = new Intent(getActivity(),AdsDeatilActivity.class);
									intent.putExtra("adUrl", adsURL);
									intent.putExtra("adtitle", adtitle);
									intent.putExtra("adcontent", adcontent);
									startActivity(intent);
								}
							}
						});
						viewFlipper.addView(view);
					}
					// Highlights the dot for the first page and starts timed flipping with the
					// fade animations.
					showTopInfo();
					selfFlipping();

				} catch (Exception e) {
					e.printStackTrace();

				}
				}
			}

		});
	}

	/**
	 * Any touch stops automatic flipping and turns off auto start. Flipping resumes only after a
	 * fling's slide-out ends or after new ads arrive. The detector's result is returned, so true
	 * means a fling was handled.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		viewFlipper.stopFlipping();
		viewFlipper.setAutoStart(false);

		return mGestureDetector.onTouchEvent(event);
	}

	/*
	 * 滑动动画结束后恢复自动轮播
	 */
	class FlingAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			selfFlipping();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * Switches to timed flipping. Animations are cleared before startFlipping so no slide runs at
	 * that moment; then the fade pair is set for the timed changes every 3000 ms.
	 */
	private void selfFlipping() {
		stopFlipping();
		viewFlipper.setInAnimation(null);
		viewFlipper.setOutAnimation(null);
		viewFlipper.clearAnimation();
		viewFlipper.setFlipInterval(3000);
		viewFlipper.startFlipping();
		viewFlipper.setInAnimation(animation_in);
		viewFlipper.setOutAnimation(animation_out);
	}

	/**
	 * A left-to-right fling shows the previous page. When the slide-out ends, timed flipping
	 * restarts.
	 */
	private void flingToRight() {
		stopFlipping();
		viewFlipper.setInAnimation(slideLeftIn);
		viewFlipper.setOutAnimation(slideRightOut);
		viewFlipper.showPrevious();
		showTopInfo();
	}

	/**
	 * A right-to-left fling shows the next page. As with flingToRight, timed flipping restarts
	 * when the slide-out ends.
	 */
	private void flingToLeft() {
		stopFlipping();
		viewFlipper.setInAnimation(slideRightIn);
		viewFlipper.setOutAnimation(slideLeftOut);
		viewFlipper.showNext();
		showTopInfo();
	}

	private void stopFlipping() {
		viewFlipper.stopFlipping();
	}

	/**
	 * Starting alpha_in on the dot row moves the highlight, through that animation's start
	 * listener.
	 */
	private void showTopInfo() {
		lltTopDots.startAnimation(alpha_in);
		
	}

	/**
	 * 手势监听：单击，滑动事件
	 * isFlinging->判断当前viewFlipper是否正在执行滑动切换
	 * onFling->横向移动超过50且大于纵向移动时向右、向左切换
	 */
	private GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {

					isFlinging = false;

					return false;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {

					boolean result = true;

					float fromX = e1.getX();
					float fromY = e1.getY();

					float toX = e2.getX();
					float toY = e2.getY();

					float x = Math.abs(fromX - toX);
					float y = Math.abs(fromY - toY);
					// For example, a fling from x=100 to x=200 with 30 px of vertical travel gives
					// fromX - toX = -100 and 100 > 30, so the previous page is shown. A 40 px move
					// falls through to the default handler.
					if (fromX - toX < -50 && x > y) {
						flingToRight();

						isFlinging = true;
					} else if (fromX - toX > 50 && x > y) {
						flingToLeft();

						isFlinging = true;
					} else {
						// SimpleOnGestureListener.onFling returns false, so short or mostly
						// vertical flings are reported as not handled.
						result = super.onFling(e1, e2, velocityX, velocityY);
					}
					return result;
				}

			});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPublicClass:
			startActivity(new Intent(getActivity(),PublicClassActivity.class));
			break;
		case R.id.btnIndustryDynamic:
			Intent intent = new Intent(getActivity(),IndustryDynamicActivity.class);
			startActivity(intent);
			break;
		case R.id.btnLiveClassroom:
			startActivity(new Intent(getActivity(),LiveActivity.class));
			break;
		case R.id.btnSmallClass:
			// Both unbuilt features open the same dialog. It is kept in the dialog field so
			// mHandler can dismiss it.
			dialog = new UnDevelopedDialog(getActivity(), R.style.MyDialog, mHandler);
			dialog.show();
			break;
		case R.id.btnAnswerCenter:
			dialog = new UnDevelopedDialog(getActivity(), R.style.MyDialog, mHandler);
			dialog.show();
			break;
		case R.id.btnQuestionBank:
			
			System.out.println(DeviceTools.isAppInstalled(getActivity(), "com.zbs.app"));
			// If the app with this package is installed, its launch screen is opened; otherwise
			// DownloadActivity is shown.
			if (DeviceTools.isAppInstalled(getActivity(), "com.zbs.app")) {

				// 获取packagemanager 
			    PackageManager pmanager = getActivity().getPackageManager();   
			      
			        // 通过包管理器获取指定包名的程序  
			    Intent launchIntent = pmanager.getLaunchIntentForPackage("com.zbs.app");  
			      
			    startActivity(launchIntent);	
				
			}else {
				Intent intentDownload = new Intent(getActivity(),DownloadActivity.class);
				startActivity(intentDownload);
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Message 1 closes the most recently shown dialog. Each dialog receives this handler when it
	 * is created.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dialog.dismiss();
				break;
			}
		}
	};
	
}
