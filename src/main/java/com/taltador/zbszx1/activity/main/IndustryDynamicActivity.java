/*
 * Shows industry news grouped by category. On start it reads the saved user id and token, asks the
 * server for the category list, fills the horizontal strip and then loads the first category's
 * news. Tapping a category, pulling to refresh and scrolling to load more all go through getItem,
 * which sends the category id, the page number mCurrentPageIndex and a page size of 10. The shared
 * fields pos, mCurrentPageIndex and mLoadType must be set before getItem is called, because its
 * reply handler reads mLoadType to decide whether the page replaces or extends arrNews.
 */
package com.taltador.zbszx1.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.netvisit.http.HttpPostVisitByStringParamter;
import com.taltador.netvisit.http.IProcessServiceReturn;
import com.taltador.zbszx1.R;
import com.taltador.zbszx1.adapter.IndustryDynamicNewsAdapter;
import com.taltador.zbszx1.adapter.IndustryDynamiclTypeAdapter;
import com.taltador.zbszx1.bean.IndustryDynamicBean;
import com.taltador.zbszx1.bean.IndustryDynamicTypeBean;
import com.taltador.zbszx1.common.ServiceInterfaceDef;
import com.taltador.zbszx1.view.AcAutoListView;
import com.taltador.zbszx1.view.HorizontalListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndustryDynamicActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AcAutoListView.OnRefreshListener, AcAutoListView.OnLoadListener {
	private LinearLayout layTitle;
	private TextView txtTitle;
	private RelativeLayout layBack;
	/**
	 * News rows shown by the list. The adapter holds this same list, so it is cleared or appended
	 * in place and never replaced.
	 */
	private ArrayList<IndustryDynamicBean> arrNews;
	private AcAutoListView contentList;
	private IndustryDynamicNewsAdapter mDynamicNewsAdapter;
	private HorizontalListView mHorizontalListView;
	private IndustryDynamiclTypeAdapter mIndustryDynamiclListViewAdapter;
	/**
	 * Categories in server order. pos indexes into this list, and it stays empty until the
	 * category reply arrives.
	 */
	private ArrayList<IndustryDynamicTypeBean> arrayIndustryDynamicType;
	private SharedPreferences sp;
	private String userid;
	private String token;
	/**
	 * One-based page number sent with each news request. Refresh and a category change reset it to
	 * 1, and load-more raises it by one.
	 */
	private int mCurrentPageIndex = 1;
	/**
	 * 0 means the next reply replaces arrNews (refresh) and 1 means it is appended (load-more).
	 * Any other value is handled like 0.
	 */
	private int mLoadType = 0;
	/**
	 * Index of the selected category. It is 0 until a category is tapped, which matches the first
	 * category that initView loads.
	 */
	private int pos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_industrydynamic);
		// The user id and token are read once here and sent with every request of this screen;
		// missing keys give empty strings.
		sp = getSharedPreferences("Config", MODE_PRIVATE);
		userid = sp.getString("userid", "");
		token = sp.getString("token", "");
		initView();
	}

	private void initView() {
		arrNews = new ArrayList<IndustryDynamicBean>();
		arrayIndustryDynamicType = new ArrayList<IndustryDynamicTypeBean>();
		mHorizontalListView = (HorizontalListView) findViewById(R.id.horizon_listview);
		
		
		
		getIndustryType();
		
		contentList = (AcAutoListView) findViewById(R.id.contentList);
		
		
		
		layTitle = (LinearLayout) findViewById(R.id.layTitle);
		layBack = (RelativeLayout) layTitle.findViewById(R.id.layBack);
		txtTitle = (TextView) layTitle.findViewById(R.id.txtTitle);
		txtTitle.setText("行业动态");
		
		mDynamicNewsAdapter = new IndustryDynamicNewsAdapter(this, arrNews);
		contentList.setAdapter(mDynamicNewsAdapter);

		layBack.setOnClickListener(this);
		contentList.setOnItemClickListener(this);
		contentList.setOnRefreshListener(this);
		contentList.setOnLoadListener(this);
		// Switching category empties the list at once and reloads page 1 of the tapped category.
		// The type adapter is set only after the category reply has been parsed, and the strip has
		// no rows to tap before then.
		mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pos = position;
				// a new category starts again from its first page
				mCurrentPageIndex = 1;
				mLoadType = 0;
				mIndustryDynamiclListViewAdapter.setSelectIndex(position);
				arrNews.clear();
				mDynamicNewsAdapter.notifyDataSetChanged();
				mIndustryDynamiclListViewAdapter.notifyDataSetChanged();
				getItem(arrayIndustryDynamicType.get(pos).getIndustryID());
			}

		});
		
		
	}

	 /**
	  * Requests one page of news for typeid, using the current page number and a page size of 10.
	  * The reply ends the list's pending refresh or load, then replaces or appends rows as
	  * mLoadType says.
	  */
	 protected void getItem(String typeid) {
		 
		HttpPostVisitByStringParamter.doPost(
				"http://www.exam-portal.example/exam/httpclient/industry.ashx", ServiceInterfaceDef
                        .getIndustryInputParamter(userid, token,
                                typeid,
                                String.valueOf(mCurrentPageIndex), String
                                        .valueOf(10)), "UTF-8",
                new IProcessServiceReturn() {

                    @Override
                    public void process(String serviceReturn) {
                		// An empty reply shows a toast and then falls through. Parsing it throws,
                		// so the catch block below still ends the pending refresh or load.
                		if(TextUtils.isEmpty(serviceReturn)){
            				Toast.makeText(IndustryDynamicActivity.this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
            				
            			}
            			try {
            				JSONObject jsonObject = new JSONObject(serviceReturn);
            				// This switch runs after the reply has parsed as JSON, so a refresh
            				// clears the old rows only when there is an object to read new rows
            				// from.
            				switch (mLoadType) {
            				case 0:
            					contentList.onRefreshComplete();
            					arrNews.clear();
            					break;
            				case 1:
            					contentList.onLoadComplete();
            					
            					break;

            				default:
            					contentList.onRefreshComplete();
            					arrNews.clear();
            					break;
            				}
            				JSONArray jsonArray = jsonObject.getJSONArray("result");
            				
            				for (int i = 0; i < jsonArray.length(); i++) {
            					JSONObject temp = jsonArray.getJSONObject(i);
            					IndustryDynamicBean bean = new IndustryDynamicBean();
            					
            					bean.setNewsdetail(temp.getString("newsdetail"));
            					bean.setNewstitle(temp.getString("newstitle"));
            					bean.setPublishdate(temp.getString("publishdate"));
            					bean.setNewscontent(temp.getString("newscontent"));
            					
            					arrNews.add(bean);
            				}
            				
            				
            				// The number of rows in this page is passed to the list, for example
            				// 10 for a full page or 3 for a short last page.
            				contentList.setResultSize(jsonArray.length());
            				mDynamicNewsAdapter.notifyDataSetChanged();

            			} catch (Exception e) {
            				e.printStackTrace();
            				// A failed reply still ends the pull or load-more; a page that failed is asked for again.
            				if (mLoadType == 1) {
            					contentList.onLoadComplete();
            					// For example, a failed load of page 3 puts the index back to 2,
            					// so the next load-more asks for page 3 again.
            					mCurrentPageIndex--;
            				} else {
            					contentList.onRefreshComplete();
            				}
            			}

                    }

				});

	}

	/**
	 * Fetches the category list and appends each id and name to arrayIndustryDynamicType. It then
	 * installs the type adapter and loads page 1 of the first category; with no categories, no
	 * news request is made. Nothing clears the list first, and it is called only from initView.
	 */
	private void getIndustryType() {
		HttpPostVisitByStringParamter.doPost(
                "http://www.exam-portal.example/exam/httpclient/industrytype.ashx", ServiceInterfaceDef
                        .getIndustryTypeInputParamter(userid, token), "utf-8",
                new IProcessServiceReturn() {

                    @Override
                    public void process(String serviceReturn) {
                		if(TextUtils.isEmpty(serviceReturn)){
            				Toast.makeText(IndustryDynamicActivity.this, "请求失败，可尝试操作", Toast.LENGTH_SHORT).show();
            			
            			}else{
            			try {
            				JSONObject jsonObject = new JSONObject(serviceReturn);
            				
            				JSONArray jsonArray = jsonObject.getJSONArray("result");
            				
            				for (int i = 0; i < jsonArray.length(); i++) {
            					JSONObject temp = jsonArray.getJSONObject(i);
            					IndustryDynamicTypeBean bean = new IndustryDynamicTypeBean();
            					
            					bean.setIndustryID(temp.getString("industryid"));
            					bean.setIndustryName(temp.getString("industryname"));
            					
            					arrayIndustryDynamicType.add(bean);
            					
            				}
            				// The adapter is built from the filled list, so the strip shows every
            				// category at once and the tap handler can use
            				// mIndustryDynamiclListViewAdapter.
            				mIndustryDynamiclListViewAdapter = new IndustryDynamiclTypeAdapter(IndustryDynamicActivity.this, arrayIndustryDynamicType);
            				mHorizontalListView.setAdapter(mIndustryDynamiclListViewAdapter);
            				if (arrayIndustryDynamicType.size() > 0) {
            					getItem(arrayIndustryDynamicType.get(0).getIndustryID());
            				}

            			} catch (Exception e) {
            				e.printStackTrace();

            			}}
                    }
                });

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layBack:
			finish();
			break;

		default:
			break;
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of arrNews: position 1 opens arrNews[0]. Position 0, and
		// any row past the last news item, is ignored.
		if (position - 1 >= 0 && position - 1 < arrNews.size()) {
			Intent intent = new Intent();
			intent.setClass(this, IndustryDynamicItemActivity.class);
			// The detail screen gets the news link, title and content as extras named url, title
			// and content.
			intent.putExtra("url", arrNews.get(position-1).getNewsdetail());
			intent.putExtra("title", arrNews.get(position-1).getNewstitle());
			intent.putExtra("content", arrNews.get(position-1).getNewscontent());
			startActivity(intent);
		}
	}

	/**
	 * Load-more asks for the next page of the selected category. Before the categories arrive, it
	 * only raises the page index.
	 */
	public void onLoad() {
		mCurrentPageIndex++;
		mLoadType = 1;
		if (arrayIndustryDynamicType.size()>0) {
			getItem(arrayIndustryDynamicType.get(pos).getIndustryID());
		}

	}

	/**
	 * Refresh reloads page 1 of the selected category. The reply clears the old rows before adding
	 * the new ones.
	 */
	public void onRefresh() {
		mCurrentPageIndex = 1;
		mLoadType = 0;
		System.out.println("pos" +pos);
		if (arrayIndustryDynamicType.size()>0) {
			getItem(arrayIndustryDynamicType.get(pos).getIndustryID());
		}

	}
}
