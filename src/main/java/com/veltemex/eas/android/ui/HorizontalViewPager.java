/*
 * Wraps a view pager with one flag that, when off, stops it from intercepting or handling touches,
 * so swipes reach the child views instead.
 */
package com.veltemex.eas.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be turned off with setPaging(false).
 */
public class HorizontalViewPager extends ViewPager {

    private boolean mPaging = true;

    public HorizontalViewPager(Context context) {
        super(context);
    }

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mPaging) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unhandled, so a disabled pager does not follow the
        // finger.
        if (!mPaging) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setPaging(boolean paging) {
        mPaging = paging;
    }
}
