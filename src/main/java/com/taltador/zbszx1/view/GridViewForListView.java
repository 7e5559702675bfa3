/*
 * Makes a GridView inside a list row tall enough for all its rows, since a grid nested in a
 * scrolling list would otherwise scroll on its own.
 */
package com.taltador.zbszx1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView placed inside a list row: it takes the height of all its rows instead of scrolling.
 */
public class GridViewForListView extends GridView {

	public GridViewForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in its top two bits, so the size is shifted down to fit in
		// the rest. AT_MOST with this huge size lets the grid measure every row it has.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
