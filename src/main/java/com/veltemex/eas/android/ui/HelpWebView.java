/*
 * Reports scrolling of a web view to one listener and detects a fast downward fling made while the
 * page is at its top. Scroll changes update the stored vertical position, touch events feed a
 * velocity tracker, and a release above the speed threshold at position zero calls onFlingDown;
 * every event still reaches the base web view.
 */
package com.veltemex.eas.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.webkit.WebView;

import androidx.core.view.VelocityTrackerCompat;

public class HelpWebView extends WebView {

    private static final String TAG = "HelpWebView";

    /**
     * Pixels per second, matching the unit passed to computeCurrentVelocity below.
     */
    private static final int FLING_VELOCITY_THRESHOLD = 2000;

    private boolean mRenderFinished = false;

    private float mCurrentYVelocity = 0f;
    private int mWebScrollPosY = 0;

    private VelocityTracker mVelocityTracker;

    public HelpWebView(Context context) {
        super(context);
    }

    public HelpWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HelpWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);
        if (null != mScrollListener) {
            mScrollListener.onScroll(l, t);
        }
        // Stored after notifying the listener; the release check reads it to tell whether the page
        // is at its top.
        mWebScrollPosY = t;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int pointerId = event.getPointerId(event.getActionIndex());
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // One tracker is obtained on the first down and cleared on later downs, so each
                // gesture measures only its own movement.
                if (null == mVelocityTracker) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);

                mCurrentYVelocity = VelocityTrackerCompat.getYVelocity(mVelocityTracker, pointerId);
                break;
            case MotionEvent.ACTION_UP:
                // Positive Y velocity means the finger moved down; a drag at 2500 px/s with the
                // page at 0 calls onFlingDown, while 1500 px/s or a scrolled page does not.
                // Zeroing afterward keeps a later tap without moves from reusing it.
                if (mCurrentYVelocity > FLING_VELOCITY_THRESHOLD && mWebScrollPosY == 0 && null != mScrollListener) {
                    mScrollListener.onFlingDown();
                }
                mCurrentYVelocity = 0f;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnScrollChangeListener {
        void onScroll(int horiz, int vert);

        void onFlingDown();
    }

    private OnScrollChangeListener mScrollListener;

    public void setOnScrollListener(OnScrollChangeListener listener) {
        mScrollListener = listener;
    }
}
