/*
 * Measurement and layout rebuild the children from the adapter whenever mDataChanged is set, and
 * then place them side by side starting at -mCurrentX. A gesture detector turns drags into changes
 * of mCurrentX and flings into Scroller runs. Each layout pass reads the scroller, clamps the
 * offset to the range 0 to mMaxX, and posts another layout while a fling is still moving.
 */
package com.taltador.zbszx1.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * An adapter view that lays its items out in one row and scrolls sideways. Every item of the
 * adapter is a child (the type lists it serves are short); notifyDataSetChanged rebuilds them.
 * A tap on an item reaches the OnItemClickListener with the item's adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** How far the row is scrolled: the first item's left edge sits at -mCurrentX. */
	private int mCurrentX;
	/**
	 * The furthest the row can scroll, which is the total width of the items minus the view's
	 * width, and never less than 0.
	 */
	private int mMaxX;
	/**
	 * This starts out true, so the first measure pass builds the children.
	 */
	private boolean mDataChanged = true;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any change in the adapter rebuilds every child at the next measure or layout.
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter is unregistered first, so its changes no longer rebuild this view.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts from the left, and any fling still running is stopped.
		mCurrentX = 0;
		mScroller.forceFinished(true);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Items are not selected in this view; a tap reports a click instead. */
	@Override
	public void setSelection(int position) {
	}

	/** Replaces the children by a fresh view of every item of the adapter. */
	private void fillChildren() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// No view is passed for reuse, so each rebuild asks the adapter for a fresh view
				// of every item.
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// A child without parameters takes its own width and the full height.
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// Adding the views in layout does not request another layout, which keeps this
				// call safe inside measure and layout.
				addViewInLayout(child, -1, params, true);
			}
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// An UNSPECIFIED height lets the items measure freely, while any other mode caps them at
		// the height that is given.
		int maxHeight = measureItems(heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST));
		// For example, with AT_MOST 200 and items 80 and 120 high, the height is 120. With EXACTLY
		// 200 it is 200, whatever the items need.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: heightMode == MeasureSpec.AT_MOST ? Math.min(maxHeight, heightSize) : maxHeight;
		// The width simply follows the parent's spec, so the row can be wider than the view and is
		// scrolled instead.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	/** Measures every item at its own width within the given height; returns the tallest. */
	private int measureItems(int heightSpec) {
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Wrap and match parent sizes are negative, so they measure UNSPECIFIED and the item
			// takes its natural width.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, params.height >= 0
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : heightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		return maxHeight;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged) {
			fillChildren();
			// Children built here, without a measure pass, are measured now so they have a size
			// before they are placed.
			measureItems(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		}
		if (mScroller.computeScrollOffset()) {
			// Each layout pass moves a running fling one step along.
			mCurrentX = mScroller.getCurrX();
		}
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			totalWidth += getChildAt(i).getMeasuredWidth();
		}
		// For example, items 300 px wide in total inside a 200 px view give a maximum of 100. When
		// the items fit, the maximum is 0.
		mMaxX = Math.max(0, totalWidth - getWidth());
		if (mCurrentX < 0 || mCurrentX > mMaxX) {
			// A drag past either end is pulled back to the edge, and a fling is stopped there.
			mCurrentX = Math.max(0, Math.min(mCurrentX, mMaxX));
			mScroller.forceFinished(true);
		}
		int childLeft = -mCurrentX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child is placed at the top, with its measured height.
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
		if (!mScroller.isFinished()) {
			// While the fling runs, one more layout is posted, so the next frame moves the row
			// further.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The gesture detector sees every event, even those a child has already handled, so drags
		// over an item still scroll the row.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector go on to report scrolls and flings.
			// Touching the row also stops a running fling.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A positive distance means the finger moved left, which scrolls the row right.
			// onLayout clamps the result.
			mCurrentX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated so that a fling to the left raises mCurrentX, and the
			// scroller keeps the value between 0 and mMaxX.
			mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Hit rectangles are already in this view's coordinates, because the children were
				// laid out with the scroll offset included.
				child.getHitRect(rect);
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					// Each child's index is the adapter position, because fillChildren adds one
					// child per item, in order.
					performItemClick(child, i, mAdapter.getItemId(i));
					break;
				}
			}
			return true;
		}
	};
}
