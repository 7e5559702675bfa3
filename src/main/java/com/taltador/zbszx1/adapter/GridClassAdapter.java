/*
 * Supplies the section-name cells shown inside each lesson row's grid. Position i maps straight to
 * sections[i], which ClassItemAdapter relies on when a cell is tapped.
 */
package com.taltador.zbszx1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltador.zbszx1.R;
import com.taltador.zbszx1.bean.MyClassItemBean;

import java.util.ArrayList;

public class GridClassAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<MyClassItemBean> sections;
	private LayoutInflater mInflater;
	private TextView txtItem;
	
	 public GridClassAdapter(Context context,ArrayList<MyClassItemBean> sections) {
		 this.context = context;
		 this.sections = sections;
		 mInflater = LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public Object getItem(int position) {
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored, so txtItem only refers
		// to the cell built last.
		View view = LayoutInflater.from(context).inflate(R.layout.item_grid_class, null);
		txtItem = (TextView) view.findViewById(R.id.txtItem);
		txtItem.setText(sections.get(position).getSectionname());
		return view;
	}
	
}
