// Stand-in for the PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
// written from the app's caller (fragment/EventHistoryFragment); replaces the unserved library.
// A pull down at the start (or up at the end, in Mode.BOTH) opens a loading layout; released past
// its full height it starts refreshing and calls the listener, and onRefreshComplete closes it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * This stub has only two of the library's modes; DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY are absent.
     */
    public enum Mode {
        PULL_FROM_START,
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The loading layout opens by half the finger's travel. */
    private static final float FRICTION = 2f;

    final LoadingLayout mHeaderLayout;
    final LoadingLayout mFooterLayout;
    private final T mRefreshableView;
    private final int mTouchSlop;
    // The app goes back to BOTH after each month-button load, so BOTH is its normal mode.
    private Mode mMode = Mode.BOTH;
    private OnRefreshListener2<T> mOnRefreshListener;
    /**
     * This defaults to true, while the library defaults to false, which blocks touches while
     * refreshing until the flag is set.
     */
    private boolean mScrollingWhileRefreshing = true;
    private boolean mRefreshing;
    /** The layout being pulled open, null when no pull is under way. */
    private LoadingLayout mPulled;
    private float mInitialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHeaderLayout = new LoadingLayout(context, Gravity.BOTTOM);
        mFooterLayout = new LoadingLayout(context, Gravity.TOP);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Keeps the end loading layout in sight while it grows. */
    protected abstract void showEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /** False blocks all touches to the refreshable view while refreshing. */
    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        mScrollingWhileRefreshing = allowScrollingWhileRefreshing;
    }

    /** Shows or hides the arrow that points the way of the pull. */
    public void setShowIndicator(boolean showIndicator) {
        mHeaderLayout.mIndicator.setVisibility(showIndicator ? VISIBLE : GONE);
        mFooterLayout.mIndicator.setVisibility(showIndicator ? VISIBLE : GONE);
    }

    /** Sets labels on both the start and the end loading layout. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                mHeaderLayout.setPullLabel(pullLabel);
                mFooterLayout.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                mHeaderLayout.setRefreshingLabel(refreshingLabel);
                mFooterLayout.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                mHeaderLayout.setReleaseLabel(releaseLabel);
                mFooterLayout.setReleaseLabel(releaseLabel);
            }
        };
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Refreshes from the start as if pulled down, calling onPullDownToRefresh. */
    public final void setRefreshing() {
        if (!mRefreshing) {
            startRefreshing(mHeaderLayout);
        }
    }

    public final void onRefreshComplete() {
        // This closes the layouts at once, where the library scrolls them shut with an animation.
        mRefreshing = false;
        mHeaderLayout.setOpening(0);
        mFooterLayout.setOpening(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing && !mScrollingWhileRefreshing) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mPulled = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulled == null && !mRefreshing) {
                    float dy = ev.getY() - mInitialY;
                    if (dy > mTouchSlop && isReadyForPullStart()) {
                        mPulled = mHeaderLayout;
                    } else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
                        mPulled = mFooterLayout;
                    }
                    if (mPulled != null) {
                        mInitialY = ev.getY();
                    }
                }
                break;
        }
        return mPulled != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing && !mScrollingWhileRefreshing) {
            return true;
        }
        if (mPulled == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                mPulled.setOpening((int) (Math.max(0, mPulled == mHeaderLayout ? dy : -dy) / FRICTION));
                if (mPulled == mFooterLayout) {
                    showEnd();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LoadingLayout pulled = mPulled;
                mPulled = null;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled.isFullyOpen()) {
                    startRefreshing(pulled);
                } else {
                    pulled.setOpening(0);
                }
                break;
        }
        return true;
    }

    private void startRefreshing(LoadingLayout layout) {
        mRefreshing = true;
        layout.setRefreshing();
        if (mOnRefreshListener != null) {
            if (layout == mHeaderLayout) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * Spinner, direction arrow and label in a bar of fixed height; the layout itself is as tall
     * as it is pulled open, showing the bar from the side that faces the content.
     */
    static class LoadingLayout extends FrameLayout implements ILoadingLayout {
        final TextView mIndicator;
        private final ProgressBar mProgress;
        private final TextView mLabel;
        private final int mFullHeight;
        private final boolean mAtStart;
        private CharSequence mPullLabel = "";
        private CharSequence mReleaseLabel = "";
        private CharSequence mRefreshingLabel = "";

        LoadingLayout(Context context, int contentGravity) {
            super(context);
            mAtStart = contentGravity == Gravity.BOTTOM;
            mFullHeight = (int) (56 * getResources().getDisplayMetrics().density);
            LinearLayout bar = new LinearLayout(context);
            bar.setGravity(Gravity.CENTER);
            mProgress = new ProgressBar(context);
            mProgress.setVisibility(GONE);
            bar.addView(mProgress, new LinearLayout.LayoutParams(mFullHeight / 2, mFullHeight / 2));
            mIndicator = new TextView(context);
            bar.addView(mIndicator);
            mLabel = new TextView(context);
            mLabel.setPadding(mFullHeight / 4, 0, 0, 0);
            bar.addView(mLabel);
            addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, mFullHeight, contentGravity));
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        /** ListView measures a 0-height row as unbounded; the layout takes the height it is given. */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY));
        }

        boolean isFullyOpen() {
            return getLayoutParams().height >= mFullHeight;
        }

        /** Opens the layout by the given height; 0 closes it. */
        void setOpening(int height) {
            getLayoutParams().height = height;
            requestLayout();
            mProgress.setVisibility(GONE);
            boolean release = isFullyOpen();
            // The arrow points the way to pull, and turns round once letting go would refresh.
            mIndicator.setText(mAtStart != release ? "\u2193" : "\u2191");
            mLabel.setText(release ? mReleaseLabel : mPullLabel);
        }

        void setRefreshing() {
            getLayoutParams().height = mFullHeight;
            requestLayout();
            mProgress.setVisibility(VISIBLE);
            mIndicator.setText("");
            mLabel.setText(mRefreshingLabel);
        }
    }
}
