/*
 * Feeds a horizontal strip of public-class category names (getVlessonname), with each cell a third
 * of the screen wide, using the same item_horizontal_list layout as the industry strip. The cell
 * at selectIndex (initially 0) gets lay_title_color text and underline, and the last cell hides
 * its divider.
 */
package com.taltador.zbszx1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltador.zbszx1.R;
import com.taltador.zbszx1.bean.PublicClassTypeBean;

import java.util.ArrayList;

/**
 * 公开课分类列表
 * 
 */
public class PublicClassTypeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<PublicClassTypeBean> mTitles;
	private Context mContext;
	private int selectIndex = 0;
	private TextView txtContentTitle;
	private View divider;
	private View underline;
	private RelativeLayout lay;

	public PublicClassTypeAdapter(Context context,
			ArrayList<PublicClassTypeBean> titles) {
		mContext = context;
		mTitles = titles;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return mTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each cell is inflated fresh, so only the selected cell needs colouring and the others
		// start from the layout defaults.
		View view = mInflater.inflate(R.layout.item_horizontal_list, null);
		txtContentTitle = (TextView) view.findViewById(R.id.txtContentTitle);
		divider = view.findViewById(R.id.view);
		underline = view.findViewById(R.id.Courser);
		lay = (RelativeLayout) view.findViewById(R.id.lay);

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// For example, a display 720 pixels wide gives 240 per cell; integer division drops any
		// remainder.
		int width = wm.getDefaultDisplay().getWidth() / 3;
		
		// Changes the inflated params in place, which assumes lay's parent in the layout is a
		// RelativeLayout.
		RelativeLayout.LayoutParams lpParams = (RelativeLayout.LayoutParams) lay.getLayoutParams();
		lpParams.width = width;

		
		txtContentTitle.setText(mTitles.get(position).getVlessonname());// 设置填充物数据
		
		if (selectIndex == position) {// 给选中的组上颜色
			txtContentTitle.setTextColor(mContext.getResources().getColor(
					R.color.lay_title_color));
			underline.setBackgroundResource(R.color.lay_title_color);
		}
		// With a single title, that one cell is also the last, so it loses its divider too.
		if (position == mTitles.size() - 1) {
			divider.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Stores the index only; the new highlight appears once the strip rebuilds its cells.
	 */
	public void setSelectIndex(int i) {
		selectIndex = i;
	}

}
