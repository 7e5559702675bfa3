/*
 * Feeds a horizontal strip of industry titles, with each cell a third of the screen wide. The cell
 * at selectIndex (0 until setSelectIndex is called) is drawn in lay_title_color with a coloured
 * underline, and the last cell hides its divider.
 */
package com.taltador.zbszx1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltador.zbszx1.R;
import com.taltador.zbszx1.bean.IndustryDynamicTypeBean;

import java.util.ArrayList;

/**
 * 行业动态头职业列表
 * 
 */
public class IndustryDynamiclTypeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<IndustryDynamicTypeBean> mTitles;
	private Context mContext;
	private int selectIndex = 0;
	private TextView txtContentTitle;
	private View divider;
	private View underline;
	private RelativeLayout lay;

	public IndustryDynamiclTypeAdapter(Context context,
			ArrayList<IndustryDynamicTypeBean> titles) {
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new cell, so unselected cells keep the layout's default text colour
		// and underline without being reset here.
		View view = mInflater.inflate(R.layout.item_horizontal_list, null);
		txtContentTitle = (TextView) view.findViewById(R.id.txtContentTitle);
		divider = view.findViewById(R.id.view);
		underline = view.findViewById(R.id.Courser);
		lay = (RelativeLayout) view.findViewById(R.id.lay);

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// Integer division truncates: a display 1080 pixels wide gives 360 per cell, and one 1000
		// pixels wide gives 333.
		int width = wm.getDefaultDisplay().getWidth() / 3;
		
		// The params are changed in place, and the cast holds only while lay sits inside a
		// RelativeLayout in item_horizontal_list.
		RelativeLayout.LayoutParams lpParams = (RelativeLayout.LayoutParams) lay.getLayoutParams();
		lpParams.width = width;

		
		txtContentTitle.setText(mTitles.get(position).getIndustryName());// 设置填充物数据
		
		if (selectIndex == position) {// 给选中的组上颜色
			txtContentTitle.setTextColor(mContext.getResources().getColor(
					R.color.lay_title_color));
			underline.setBackgroundResource(R.color.lay_title_color);
		}
		if (position == mTitles.size() - 1) {
			divider.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Only stores the index; the highlight moves when the list next calls getView for the affected
	 * cells.
	 */
	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	

}
