package com.veltemex.eas.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Container for scrolling content that can take over move events from nested scroll views
 * when interception is enabled, and reports ACTION_UP through a callback so that you can
 * track whether the finger moved up.
 */
public class CoverView extends RelativeLayout {

    /**
     * When true, every ACTION_MOVE is taken from the children, so nested scroll views stop
     * receiving moves.
     */
    private boolean mIntercept;

    private ActionUpCallback mActionUpCb;

    public interface ActionUpCallback {
        void onUp();
    }

    public CoverView(final Context context) {
        super(context);
    }

    public CoverView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // The callback fires from the intercept pass while children are still getting events routed
        // through this view; once a move is intercepted, onTouchEvent reports ACTION_UP instead.
        if (ev.getAction() == MotionEvent.ACTION_UP && null != mActionUpCb) {
            mActionUpCb.onUp();
        }
        if (mIntercept && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && null != mActionUpCb) {
            mActionUpCb.onUp();
        }
        return super.onTouchEvent(ev);
    }

    public void setInterception(final boolean intercept) {
        mIntercept = intercept;
    }

    public void setActionUpCb(final ActionUpCallback cb) {
        mActionUpCb = cb;
    }
}
