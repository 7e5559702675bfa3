/*
 * Main activity that hosts four fragment tabs in a FragmentTabHost, each with an icon selector and
 * a label built by getTabItemView. onCreate loads the labels before initView, because initView
 * uses them as both tab tags and tab text. initView also configures the global ImageLoader
 * singleton and sets a text view to open an UnDevelopedDialog, which is dismissed when mHandler
 * gets message 1. Back presses are intercepted so that leaving takes two presses within two
 * seconds.
 */
package com.taltador.zbszx1;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.zbszx1.activity.center.ClassCenterFrag;
import com.taltador.zbszx1.activity.main.MainFrag;
import com.taltador.zbszx1.activity.mine.MyClassFrag;
import com.taltador.zbszx1.activity.setting.SettingFrag;
import com.taltador.zbszx1.common.AppConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MainAct extends FragmentActivity{
	private FragmentTabHost mTabHost;
	/**
	 * fragmentArray, mImage and mTextString are indexed together, so all three must keep the same
	 * length and order. A fifth fragment with no matching icon or label would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private Class[] fragmentArray={MainFrag.class,ClassCenterFrag.class,MyClassFrag.class,SettingFrag.class};
	private String[] mTextString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainact);
		
		
		// Sized 4 to match the four fragments and icons.
		mTextString=new String[4];
		mTextString[0] = getString(R.string.home_main);
		mTextString[1] = getString(R.string.home_center);
		mTextString[2] = getString(R.string.home_myclass);
		mTextString[3] = getString(R.string.home_setting);
		
		initView();
	}
	private int[] mImage={R.drawable.selector_tab_main,R.drawable.selector_tab_center,R.drawable.selector_tab_class,R.drawable.selector_tab_setting};
	private void initView() {
		text=(TextView) findViewById(R.id.text);
		mTabHost=(FragmentTabHost) findViewById(R.id.tabhost);
		// setup must come before addTab; R.id.content is the container where the selected fragment
		// is shown.
		mTabHost.setup(this,getSupportFragmentManager(),R.id.content);
		// A null divider drawable removes the separators between tab indicators.
		mTabHost.getTabWidget().setDividerDrawable(null);
		int count=fragmentArray.length;
		for(int i=0;i < count;i++){
			// The label also serves as the tab's tag, which is how the host identifies each tab.
			TabHost.TabSpec tabSpec=mTabHost.newTabSpec(mTextString[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);	
		}
		initImageLoader();
		text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // mHandler is handed to the dialog; a what=1 message on it dismisses whichever
				 // dialog the field currently holds.
				 dialog = new UnDevelopedDialog(MainAct.this,R.style.MyDialog,mHandler);
				 dialog.show();
			}
		});
	}
	private Dialog dialog;
	
	private TextView text;
	/**
	 * Created with the activity on the main thread, so its messages run on the UI thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Only the most recently opened dialog is held in the field, so only that one is
				// dismissed.
				dialog.dismiss();
				break;

			default:
				break;
			}
		}};
	
	private View getTabItemView(int index){
		// Inflated with a null parent because the tab host attaches the indicator itself.
		View view=LayoutInflater.from(this).inflate(R.layout.main_tab, null);
		ImageView imageView=(ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImage[index]);	
		TextView textView=(TextView) view.findViewById(R.id.textview);
		textView.setText(mTextString[index]);
		
		return view;
	}
	
    /**
     * Time of the last back press that showed the prompt. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    @Override  
    public boolean dispatchKeyEvent(KeyEvent event) {  
        if (event.getAction() == KeyEvent.ACTION_DOWN) {  
            switch (event.getKeyCode()) {  
            case KeyEvent.KEYCODE_BACK:  
                // Example: a press at 10000 ms shows the toast and records the time. A second
                // press at 11500 ms (a 1500 ms gap, not over 2000) resets AppConfig.userLoginTag
                // to 0 and finishes. A second press at 12500 ms would instead show the toast again
                // and restart the two-second window.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {  
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();  
                    mExitTime = System.currentTimeMillis();
                    System.out.println("执行");
                } else {
                	AppConfig.userLoginTag=0;
                	finish();
                }  
                // Consumes the back key-down so the default back handling does not act on it.
                return true;  
            }  
        }  
        return super.dispatchKeyEvent(event);  
    }  
    
    private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions_ad;
    private void initImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		// The "zbszx1/Cache" path is resolved by StorageUtils against the app's storage, and the
		// disc cache is built on that directory.
		File cacheDir = StorageUtils.getOwnCacheDirectory(this,
				"zbszx1/Cache");
		// Decoded images are capped at 480x800 in memory and kept at one size per image. The
		// memory cache is limited to 2 MB (2*1024*1024 = 2,097,152 bytes) with
		// least-frequently-used eviction, and loading runs on three threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).memoryCacheExtraOptions(480, 800)
						 .threadPoolSize(3)
						 .threadPriority(3)
						 .denyCacheImageMultipleSizesInMemory()
						 .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
						 .memoryCacheSize(2 * 1024 * 1024)
						 .discCacheSize(50 * 1024 * 1024)
						 .discCache(new UnlimitedDiscCache(cacheDir))
						 .writeDebugLogs()
						 .build();
		mImageLoader.init(config);

	}
	
}
