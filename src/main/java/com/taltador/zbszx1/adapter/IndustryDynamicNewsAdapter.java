/*
 * Feeds a ListView with news beans, one row per bean showing its title and publish date. Row views
 * are reused through a holder kept in each view's tag, so the child views are looked up only when
 * a row is first inflated.
 */
package com.taltador.zbszx1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltador.zbszx1.R;
import com.taltador.zbszx1.bean.IndustryDynamicBean;

import java.util.ArrayList;

/**
 * 行业动态新闻列表：每行显示新闻标题和发布日期
 */
public class IndustryDynamicNewsAdapter extends BaseAdapter {

	private ArrayList<IndustryDynamicBean> arrNews;
	private LayoutInflater inflater;

	public IndustryDynamicNewsAdapter(Context context, ArrayList<IndustryDynamicBean> arrNews) {
		// The list is kept by reference, not copied, so items the caller adds or removes show up
		// after it calls notifyDataSetChanged.
		this.arrNews = arrNews;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrNews.size();
	}

	@Override
	public Object getItem(int position) {
		return arrNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the row ID, so IDs are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so the row is inflated and its
		// two text views are looked up once and stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_industrdynamic_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txtNewsTitle = (TextView) convertView.findViewById(R.id.txtNewsTitle);
			viewHolder.txtPublishDate = (TextView) convertView.findViewById(R.id.txtPublishDate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both fields are set on every call, because a recycled row still shows the texts of the
		// item it held before.
		viewHolder.txtNewsTitle.setText(arrNews.get(position).getNewstitle());
		viewHolder.txtPublishDate.setText(arrNews.get(position).getPublishdate());
		return convertView;
	}

	class ViewHolder {
		private TextView txtNewsTitle, txtPublishDate;
	}
}
