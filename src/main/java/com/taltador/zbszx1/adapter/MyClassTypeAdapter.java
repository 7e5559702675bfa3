/*
 * Feeds a strip of course-category names, with each cell a quarter of the screen wide. The cell at
 * selectIndex (0 by default) gets lay_title_color text and underline, and the last cell hides its
 * divider.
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
import com.taltador.zbszx1.bean.MyClassTypeBean;

import java.util.ArrayList;

/**
 * 我的课程分类列表
 * 
 */
public class MyClassTypeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<MyClassTypeBean> mTitles;
	private Context mContext;
	private int selectIndex = 0;
	private TextView txtContentTitle;
	private View divider;
	private View underline;
	private RelativeLayout lay;

	public MyClassTypeAdapter(Context context,
			ArrayList<MyClassTypeBean> titles) {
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
		// A fresh cell is inflated on each call, so cells other than the selected one show the
		// layout's default colours with no reset needed.
		View view = mInflater.inflate(R.layout.item_myclass, null);
		txtContentTitle = (TextView) view.findViewById(R.id.txtContentTitle);
		divider = view.findViewById(R.id.view);
		underline = view.findViewById(R.id.Courser);
		lay = (RelativeLayout) view.findViewById(R.id.lay);

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// A display 1080 pixels wide gives 270 per cell; any remainder from the division is
		// dropped.
		int width = wm.getDefaultDisplay().getWidth() / 4;
		
		// Changes lay's existing params in place; the cast requires lay's parent in item_myclass
		// to be a RelativeLayout.
		RelativeLayout.LayoutParams lpParams = (RelativeLayout.LayoutParams) lay.getLayoutParams();
		lpParams.width = width;

		
		txtContentTitle.setText(mTitles.get(position).getLessonname());// 设置填充物数据
		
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
	 * Only records the index; nothing is redrawn until getView runs again for the cells.
	 */
	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	

}
