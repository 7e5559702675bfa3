/*
 * Shows the signed-in user's purchased courses as category tabs above a paged, pull-to-refresh
 * list of courses with their chapters. onCreate reads userid, token and vmylessonid from the
 * "Config" preferences, then requests the categories; when they arrive, the first category's
 * courses are requested through getItem. Tapping a tab, pulling to refresh and loading more all
 * call getItem with the category at pos, after setting the page number and load type. getItem then
 * reads those fields to decide whether to replace or extend arrMyClassList, the list the course
 * adapter displays.
 */
package com.taltador.zbszx1.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.netvisit.http.HttpPostVisitByStringParamter;
import com.taltador.netvisit.http.IProcessServiceReturn;
import com.taltador.zbszx1.R;
import com.taltador.zbszx1.adapter.ClassItemAdapter;
import com.taltador.zbszx1.adapter.MyClassTypeAdapter;
import com.taltador.zbszx1.bean.MyClassItemBean;
import com.taltador.zbszx1.bean.MyClassListBean;
import com.taltador.zbszx1.bean.MyClassTypeBean;
import com.taltador.zbszx1.common.AppConfig;
import com.taltador.zbszx1.common.AppUtils;
import com.taltador.zbszx1.common.ServiceInterfaceDef;
import com.taltador.zbszx1.view.HorizontalListView;
import com.taltador.zbszx1.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyClass extends Activity implements XListView.IXListViewListener {
	private XListView myClassList;
	private HorizontalListView horizon_listview;
	private TextView txtTitle;
	private SharedPreferences sp;
	private String userid;
	private String token;
	/**
	 * Holds the value that MyClassFrag stores under "vmylessonid" when its image request succeeds;
	 * it is empty if nothing was stored yet.
	 */
	private String vmylessonid;
	/**
	 * Index of the selected category tab; onRefresh and onLoadMore reuse it. Its default of 0
	 * matches the first category, which is loaded automatically.
	 */
	private int pos;
	
	private ArrayList<MyClassTypeBean> arrayMyClassTypeBeans;
	private ArrayList<MyClassListBean> arrMyClassList;
	private ClassItemAdapter mClassItemAdapter;
	private MyClassTypeAdapter myClassTypeAdapter;
	/**
	 * Page numbers start at 1; each request asks for 10 rows of this page.
	 */
	private int mCurrentPageIndex = 1;
	static final private int LoadType_Normal = 0;
	static final private int LoadType_Append = 1;
	/**
	 * Read by getItem on success: Normal clears arrMyClassList before adding the page, Append adds
	 * to what is already shown.
	 */
	private int mLoadType = LoadType_Normal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclass);
		sp = this.getSharedPreferences("Config", Context.MODE_PRIVATE);
		// Must run before getMyClassType, because that request uses the userid, token and
		// vmylessonid read here and fills the lists created here.
		initView();
		getMyClassType();
		// The adapter wraps the same list instance that getItem clears and fills, so
		// notifyDataSetChanged is enough to show new rows.
		mClassItemAdapter = new ClassItemAdapter(this, arrMyClassList);
		myClassList.setAdapter(mClassItemAdapter);
	}
	private void initView() {
		userid = sp.getString("userid", "");
		token = sp.getString("token", "");
		vmylessonid = sp.getString("vmylessonid", "");
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		horizon_listview = (HorizontalListView) findViewById(R.id.horizon_listview);
		myClassList = (XListView) findViewById(R.id.myClassList);
		txtTitle.setText("我的课程");
		
		myClassList.setPullLoadEnable(true);
		myClassList.setXListViewListener(this);
		arrayMyClassTypeBeans = new ArrayList<MyClassTypeBean>();
		arrMyClassList = new ArrayList<MyClassListBean>();
		
		horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Switching tabs empties the course list at once and restarts paging at page 1
				// before requesting the tapped category.
				pos = position;
				myClassTypeAdapter.setSelectIndex(position);
				arrMyClassList.clear();
				mClassItemAdapter.notifyDataSetChanged();
				myClassTypeAdapter.notifyDataSetChanged();
				mCurrentPageIndex = 1;
				getItem(arrayMyClassTypeBeans.get(pos).getLessonid());
			}
		});
	}
	/**
	 * 获取课程分类
	 */
	private void getMyClassType() {
		HttpPostVisitByStringParamter.doPost(
				"http://www.courses.example/exam/httpclient/vmylessontype.ashx",
				ServiceInterfaceDef.getVmyLessonTypeInputParamter(userid, token,vmylessonid),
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
								String msg = status.getString("msg");
								// On code 1380 each result entry becomes a tab; any other code
								// shows the server's msg as a toast.
								if (code.equals("1380")) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("result");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject temp = jsonArray
												.getJSONObject(i);
										MyClassTypeBean myClassTypeBean = new MyClassTypeBean();
										myClassTypeBean.setLessonid(temp
												.getString("lessonid"));
										myClassTypeBean.setLessonname(temp
												.getString("lessonname"));
										myClassTypeBean.setLessonsortid(temp
												.getString("lessonsortid"));
										arrayMyClassTypeBeans
												.add(myClassTypeBean);
									}
									// The tab adapter is created only here, after a successful
									// response, so the tab click handler assumes categories have
									// already loaded.
									myClassTypeAdapter = new MyClassTypeAdapter(
											MyClass.this,
											arrayMyClassTypeBeans);
									horizon_listview
											.setAdapter(myClassTypeAdapter);
									
									// Only the first category is requested automatically, which
									// matches pos starting at 0.
									if(arrayMyClassTypeBeans.size() > 0){
										getItem(arrayMyClassTypeBeans.get(0).getLessonid());
									}								
									
								} else {
									Toast.makeText(MyClass.this,
											status.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {

								e.printStackTrace();
							}
							
						}

					}

				});
	}
	/**
	 * 获取item
	 */
	private void getItem(String lessonid){
		// The page number and the fixed page size of 10 are sent as strings. For example, the
		// second load-more after opening requests page 3, rows 21 to 30 if pages are contiguous.
		HttpPostVisitByStringParamter.doPost("http://www.courses.example/exam/httpclient/vmylesson.ashx", 
				ServiceInterfaceDef.getThroughMyLessonInputParamter(userid, token,lessonid, String.valueOf(mCurrentPageIndex),
						String.valueOf(10)), "utf-8", new IProcessServiceReturn(){

							@Override
							public void process(String jsonString) {
								if(!TextUtils.isEmpty(jsonString)){
									try {
										JSONObject jsonObject = new JSONObject(jsonString);
										JSONObject status = jsonObject.getJSONObject("status");
										String code = status.getString("code");
										if(code.equals("1430")){
											myClassList.setVisibility(View.VISIBLE);
											// onLoad is called for Normal and Append so that the
											// pull header or footer animation stops once data
											// arrives.
											switch (mLoadType) {
											case LoadType_Normal:
												arrMyClassList.clear();
												onLoad();
												break;
												
											case LoadType_Append:
												onLoad();
												break;
											default:
												arrMyClassList.clear();
												break;
											}
											JSONArray result = jsonObject.getJSONArray("result");
											for (int i = 0; i < result.length(); i++) {
												JSONObject temp = result.getJSONObject(i);
												MyClassListBean myClassListBean = new MyClassListBean();
												String lessontitle = temp.getString("lessontitle");
												String lessonteacher = temp.getString("lessonteacher");
												String lessonicon = temp.getString("lessonicon");
												String commodityid = temp.getString("commodityid");
												// This static field is overwritten for every row, so
												// it ends up holding the title of the last course in
												// the page.
												AppConfig.lessonTitle = lessontitle;
												myClassListBean.setLessontitle(lessontitle);
												myClassListBean.setLessonteacher(lessonteacher);
												myClassListBean.setLessonicon(lessonicon);
												myClassListBean.setCommodityid(commodityid);
												// Each course carries its own chapter list, added to
												// its bean before the bean is appended.
												JSONArray grid = temp.getJSONArray("lessonchapter");
												for (int j = 0; j < grid.length(); j++) {
													JSONObject gridItem = grid.getJSONObject(j);
													MyClassItemBean myClassItemBean = new MyClassItemBean();
													String sectionid = gridItem.getString("sectionid");
													String sectionname = gridItem.getString("sectionname");
													String sectioncommodityid = gridItem.
															getString("sectioncommodityid");
													myClassItemBean.setSectioncommodityid(sectioncommodityid);
													myClassItemBean.setSectionid(sectionid);
													myClassItemBean.setSectionname(sectionname);
													myClassListBean.addMyClassItemBean(myClassItemBean);
												}
												arrMyClassList.add(myClassListBean);
											}											
										}else if(code.equals("1431")){										
												// On code 1431 for page 1, the list is hidden and a
												// toast is shown. On a later page, the page number
												// is stepped back so the next load-more asks for the
												// same page again. For example, an empty page 4
												// leaves mCurrentPageIndex at 3.
												if(mCurrentPageIndex == 1){
													myClassList.setVisibility(View.GONE);
													Toast.makeText(MyClass.this, "您没有购买课程",
															Toast.LENGTH_SHORT).show();
												}else{
													mCurrentPageIndex--;
													onLoad();
												}											
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Runs for any non-empty response, even after a parse
									// exception or an unknown code, so the list always reflects
									// what arrMyClassList holds.
									mClassItemAdapter.notifyDataSetChanged();
								}
							}
					
				});
	}

	@Override
	public void onRefresh() {
		System.out.println("下拉刷新");
		mCurrentPageIndex = 1;
		mLoadType = LoadType_Normal;
		System.out.println("刷新");
		// Without loaded categories there is no lesson id to request, so the pull gesture does
		// nothing more.
		if(arrayMyClassTypeBeans.size() > 0){
			getItem(arrayMyClassTypeBeans.get(pos).getLessonid());
		}	
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, and getItem steps it back if the server answers
		// 1431.
		mCurrentPageIndex++;
		mLoadType = LoadType_Append;
		if(arrayMyClassTypeBeans.size() > 0){
			getItem(arrayMyClassTypeBeans.get(pos).getLessonid());
		}	
	}
	private void onLoad() {
		System.out.println("加载");
		// Stopping both the refresh header and the load-more footer lets one helper serve both
		// kinds of load.
		myClassList.stopRefresh();
        myClassList.stopLoadMore();
        myClassList.setRefreshTime(AppUtils.getNowTime());
	}

}
