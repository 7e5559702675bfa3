/*
 * Builds one list row per lesson, each showing an icon, a title, a teacher and a grid of that
 * lesson's sections that can be opened or closed. The per-lesson isExpand flag on MyClassListBean
 * is the shared state: toggleExpand flips it on a header click, and getView reads it so that a
 * rebuilt row comes back open. Tapping a section cell starts HistoryPlayVideoActivity with that
 * section's id, name and commodity id. Every getView call inflates a fresh row and a fresh
 * GridClassAdapter instead of reusing convertView.
 */
package com.taltador.zbszx1.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.zbszx1.R;
import com.taltador.zbszx1.bean.MyClassItemBean;
import com.taltador.zbszx1.bean.MyClassListBean;
import com.taltador.zbszx1.media.HistoryPlayVideoActivity;
import com.taltador.zbszx1.view.GridViewForListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ClassItemAdapter extends BaseAdapter{

	private boolean isShow = true;
	private Context context;
	private ArrayList<MyClassListBean> lessons;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions_ad;
	/**
	 * These view fields are overwritten on every getView call, so they only point at the row built
	 * last. The click listeners therefore reach their own row's views through the view tag and
	 * captured locals.
	 */
	private ImageView imageClass,imageUpDown;
	private TextView txtTitle,txtTeacher;
	private String userid,token;
	private SharedPreferences sp;
	private GridViewForListView gridClassItem;
	private float space;
	private float lastY;
	private float startY;
	/**
	 * 以tag的形式保存gridview，点击时根据其是否显示切换图片
	 */
	private RelativeLayout lay;
	
	 public ClassItemAdapter(Context context,ArrayList<MyClassListBean> lessons) {
		 this.context = context;
		 this.lessons = lessons;
		 mInflater = LayoutInflater.from(context);
		 mImageLoader = ImageLoader.getInstance();
		 // getView reads userid and token from these preferences on every call and falls back to
		 // an empty string when a key is missing.
		 sp = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
		 // Memory and disk caching are both on, and the loading placeholder is also shown when a
		 // lesson has an empty icon URI.
		 mOptions_ad = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.before_laoding) //加载时显示的图片
			.showImageForEmptyUri(R.drawable.before_laoding) //空地址的时候显示的图片
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
	}
	 
	@Override
	public int getCount() {
		return lessons.size();
	}

	@Override
	public MyClassListBean getItem(int position) {
		return lessons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	/**
	 * Returning false for every position stops the list from treating rows as clickable or
	 * selectable. Taps are handled only by each row's header listener and by its grid's item
	 * listener.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false ;
	}
	
	/**
	 * 切换展开状态
	 * @param index
	 */
	public void toggleExpand(int index){
		// Flips only the model flag. The visible grid is switched separately by the header click
		// handler, and getView applies the flag when the row is rebuilt.
		MyClassListBean lesson = lessons.get(index);
		lesson.isExpand = !lesson.isExpand;
		System.out.println(index+":"+(lesson.isExpand?"展开的":"收缩的"));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyClassListBean lesson = lessons.get(position);
		userid = sp.getString("userid", "");
		token = sp.getString("token", "");
		View view = LayoutInflater.from(context).inflate(R.layout.item_class_list, null);
		
		imageClass = (ImageView) view.findViewById(R.id.imageClass);
		txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTeacher = (TextView) view.findViewById(R.id.txtTeacher);
		gridClassItem = (GridViewForListView) view.findViewById(R.id.gridClassItem);
		imageUpDown = (ImageView) view.findViewById(R.id.imageUpDown);
		lay = (RelativeLayout) view.findViewById(R.id.lay);
		lay.setTag(gridClassItem);
		
		mImageLoader.displayImage(lesson.getLessonicon(),imageClass,mOptions_ad); //浏览图片
		txtTitle.setText(lessons.get(position).getLessontitle());
		txtTeacher.setText(lessons.get(position).getLessonteacher());
		
		final ArrayList<MyClassItemBean> sections = lesson.getMyClassItemBeans();
		
		GridClassAdapter gridClassAdapter = new GridClassAdapter(context, sections);
		gridClassItem.setAdapter(gridClassAdapter);
		// When the flag is false nothing is set here, so the closed look comes from the
		// item_class_list layout defaults.
		if (lesson.isExpand) {
			gridClassItem.setVisibility(View.VISIBLE);
			imageUpDown.setBackgroundResource(R.drawable.icon_down);
		}
		
		lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GridViewForListView grd = (GridViewForListView)v.getTag();
				// The arrow is taken as the header's fifth child (index 4), so the order of the
				// header's children in the layout decides which view receives the arrow image.
				ImageView img = (ImageView) ((RelativeLayout)v).getChildAt(4);
				// The flag is flipped first. The branch below then decides by the grid's current
				// visibility: GONE opens the grid with icon_down, and any other state closes it
				// with icon_up.
				toggleExpand(position);
				if (grd.getVisibility() == View.GONE) {
					// A lesson with no sections still opens; the toast only tells the user that
					// there is nothing to show.
					if (sections.size() == 0) {
						Toast.makeText(context, "暂无该课程", Toast.LENGTH_SHORT).show();
					}
					grd.setVisibility(View.VISIBLE);
					img.setBackgroundResource(R.drawable.icon_down);
				}else {
					grd.setVisibility(View.GONE);
					img.setBackgroundResource(R.drawable.icon_up);
				}
				
				
				
				
			}
		});
		
		gridClassItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int gridPosition, long arg3) {
				
				Intent mIntent = new Intent(context, HistoryPlayVideoActivity.class);
				// gridPosition indexes sections directly because GridClassAdapter lists sections in the same
				// order.
				mIntent.putExtra("sectionid", sections.get(gridPosition).getSectionid());
				mIntent.putExtra("sectionname", sections.get(gridPosition).getSectionname());
				mIntent.putExtra("sectioncommodityid", sections.get(gridPosition).getSectioncommodityid());
				context.startActivity(mIntent);
				
			}
		});
		return view;
	}
	
}
