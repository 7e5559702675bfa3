/*
 * Lists public-class videos, showing each entry's teacher, time, title and icon. It reuses
 * convertView: a ViewHolder stored as the row's tag keeps the child views it looked up, so
 * findViewById runs only when a row is first inflated. Icons load through the shared ImageLoader
 * with memory caching only.
 */
package com.taltador.zbszx1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltador.zbszx1.R;
import com.taltador.zbszx1.bean.PublicClassBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PublicClassListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<PublicClassBean> arrVideo;
	private Context context;
	private DisplayImageOptions mOptions_ad;
	private ImageLoader imageLoader;
	
	public PublicClassListViewAdapter(Context context,ArrayList<PublicClassBean> arrVideo) {
		this.context = context;
		this.arrVideo = arrVideo;
		inflater = LayoutInflater.from(context);
		mOptions_ad = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.before_laoding)
		.showImageForEmptyUri(R.drawable.before_laoding)
		.cacheInMemory(true)
		.build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return arrVideo.size();
	}

	@Override
	public Object getItem(int position) {
		return arrVideo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A null convertView means the list has no row to recycle, so one is inflated and its
		// holder attached. Otherwise the holder from the earlier inflate is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_public_class, null);
			viewHolder.imageClass = (ImageView) convertView.findViewById(R.id.imageClass);
			viewHolder.txtTeacher = (TextView) convertView.findViewById(R.id.txtTeacher);
			viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			viewHolder.imageClass = (ImageView) convertView.findViewById(R.id.imageClass);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is rebound on each call, so a recycled row does not keep the previous
		// entry's text, and its image is replaced through the loader.
		viewHolder.txtTeacher.setText(arrVideo.get(position).getSectionteacher());
		viewHolder.txtTime.setText(arrVideo.get(position).getSectiontime());
		System.out.println(arrVideo.get(position).getSectiontime());
		viewHolder.txtTitle.setText(arrVideo.get(position).getSectiontitle());
		imageLoader.displayImage(arrVideo.get(position).getSectionicon(), viewHolder.imageClass, mOptions_ad);
		return convertView;
	}

	/**
	 * Holds one row's child views so that rebinding a recycled row skips the lookups.
	 */
	class ViewHolder {
		private TextView txtTeacher,txtTime,txtTitle;
		private ImageView imageClass;
	}
}
