/*
 * Every touch goes through whenPull before the list's own scrolling, and whenPull moves the header
 * and switches its state. refreshHeaderView then draws whatever state is current. The scroll
 * listener starts a page load when the list comes to rest. When data arrives, callers call
 * onRefreshComplete after a refresh, or onLoadComplete and setResultSize after a load.
 */
package com.taltador.zbszx1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltador.zbszx1.R;
import com.taltador.zbszx1.common.AppUtils;

/**
 * A list with a pull-to-refresh header at position 0 and a load-more footer after the last item.
 * Pulling the header fully into view and letting go calls OnRefreshListener.onRefresh; coming to
 * rest with the footer in view calls OnLoadListener.onLoad, until setResultSize says a page came
 * back short.
 */
public class AcAutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/** Header states. */
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	/**
	 * While the header is REFRESHING, drags do not move it and no page load starts. Only
	 * onRefreshComplete leaves this state.
	 */
	private static final int REFRESHING = 3;
	/** The header moves half as far as the finger. */
	private static final int RATIO = 2;
	/** The pages the callers ask for hold 10 items; a shorter page is the last one. */
	private static final int PAGE_SIZE = 10;

	private View header;
	private ImageView arrow;
	private ProgressBar refreshing;
	private TextView tip;
	private TextView lastUpdate;
	/**
	 * This is measured once, when the view is created. The header is hidden by giving it a top
	 * padding of minus this height.
	 */
	private int headerHeight;

	private View footer;
	private TextView loadFull;
	private TextView noData;
	private TextView more;
	private ProgressBar loading;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private int state = NONE;
	/**
	 * This becomes true once the current gesture has a start point that was taken while the header
	 * row was visible.
	 */
	private boolean isRecorded;
	private int startY;
	/**
	 * This is set when onLoad fires and cleared only by onLoadComplete, so a second load cannot
	 * start while one is still running.
	 */
	private boolean isLoading;
	/**
	 * Set by setResultSize. While it is true, no further page loads start.
	 */
	private boolean isLoadFull;

	public AcAutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		// The header is not attached yet, so it is measured with UNSPECIFIED specs to get its
		// natural height.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// For example, a 60 px header gets a top padding of -60, which pushes its content out of
		// sight.
		setHeaderTop(-headerHeight);
		refreshHeaderView();

		footer = inflater.inflate(R.layout.listview_footer, this, false);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);

		// The header is added before any adapter, so it sits at position 0 and
		// getFirstVisiblePosition() == 0 means the list is scrolled to the top.
		addHeaderView(header);
		addFooterView(footer);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** Hides the header again and notes the time of the refresh. */
	public void onRefreshComplete() {
		// The time is taken when the caller reports completion, not when the pull happened.
		lastUpdate.setText(getContext().getString(R.string.lastUpdateTime) + AppUtils.getNowTime());
		state = NONE;
		refreshHeaderView();
	}

	public void onLoadComplete() {
		isLoading = false;
	}

	/**
	 * Tells the list how many items the last page held: a full page lets the footer load more, a
	 * short one stops loading, and an empty list shows that there is no data.
	 */
	public void setResultSize(int resultSize) {
		// For example, a page of 10 keeps loading open, while a page of 7 marks it as the last
		// page.
		isLoadFull = resultSize < PAGE_SIZE;
		// The wrapping adapter counts the caller's items now, before its notifyDataSetChanged.
		boolean empty = getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount() == 0
				&& resultSize == 0;
		noData.setVisibility(isLoadFull && empty ? View.VISIBLE : View.GONE);
		loadFull.setVisibility(isLoadFull && !empty ? View.VISIBLE : View.GONE);
		more.setVisibility(isLoadFull ? View.GONE : View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When the last visible position is getCount() - 1 the footer is in view, and a count
		// above headers plus footers means at least one data row exists.
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isLoadFull && state != REFRESHING
				&& onLoadListener != null
				&& getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			// The flag is set before onLoad, so a scroll event fired during the callback cannot
			// start a second load.
			isLoading = true;
			more.setVisibility(View.VISIBLE);
			loading.setVisibility(View.VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// whenPull only watches the events; every event still reaches ListView, so normal
		// scrolling keeps working.
		whenPull(ev);
		return super.onTouchEvent(ev);
	}

	private void whenPull(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A start point is recorded at once only if the list is already at its top.
			isRecorded = getFirstVisiblePosition() == 0;
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// This covers a gesture that began lower down. Its start point is taken when the top
			// is reached, so the pull is measured from there.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			if (!isRecorded || state == REFRESHING) {
				break;
			}
			// With a header of 60 px, a 100 px drag gives 50, which is PULL with a top of -10. A
			// 130 px drag gives 65, which is RELEASE with a top of 5.
			int space = (int) ev.getY() - startY;
			if (space <= 0) {
				// Dragging back above the start point hides the header again through
				// refreshHeaderView.
				state = NONE;
			} else {
				state = space / RATIO >= headerHeight ? RELEASE : PULL;
				setHeaderTop(space / RATIO - headerHeight);
			}
			refreshHeaderView();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// RELEASE with no listener set falls through to the else branch and just hides the
			// header.
			if (state == RELEASE && onRefreshListener != null) {
				state = REFRESHING;
				refreshHeaderView();
				onRefreshListener.onRefresh();
			} else if (state != REFRESHING) {
				state = NONE;
				refreshHeaderView();
			}
			isRecorded = false;
			break;
		}
	}

	private void setHeaderTop(int top) {
		// Only the top padding changes, and that alone decides how much of the header shows.
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(),
				header.getPaddingBottom());
	}

	/** Shows the header as its state says. */
	private void refreshHeaderView() {
		switch (state) {
		case NONE:
			// NONE resets everything a pull or a refresh changed: the header is hidden and the
			// arrow is shown upright again.
			setHeaderTop(-headerHeight);
			arrow.setRotation(0);
			arrow.setVisibility(View.VISIBLE);
			refreshing.setVisibility(View.GONE);
			tip.setText(R.string.pull_to_refresh);
			break;
		case PULL:
			// PULL and RELEASE leave the padding alone, because whenPull has already set it from
			// the drag.
			arrow.setRotation(0);
			tip.setText(R.string.pull_to_refresh);
			break;
		case RELEASE:
			arrow.setRotation(180);
			tip.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			// A top of 0 keeps the header fully shown while the refresh runs.
			setHeaderTop(0);
			arrow.setVisibility(View.GONE);
			refreshing.setVisibility(View.VISIBLE);
			tip.setText(R.string.refreshing);
			break;
		}
	}
}
