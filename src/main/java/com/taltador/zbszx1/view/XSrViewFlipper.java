/*
 * Hands every touch event that passes down through the flipper to an optional GestureDetector
 * before normal interception. This lets swipes be detected even when a child page handles the
 * touch.
 */
package com.taltador.zbszx1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper whose pages are clickable. Touches over a page go to the page, so the flipper's
 * own OnTouchListener never sees them; the gesture detector set here is fed every touch on the way
 * down, so a fling over a page still reaches it.
 */
public class XSrViewFlipper extends ViewFlipper {

	private GestureDetector mGestureDetector;

	public XSrViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(ev);
		}
		// The detector's result is ignored and interception is left to ViewFlipper, so children
		// still get the events.
		return super.onInterceptTouchEvent(ev);
	}
}
