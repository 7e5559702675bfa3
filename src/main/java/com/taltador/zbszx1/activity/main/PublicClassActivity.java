/*
 * Shows free public lessons: on start it fetches the lesson categories into a horizontal strip,
 * then the first category's lessons into a pull-to-refresh list. Picking a category resets paging
 * and loads either a lesson list through getItem or, for the third category, a web page through
 * getItemThird. The fields pos, mCurrentPageIndex and mLoadType are shared state: the click,
 * refresh and load-more handlers set them before a request, and the reply callback reads mLoadType
 * to decide whether to replace or append rows. Tapping a lesson row opens PlayVideoActivity with
 * that row's section id.
 */
package com.taltador.zbszx1.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.netvisit.http.HttpPostVisitByStringParamter;
import com.taltador.netvisit.http.IProcessServiceReturn;
import com.taltador.zbszx1.R;
import com.taltador.zbszx1.adapter.PublicClassListViewAdapter;
import com.taltador.zbszx1.adapter.PublicClassTypeAdapter;
import com.taltador.zbszx1.bean.PublicClassBean;
import com.taltador.zbszx1.bean.PublicClassTypeBean;
import com.taltador.zbszx1.bean.Status;
import com.taltador.zbszx1.common.ServiceInterfaceDef;
import com.taltador.zbszx1.media.PlayVideoActivity;
import com.taltador.zbszx1.view.AcAutoListView;
import com.taltador.zbszx1.view.HorizontalListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicClassActivity extends Activity implements View.OnClickListener, AcAutoListView.OnRefreshListener,
		AcAutoListView.OnLoadListener {
	private LinearLayout layTitle;
	private TextView txtTitle;
	private RelativeLayout layBack;
	private HorizontalListView mHorizontalListView;
	private AcAutoListView contentList;
	private SharedPreferences sp;
	private String userid;
	private String token;
	private WebView webView;
	private ArrayList<PublicClassTypeBean> publicClassTypeBeans;
	private PublicClassTypeAdapter publicClassTypeAdapter;
	private ArrayList<PublicClassBean> publicClassBeans;
	private PublicClassListViewAdapter publicClassListViewAdapter;
	private ProgressBar progressBar;
	/**
	 * Index of the selected category in publicClassTypeBeans; it starts at 0, so refresh and
	 * load-more use the first category until the strip is tapped.
	 */
	private int pos;

	/**
	 * One-based page number sent with every lesson request; the page size is always 10.
	 */
	private int mCurrentPageIndex = 1;
	// 区分什么网络请求(0 refresh,1 load)
	private int mLoadType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publicclass);
		// initView reads userid and token from this file, so sp has to be set before that call.
		sp = getSharedPreferences("Config", MODE_PRIVATE);
		initView();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setAllowFileAccess(false);// 不访问本地文件
		webSettings.setBuiltInZoomControls(true);// 设置支持缩放

		// Must come after initView, which creates publicClassBeans; the request callbacks later
		// change that list and call notifyDataSetChanged on this adapter.
		publicClassListViewAdapter = new PublicClassListViewAdapter(this, publicClassBeans);
		contentList.setAdapter(publicClassListViewAdapter);

	}

	private void initView() {

		userid = sp.getString("userid", "");
		token = sp.getString("token", "");
		publicClassTypeBeans = new ArrayList<PublicClassTypeBean>();
		publicClassBeans = new ArrayList<PublicClassBean>();
		mHorizontalListView = (HorizontalListView) findViewById(R.id.horizon_listview);
		layTitle = (LinearLayout) findViewById(R.id.layTitle);
		layBack = (RelativeLayout) layTitle.findViewById(R.id.layBack);
		txtTitle = (TextView) layTitle.findViewById(R.id.txtTitle);
		contentList = (AcAutoListView) findViewById(R.id.contentList);
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 列表第一项是下拉刷新的头部
				int pos = position - 1;
				// The shifted index makes list position 1 map to lesson 0, while the header at
				// position 0 gives -1 and is skipped by this range check.
				if (pos >= 0 && pos < publicClassBeans.size()) {
					String videoid = publicClassBeans.get(position - 1).getSectionid();
					Intent intent = new Intent();
					intent.setClass(PublicClassActivity.this, PlayVideoActivity.class);
					System.out.println("play id:"+videoid);
					Bundle bundle = new Bundle();
					bundle.putString("videoId", videoid);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden when a page finishes and shown again as soon as a new load
				// reports less than 100.
				if (newProgress == 100) {
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		contentList.setOnRefreshListener(this);
		contentList.setOnLoadListener(this);
		txtTitle.setText("公开课程");
		// Starts the request chain; the category reply in turn requests the first category's
		// lessons.
		getPublicClassType();
		
		layBack.setOnClickListener(this);
		mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Stores the tapped index for later refresh and load-more calls, and restarts
				// paging at page 1 in replace mode so the emptied list is refilled, not appended
				// to.
				pos = position;
				mCurrentPageIndex = 1;
				mLoadType = 0;
				publicClassTypeAdapter.setSelectIndex(position);
				publicClassBeans.clear();
				publicClassListViewAdapter.notifyDataSetChanged();
				publicClassTypeAdapter.notifyDataSetChanged();
				// 第三个分类以网页形式显示
				if (pos != 2) {
					getItem(publicClassTypeBeans.get(pos).getVlessonid());
					contentList.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				} else
				{
					getItemThird();
					contentList.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	
	/**
	 * Calls the same lesson endpoint as getItem for the category at index 2, but keeps only each
	 * row's videourl and shows the last one in the WebView instead of the list.
	 */
	protected void getItemThird() {
		HttpPostVisitByStringParamter.doPost("http://service.example/exam/httpclient/vmyfreelesson.ashx",
				ServiceInterfaceDef.getVmyFreeLessosInputParamter(userid, token,
						publicClassTypeBeans.get(2).getVlessonid(),
						String.valueOf(mCurrentPageIndex), String.valueOf(10)),
				"utf-8",
				new IProcessServiceReturn() {

					@Override
					public void process(String serviceReturn) {
						if (TextUtils.isEmpty(serviceReturn)) {
							Toast.makeText(PublicClassActivity.this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(serviceReturn);
								JSONObject status = jsonObject.getJSONObject("status");
								// The code is compared as a string here, and 1360 is the value
								// treated as success by both lesson requests.
								if (status.getString("code").equals("1360")) {
									JSONArray jsonArray = jsonObject.getJSONArray("result");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject temp = jsonArray.getJSONObject(i);
										PublicClassBean publicClassBean = new PublicClassBean();
										publicClassBean.setVideourl(temp.getString("videourl"));
										publicClassBeans.add(publicClassBean);
									}
									webView.setVisibility(View.VISIBLE);
									// The category click cleared publicClassBeans first, so index
									// length-1 is the last row of this reply.
									webView.loadUrl(publicClassBeans.get(jsonArray.length()-1).getVideourl());
									webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
									// 如果页面中链接，如果希望点击链接继续在当前browser中响应
									webView.setWebViewClient(new WebViewClientEx());
								} else {
									Toast.makeText(PublicClassActivity.this, status.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	
	}
	
	/**
	 * Returning true after loading the URL in the same view keeps followed links inside this
	 * WebView rather than handing them to another app.
	 */
	private class WebViewClientEx extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 应该使用的当前的webView来打开新的页面
			view.loadUrl(url);
			return true;
		}
		
	}
	
	/**
	 * Fetches the category list; the strip only gets an adapter once this reply succeeds, so its
	 * click handler cannot run before categories exist.
	 */
	private void getPublicClassType() {
		HttpPostVisitByStringParamter.doPost("http://service.example/exam/httpclient/vfreelesson.ashx",
				ServiceInterfaceDef.getVfreeLessonInputParamter(userid, token),
				"utf-8", new IProcessServiceReturn() {

					@Override
					public void process(String serviceReturn) {
						if (TextUtils.isEmpty(serviceReturn)) {
							Toast.makeText(PublicClassActivity.this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(serviceReturn);
								//获取状态
								JSONObject jsonStatus = jsonObject.getJSONObject("status");
								Status status = new Status();
								status.code = jsonStatus.getInt("code");
								status.msg = jsonStatus.getString("msg");
								// 成功码 1350
								if (status.code == 1350) {
									JSONArray jsonArray = jsonObject.getJSONArray("result");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject temp = jsonArray.getJSONObject(i);
										PublicClassTypeBean publicClassTypeBean = new PublicClassTypeBean();
										publicClassTypeBean.setVlessonname(temp.getString("vlessonname"));
										publicClassTypeBean.setVlessonid(temp.getString("vlessonid"));
										publicClassTypeBean.setVlessonorder(temp.getString("vlessonorder"));
										publicClassTypeBeans.add(publicClassTypeBean);
									}
									
									publicClassTypeAdapter = new PublicClassTypeAdapter(PublicClassActivity.this, publicClassTypeBeans);
									mHorizontalListView.setAdapter(publicClassTypeAdapter);
									// pos is still 0 and mLoadType is 0 at this point, so the
									// first category's page 1 fills the list in replace mode.
									getItem(publicClassTypeBeans.get(0).getVlessonid());
								}
								// The server message is shown on success as well as on any other
								// code.
								Toast.makeText(PublicClassActivity.this, status.msg, Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								// 异常错误,不需要抛出
								e.printStackTrace();
							}
						}

					}
				});
	
	}
	
	/**
	 * Requests one page of lessons for a category; the reply either replaces the list (refresh,
	 * mLoadType 0 or any unknown value) or appends to it (load-more, mLoadType 1).
	 */
	private void getItem(String vlessonid) {
		String paramter = ServiceInterfaceDef.getVmyFreeLessosInputParamter(
				userid, token, vlessonid, String.valueOf(mCurrentPageIndex),
				String.valueOf(10));
		HttpPostVisitByStringParamter.doPost("http://service.example/exam/httpclient/vmyfreelesson.ashx", paramter, "utf-8", new IProcessServiceReturn() {

			@Override
			public void process(String serviceReturn) {
				// An empty reply shows the toast but is not returned from, so the JSON parse below
				// throws and the catch calls loadFailed.
				if (TextUtils.isEmpty(serviceReturn)) {
					Toast.makeText(PublicClassActivity.this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
				}
				try {
					JSONObject jsonObject = new JSONObject(serviceReturn);
					JSONObject status = jsonObject.getJSONObject("status");
					if (status.getString("code").equals("1360")) {
						// Ends whichever list gesture started this request; clearing only on
						// refresh means load-more pages are appended after the rows already shown.
						switch (mLoadType) {
						case 0:
							contentList.onRefreshComplete();
							publicClassBeans.clear();
							break;
						case 1:
							contentList.onLoadComplete();
							break;
						default:
							contentList.onRefreshComplete();
							publicClassBeans.clear();
						}
						
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp = jsonArray.getJSONObject(i);
							PublicClassBean publicClassBean = new PublicClassBean();
							publicClassBean.setSectionicon(temp.getString("sectionicon"));
							publicClassBean.setSectionteacher(temp.getString("sectionteacher"));
							publicClassBean.setSectiontitle(temp.getString("sectiontitle"));
							publicClassBean.setSectionid(temp.getString("sectionid"));
							publicClassBean.setSectiontime(temp.getString("sectiontime"));
							publicClassBean.setVideourl(temp.getString("videourl"));
							publicClassBeans.add(publicClassBean);
						}
						// 通知数据设置完毕
						contentList.setResultSize(jsonArray.length());
						// Redraws the list from publicClassBeans, which this callback has just
						// replaced or extended.
						publicClassListViewAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(PublicClassActivity.this, status.getString("msg"), Toast.LENGTH_SHORT).show();
						loadFailed();
					}
				} catch (Exception e) {
					// 异常错误,不需要抛出
					e.printStackTrace();
					loadFailed();
				}
			}
		});

	}

	/** A failed reply still ends the pull or load-more; a page that failed is asked for again. */
	private void loadFailed() {
		// For example, with page 2 shown, onLoad raises the index to 3; if that reply fails it
		// drops back to 2, so the next load-more asks for page 3 again.
		if (mLoadType == 1) {
			contentList.onLoadComplete();
			mCurrentPageIndex--;
		} else {
			// A refresh always restarts at page 1, so no index change is needed here.
			contentList.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layBack:
			finish();
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Reloads the current web page each time the activity is paused, before the base pause
		// handling.
		webView.reload();
		super.onPause();
	}
	
	@Override
	public void onLoad() {
		// Advances to the next page and switches the callback to append mode before the request is
		// sent.
		mCurrentPageIndex++;
		mLoadType = 1;
		// Guards against a load-more before the categories have arrived, when get(pos) would fail
		// on the empty list.
		if (publicClassTypeBeans.size() > 0) {
			getItem(publicClassTypeBeans.get(pos).getVlessonid());
		}
	}

	@Override
	public void onRefresh() {
		// Back to page 1 in replace mode, so the reply clears the list before adding the first
		// page of the selected category.
		mCurrentPageIndex = 1;
		mLoadType = 0;
		if (publicClassTypeBeans.size() > 0) {
			getItem(publicClassTypeBeans.get(pos).getVlessonid());
		}
	}
}
