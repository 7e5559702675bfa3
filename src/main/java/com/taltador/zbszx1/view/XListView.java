/*
 * Turns a ListView into one that reveals a header while the finger drags down at the top of the
 * list, and stretches a footer while it drags up at the bottom. Finger travel is scaled down by
 * OFFSET_RATIO and becomes header top padding or footer bottom padding. onTouchEvent keeps the
 * last raw Y between moves and feeds each delta into setHeaderVisibleHeight or setFooterPull. On
 * release it decides whether to call onRefresh or onLoadMore on the registered listener.
 * mPullRefreshing and mPullLoading block repeat requests until the caller calls stopRefresh or
 * stopLoadMore.
 */
package com.taltador.zbszx1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltador.zbszx1.R;

/**
 * A list with a pull-down header at position 0 that asks for a refresh, and a footer that asks
 * for more when it is tapped or pulled up past PULL_LOAD_MORE_DELTA. Both stay in their busy
 * state until the listener's owner calls stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	/**
	 * Callbacks made from touch handling. onRefresh fires once per release that left the header
	 * taller than its full height while no refresh was running. onLoadMore fires from
	 * startLoadMore, only when pull loading is enabled and no load is running.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The header and footer move this many times slower than the finger. */
	private static final float OFFSET_RATIO = 1.8f;
	/** Pulling the footer up by more than this many pixels loads more on release. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	/**
	 * Raw Y of the previous touch event, or -1 between gestures. A MOVE that arrives with -1 takes
	 * its own position as the start, so its delta is 0.
	 */
	private float mLastY = -1;

	private View mHeaderView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Natural height of the header, measured once. Top padding is the visible height minus this
	 * value, so a visible height of 0 hides the header fully and anything above this value counts
	 * as ready to refresh.
	 */
	private int mHeaderContentHeight;
	/** How much of the header shows, in pixels. */
	private float mHeaderVisibleHeight;
	/**
	 * Set by the release that calls onRefresh and cleared by stopRefresh; while set, the header
	 * rests at full height and shows the progress bar.
	 */
	private boolean mPullRefreshing;

	private View mFooterView;
	private TextView mFooterHint;
	private ProgressBar mFooterProgressBar;
	/** How far the footer is pulled up, in pixels. */
	private float mFooterPull;
	/**
	 * Gates both the footer's tap listener and the footer branch of pull tracking in onTouchEvent.
	 */
	private boolean mEnablePullLoad;
	/**
	 * Keeps startLoadMore from calling onLoadMore again until stopLoadMore or
	 * setPullLoadEnable(true) clears it.
	 */
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Unspecified specs give the header's natural height before any layout pass, which is
		// needed to hide it by padding before it is first drawn.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderContentHeight = mHeaderView.getMeasuredHeight();
		setHeaderVisibleHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		addFooterView(mFooterView);
		// The footer starts disabled, with hint and progress hidden and no click listener, so
		// loading more needs an explicit setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/** Shows the footer and lets it load more, or hides it. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears a load still marked busy, so startLoadMore is no longer blocked
			// by it.
			mPullLoading = false;
			setFooterHint(R.string.xlistview_footer_hint_normal);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			// Only the footer's contents are hidden; the footer view itself stays in the list.
			mFooterHint.setVisibility(View.GONE);
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so a call made while the user drags does not
		// snap the header shut.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterHint(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		// Swaps the hint for the progress bar; setFooterHint swaps them back when loading stops.
		mFooterHint.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setFooterHint(int hint) {
		mFooterHint.setText(hint);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterProgressBar.setVisibility(View.GONE);
	}

	/** Shows the given height of the header, and the hint and arrow that go with it. */
	private void setHeaderVisibleHeight(float height) {
		// Negative heights are clamped to 0. Example: a content height of 120 with visible 50
		// gives top padding -70, so the lower 50 px show; visible 150 gives padding +30.
		mHeaderVisibleHeight = Math.max(0, height);
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(),
				(int) mHeaderVisibleHeight - mHeaderContentHeight, mHeaderView.getPaddingRight(),
				mHeaderView.getPaddingBottom());
		if (mPullRefreshing) {
			mHeaderArrow.setVisibility(View.GONE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			// Strictly greater, so a header pulled to exactly its content height is not yet ready.
			boolean ready = mHeaderVisibleHeight > mHeaderContentHeight;
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	/** Pulls the footer up by the given distance; past the threshold a release loads more. */
	private void setFooterPull(float pull) {
		// Clamped at 0; the pull becomes extra bottom padding, which lifts the footer's contents.
		mFooterPull = Math.max(0, pull);
		mFooterView.setPadding(mFooterView.getPaddingLeft(), mFooterView.getPaddingTop(),
				mFooterView.getPaddingRight(), (int) mFooterPull);
		// The hint changes only while enabled and idle, so the progress bar shown during a load is
		// not replaced.
		if (mEnablePullLoad && !mPullLoading) {
			// A pull of 51 px shows the ready hint; a pull of 50 px still shows the normal one.
			setFooterHint(mFooterPull > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Position 0 is the header itself. It tracks when the header is already open or the
			// finger moves down. A 90 px drag adds 50 px of header (90 / 1.8).
			if (getFirstVisiblePosition() == 0 && (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				setHeaderVisibleHeight(mHeaderVisibleHeight + deltaY / OFFSET_RATIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// The footer is the last position. Its branch runs only when the footer is already
				// pulled or the finger moves up. Subtracting the negative delta then grows the
				// pull.
				setFooterPull(mFooterPull - deltaY / OFFSET_RATIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// The refresh decision is made before the header collapses, because collapsing lowers
			// mHeaderVisibleHeight.
			if (!mPullRefreshing && mHeaderVisibleHeight > mHeaderContentHeight) {
				mPullRefreshing = true;
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}
			if (mHeaderVisibleHeight > 0) {
				// While refreshing, the header snaps to exactly its full height, which is not
				// above the ready threshold; otherwise it hides.
				setHeaderVisibleHeight(mPullRefreshing ? mHeaderContentHeight : 0);
			}
			// Checked before setFooterPull(0) below, which resets mFooterPull.
			if (mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			if (mFooterPull > 0) {
				setFooterPull(0);
			}
			break;
		}
		// The list's own scrolling always runs too; the padding changes above come on top of it.
		return super.onTouchEvent(ev);
	}
}
