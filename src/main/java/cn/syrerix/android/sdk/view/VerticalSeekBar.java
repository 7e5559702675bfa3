/*
 * Turns a standard horizontal SeekBar upright by swapping width and height while measuring and
 * sizing, and by rotating the canvas before the superclass draws. Touches are handled here instead
 * of by SeekBar: the touch's y becomes a progress value set through setProgress. An inner relay
 * registered on the superclass forwards each progress change to this class's own listener type.
 */
package cn.syrerix.android.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn bottom to top: the minimum is at the bottom. Its listener receives this bar.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener mOnChangeListener;
    /**
     * True only while setProgressFromTouch runs, so changes it causes are reported as from the
     * user even though a setProgress call reports them as not.
     */
    private boolean mFromUser;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registered once on the superclass and forwards only progress, because onTouchEvent never
        // calls the superclass and reports start and stop of tracking itself.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mOnChangeListener != null) {
                    mOnChangeListener.onProgressChanged(VerticalSeekBar.this, progress,
                            fromUser || mFromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Overloads rather than overrides the inherited setter, since the parameter type differs; it
     * only stores the listener the relay calls.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mOnChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass is told the swapped size, so it lays out its track and thumb along the
        // view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with swapped specs and then swapped back: a bar the superclass measures as 300
        // by 40 ends up 40 wide and 300 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 and then shifting by the height maps the superclass's left end to the
        // bottom edge and its right end to the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed for the rotated size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Every handled action returns true so the view keeps the whole gesture; cancel ends
        // tracking without moving the progress.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mOnChangeListener != null) {
                mOnChangeListener.onStartTrackingTouch(this);
            }
            setProgressFromTouch(event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            setProgressFromTouch(event.getY());
            break;
        case MotionEvent.ACTION_UP:
            setProgressFromTouch(event.getY());
            if (mOnChangeListener != null) {
                mOnChangeListener.onStopTrackingTouch(this);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mOnChangeListener != null) {
                mOnChangeListener.onStopTrackingTouch(this);
            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * The top of the bar is the maximum and the bottom 0.
     */
    private void setProgressFromTouch(float y) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        // Measured up from the inner bottom edge: with height 200, padding 10 at each end and max
        // 100, a touch at y 100 gives 90 of 180, so progress 50; a touch inside the padding falls
        // outside 0 to max and is clamped.
        float fromBottom = getHeight() - getPaddingBottom() - y;
        int progress = Math.round(getMax() * fromBottom / height);
        progress = Math.max(0, Math.min(getMax(), progress));
        mFromUser = true;
        try {
            setProgress(progress);
        } finally {
            mFromUser = false;
        }
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }
}
