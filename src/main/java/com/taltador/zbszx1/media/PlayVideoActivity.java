/*
 * Plays one streamed video whose id comes from the launching intent. onCreate reads the id, binds
 * the video view and asks the application for the video service; when the service connects,
 * initPlayer requests the player list, parses the JSON array into mPlayerList and posts message 1
 * to mhandler, which starts playback with the first player. Each step depends on the one before:
 * mVideoService is set only in the connection callback, and mPlayerList is filled before the
 * message is sent. Load and parse failures end in a toast; a missing or empty id closes the
 * activity.
 */
package com.taltador.zbszx1.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.syrerix.android.sdk.callback.ResponseListener;
import cn.syrerix.android.sdk.impl.SimplePlayerProperty;
import cn.syrerix.android.sdk.util.VideoData;
import cn.syrerix.android.sdk.view.VideoView;

import com.taltador.zbszx1.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**流媒体视频播放界面
 **/
public class PlayVideoActivity extends Activity {
	private VideoView videoView;
	/** Application类实例 */
	private LocalApplication smvpApplication;
	/** service对象 */
	private VideoService mVideoService;
	/** VideoData类实例*/
	private VideoData smvpVideoData;

	/**
	 * 播放器列表
	 */
	private ArrayList<SimplePlayerProperty> mPlayerList;
	
	/**
	 * 视频Id
	 */
	private String videoId;
	
	/**
	 * 开启播放界面启动意图intent
	 */
	private  Intent intent; 

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * playback below runs on that thread whichever thread sends message 1.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//视频初始化播放
			  case 1:
				  
				  //若视频id为空或空值,则结束播放界面
				  if (videoId == null
						|| TextUtils.isEmpty(videoId)) {
					// Closes the screen silently, with no toast, unlike the player-list failures.
					finish();
					break;
				  }	
				  
				  boolean autoStart = intent.getBooleanExtra("autoStart", false); 
				  
				  // At least one player is required: playback always uses the first entry of
				  // mPlayerList, and without one the toast says so.
				  if (mPlayerList.isEmpty()) {
					  Toast.makeText(getApplicationContext(), "加载视频播放器异常",Toast.LENGTH_SHORT).show();
					  break;
				  }
				  videoView.setPlayMode(1);
				  
				  //用第一个播放器播放视频
				  videoView.playVideo(
						  mVideoService.getVideoManager(),
						  videoId, 
						  mPlayerList.get(0).getId(), 
						  "ANDROID_STANDARD");
				 
				  break;
				 
				default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
		setContentView(R.layout.activity_play);

		/** 获取视频id */
		this.intent = getIntent();
		
		// getExtras() returns null when the intent has no extras; the exception that follows lands
		// in the catch below, which shows the toast and leaves the screen open without playback.
		this.videoId = intent.getExtras().getString("videoId");
		System.out.println("videoId:::::::::::::::::::::"+videoId);
		
		this.videoView = (VideoView) findViewById(R.id.video_view);

		this.smvpApplication = (LocalApplication) this.getApplication();
		smvpApplication.onActivityCreate();

		// 监听视频播放器服务
		smvpApplication
				.getVideoService(new LocalApplication.ServiceListener() {
					@Override
					public void onServiceConnected(VideoService service) {
						// Stored before initPlayer runs, since initPlayer and the handler's
						// playVideo call both read mVideoService.
						mVideoService = service;
						System.out.println("开启监听服务");
						initPlayer();
					}
				});
		
		} catch (Exception e) {
		  //视频播放界面异常
		  Toast.makeText(getApplicationContext(), "加载视频播放器异常",Toast.LENGTH_SHORT).show();	
		}

	}
    
	/**
	 * 获取播放器列表后开始播放
	 */
	private void initPlayer() {
		mVideoService.getAllPlayers(new ResponseListener() {

			@Override
			public void onSuccess(String respBody) {
				try {
					// Reusing and clearing the list means a second successful response replaces
					// the entries instead of appending duplicates.
					if (mPlayerList != null) {
						mPlayerList.clear();
					} else {
						mPlayerList = new ArrayList<SimplePlayerProperty>();
					}

					JSONArray jsonArray = new JSONArray(respBody);

					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element is read back as JSON text and mapped by Gson; for a
						// response with two player objects mPlayerList holds two entries in array
						// order, and the one at index 0 is played.
						String respBodyObj = jsonArray.getString(i);
						Gson gson = new Gson();

						SimplePlayerProperty playerProperty = gson.fromJson(
								respBodyObj, SimplePlayerProperty.class);

						mPlayerList.add(playerProperty);
					}
					System.out.println("拿到播放器id");
					// Sent only when parsing succeeded; on JSONException or onFailure nothing
					// plays and a toast says so.
					mhandler.sendEmptyMessage(1);

				} catch (JSONException e) {
					// Routes a malformed body to the same toast as a failed request.
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(getApplicationContext(), "加载视频播放器异常",Toast.LENGTH_SHORT).show();
			}
		});

	}
}
