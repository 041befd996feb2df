/*
 * Coordinates a vertical pager with a nested security view through VerticalScrollMediator, which
 * reports whether that inner view is scrolled to its top. The down position and a scrolling flag
 * carry over between the events of one gesture, and setPaging(false) turns off both paging and
 * interception.
 */
package com.veltemex.eas.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * Vertical view pager used in security mode.
 * While the inner security view is scrolled to its top, a downward drag beyond the touch slop
 * is intercepted so that the pager scrolls instead of the inner view.
 */
public class EasVerticalViewPager extends VerticalViewPager {

    private static final String TAG = "EasVerticalViewPager";

    /**
     * Raw screen Y of the last down event, recorded only while the inner view is at its top.
     */
    private int mDownY;
    private int mTouchSlop;
    boolean mIsScrolling;

    private boolean mPaging = true;

    public EasVerticalViewPager(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public EasVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        switch(action) {
            case MotionEvent.ACTION_UP:
                // Ending the gesture clears the flag, so the next gesture has to cross the slop
                // again.
                if (mIsScrolling) {
                    mIsScrolling = false;
                }
        }
        // An IllegalArgumentException from the base pager is caught and the event reported as
        // unhandled.
        try {
            return mPaging ? super.onTouchEvent(ev) : false;
        } catch (IllegalArgumentException ex) {
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mPaging) {
            return false;
        }
        final int action = MotionEventCompat.getActionMasked(ev);
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsScrolling = false;
            return false;
        } else {
            if (VerticalScrollMediator.getInstance().isSecurityMoreScrolledToTop()) {
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        if (mIsScrolling) {
                            return true;
                        } else {
                            // Screen Y grows downward, so only a downward drag gives a positive
                            // diff; with a slop of 16 px, a down at 500 and a move to 520 give 20
                            // and the pager takes over, while a move to 480 gives -20 and the
                            // child keeps the gesture.
                            int moveY = (int) ev.getRawY();
                            int diff = moveY - mDownY;
                            if (diff > mTouchSlop) {
                                mIsScrolling = true;
                                return true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        mDownY = (int) ev.getRawY();
                        break;
                }
            }
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // While the inner view is at its top, children cannot stop the pager from intercepting, so
        // the downward drag can still be taken.
        if (!VerticalScrollMediator.getInstance().isSecurityMoreScrolledToTop()) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    public void setPaging(boolean paging) {
        mPaging = paging;
    }
}
