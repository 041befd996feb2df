/*
 * Shows a dialog in which the current security state of one area sits in the middle, between two
 * alternative states above and below, and the user drags the middle indicator up or down to pick
 * one. setData and setListener are meant to run before the view is created, because onCreateView
 * draws titles, states and alignment from the stored fields. State codes 0, 1 and 2 map to disarm,
 * arm and sleep-arm text, color and icons. The touch handler moves a plain and a shadow copy of
 * the indicator together, and updateCenterStatus crossfades them and records mSelectedState. A
 * release that lands on a new state reports it to the listener before a delayed dismissal.
 */
package com.veltemex.eas.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.fragment.EasBlurDialogFragment;

/**
 * Clicks on the title frame close the dialog. The slider frame and the center indicator are also
 * registered with this listener, but onClick ignores their clicks.
 */
public class SliderFragment extends EasBlurDialogFragment implements View.OnClickListener {

    public static final String TAG = "SliderFragment";
    /**
     * Values of mAreaPosition handled by updateSliderPosition; any other value leaves the slider
     * and status column where the inflated layout puts them.
     */
    public static final int LEFT_POSITION = 1;
    public static final int RIGHT_POSITION = 2;
    public static final int CENTER_POSITION = -1;

    /**
     * Bound views are filled by ButterKnife.bind in onCreateView and set to null by unbind in
     * onDestroyView, so they are usable only between those two calls.
     */
    @BindView(R.id.frame_layout_title)
    FrameLayout mMainFrameLayout;
    @BindView(R.id.main_title)
    TextView mMainTitle;
    @BindView(R.id.area_title)
    TextView mAreaTitle;
    @BindView(R.id.top_title_status)
    TextView mTopTitleStatus;
    @BindView(R.id.center_title_status)
    TextView mCenterTitleStatus;
    @BindView(R.id.bottom_title_status)
    TextView mBottomTitleStatus;
    @BindView(R.id.constraintLayout_main_slider)
    ConstraintLayout mConstraintLayoutMainSlider;
    @BindView(R.id.main_status)
    LinearLayout mLinerLayoutMainStatusTitle;
    @BindView(R.id.main_slider)
    FrameLayout mFrameLayoutMainSlider;
    @BindView(R.id.ic_top_status)
    ImageView mTopStatusImage;
    @BindView(R.id.ic_bottom_status)
    ImageView mBottomStatusImage;
    @BindView(R.id.layout_center_status)
    RelativeLayout mLayoutCenterStatus;
    @BindView(R.id.ic_center_bg_status)
    ImageView mCenterBackgroundStatusImage;
    @BindView(R.id.ic_center_main_status)
    ImageView mCenterMainStatusImage;
    @BindView(R.id.layout_center_status_shadow)
    RelativeLayout mLayoutCenterStatusShadow;
    @BindView(R.id.ic_center_bg_status_shadow)
    ImageView mCenterBackgroundStatusImageShadow;
    @BindView(R.id.ic_center_main_status_shadow)
    ImageView mCenterMainStatusImageShadow;

    /**
     * Receives the state code chosen by dragging and the area position given to setData. It is
     * called only when a release lands on a state other than the center one.
     */
    public interface SliderListener {
        public void onComplete(int state, int position);
    }

    /**
     * Raw screen Y of the last ACTION_DOWN; every move is measured from it.
     */
    private int startY;
    /**
     * True once the latest move is at least 5 px from startY. A release while it is false neither
     * reports nor dismisses.
     */
    private boolean isMoving;
    /**
     * Written only by updateCenterStatus: the dragged-toward state when progress passes 0.5,
     * otherwise mCenterState.
     */
    private int mSelectedState;
    private Unbinder mUnbinder;
    private String mArea1Name;
    private String mArea2Name;
    private int mTopState;
    private int mCenterState;
    private int mBottomState;
    /**
     * Chooses the layout in updateSliderPosition and is passed back unchanged to onComplete.
     */
    private int mAreaPosition;
    private SliderListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_slider, container, false);
        // Binding must happen before any bound field is touched below; the Unbinder is kept so
        // onDestroyView can release the views.
        mUnbinder = ButterKnife.bind(this, view);

        setDialogContentLayout(R.layout.fragment_slider);
        setAnimation(android.R.anim.fade_in);

        // Start with the plain indicator opaque and the shadow copy hidden; dragging crossfades
        // the two.
        mLayoutCenterStatus.setAlpha(1F);
        mLayoutCenterStatusShadow.setAlpha(0F);

        updateTitle(mArea1Name, mArea2Name);
        updateTopStatus(mTopState);

        // The center state is painted here on the plain layer together with its title.
        // updateCenterStatus differs: it paints only the shadow layer and also changes alphas and
        // mSelectedState. Codes outside 0 to 2 leave the inflated defaults.
        switch (mCenterState) {
            case 0:
                mCenterTitleStatus.setText(R.string.status_disarm);
                mCenterTitleStatus.setTextColor(getResources().getColor(R.color.textColorSecurityDisarmed));
                mCenterMainStatusImage.setImageResource(R.drawable.disarmed);
                mCenterBackgroundStatusImage.setImageResource(R.drawable.circle_status_green);
                break;
            case 1:
                mCenterTitleStatus.setText(R.string.status_arm);
                mCenterTitleStatus.setTextColor(getResources().getColor(R.color.textColorSecurityArmed));
                mCenterMainStatusImage.setImageResource(R.drawable.armed);
                mCenterBackgroundStatusImage.setImageResource(R.drawable.circle_status_red);
                break;
            case 2:
                mCenterTitleStatus.setText(R.string.status_sleep_arm);
                mCenterTitleStatus.setTextColor(getResources().getColor(R.color.textColorSecuritySleepArm));
                mCenterMainStatusImage.setImageResource(R.drawable.sleep_arm_without_lock);
                mCenterBackgroundStatusImage.setImageResource(R.drawable.circle_status_indigo);
                break;
        }
        updateBottomStatus(mBottomState);

        updateSliderPosition();

        // handleTouch returns true for every event, so the indicator's own touch processing,
        // including the click listener set below, does not run for it.
        mLayoutCenterStatus.setOnTouchListener(handleTouch);
        mMainFrameLayout.setOnClickListener(this);
        mFrameLayoutMainSlider.setOnClickListener(this);
        mLayoutCenterStatus.setOnClickListener(this);

        return view;
    }

    /**
     * Only stores values. Titles, status rows and layout are drawn from them in onCreateView, so a
     * call after the view exists changes only what the touch handler reads: the three states and
     * the position it reports.
     */
    public void setData(String area1Name, String area2Name, int topState, int centerState, int bottomState, int areaPosition) {
        mArea1Name = area1Name;
        mArea2Name = area2Name;
        mTopState = topState;
        mCenterState = centerState;
        mBottomState = bottomState;
        mAreaPosition = areaPosition;
    }

    public void setListener(SliderListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only a click on a view other than the slider frame and the center indicator closes the
        // dialog, and here that is the title frame. The dialog closes after 500 ms and the
        // listener is not called.
        if (v != mFrameLayoutMainSlider && v != mLayoutCenterStatus) {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissImmediately();

                    // The fragment may be detached by the time the delayed task runs; then the
                    // transition is skipped and only a log line is written.
                    if (getActivity() != null) {
                        getActivity().overridePendingTransition(0, android.R.anim.fade_out);
                    } else {
                        EasLogger.i(TAG,"BUG EA-4022");
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound field; a second call throws IllegalStateException from the binding
        // class.
        mUnbinder.unbind();
    }

    /**
     * Rearranges the slider and the status column beside it according to mAreaPosition. The casts
     * require the slider and status column to sit in a RelativeLayout and the three status titles
     * in a LinearLayout; otherwise a ClassCastException is thrown. Margins are in pixels.
     */
    private void updateSliderPosition() {
        RelativeLayout.LayoutParams constraintLayoutParams = (RelativeLayout.LayoutParams) mConstraintLayoutMainSlider.getLayoutParams();
        RelativeLayout.LayoutParams linerLayoutParams = (RelativeLayout.LayoutParams) mLinerLayoutMainStatusTitle.getLayoutParams();
        LinearLayout.LayoutParams topTitleStatus = (LinearLayout.LayoutParams) mTopTitleStatus.getLayoutParams();
        LinearLayout.LayoutParams centerTitleStatus = (LinearLayout.LayoutParams) mCenterTitleStatus.getLayoutParams();
        LinearLayout.LayoutParams bottomTitleStatus = (LinearLayout.LayoutParams) mBottomTitleStatus.getLayoutParams();

        switch (mAreaPosition) {
            // Left: the slider is pinned to the parent's left edge with a 50 px margin, the status
            // column is placed after it, and the titles align to the start.
            case LEFT_POSITION:

                constraintLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                constraintLayoutParams.leftMargin = 50;
                constraintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mConstraintLayoutMainSlider.setLayoutParams(constraintLayoutParams);

                linerLayoutParams.removeRule(RelativeLayout.START_OF);
                linerLayoutParams.addRule(RelativeLayout.END_OF, R.id.constraintLayout_main_slider);
                mLinerLayoutMainStatusTitle.setLayoutParams(linerLayoutParams);

                topTitleStatus.gravity = Gravity.START;
                mTopTitleStatus.setLayoutParams(topTitleStatus);

                centerTitleStatus.gravity = Gravity.START;
                mCenterTitleStatus.setLayoutParams(centerTitleStatus);

                bottomTitleStatus.gravity = Gravity.START;
                mBottomTitleStatus.setLayoutParams(bottomTitleStatus);
                break;
            // Right: the mirror of the left case, with the status column placed before the slider
            // and the titles aligned to the end.
            case RIGHT_POSITION:

                constraintLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                constraintLayoutParams.rightMargin = 50;
                constraintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mConstraintLayoutMainSlider.setLayoutParams(constraintLayoutParams);

                linerLayoutParams.removeRule(RelativeLayout.END_OF);
                linerLayoutParams.addRule(RelativeLayout.START_OF, R.id.constraintLayout_main_slider);
                mLinerLayoutMainStatusTitle.setLayoutParams(linerLayoutParams);

                topTitleStatus.gravity = Gravity.END;
                mTopTitleStatus.setLayoutParams(topTitleStatus);

                centerTitleStatus.gravity = Gravity.END;
                mCenterTitleStatus.setLayoutParams(centerTitleStatus);

                bottomTitleStatus.gravity = Gravity.END;
                mBottomTitleStatus.setLayoutParams(bottomTitleStatus);
                break;
            // Center: the slider is centered with its right margin cleared and the status column
            // sits before it. The titles are end-aligned both by gravity and by text alignment.
            case CENTER_POSITION:

                constraintLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                constraintLayoutParams.rightMargin = 0;
                constraintLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mConstraintLayoutMainSlider.setLayoutParams(constraintLayoutParams);

                linerLayoutParams.removeRule(RelativeLayout.END_OF);
                linerLayoutParams.addRule(RelativeLayout.START_OF, R.id.constraintLayout_main_slider);
                mLinerLayoutMainStatusTitle.setLayoutParams(linerLayoutParams);

                topTitleStatus.gravity = Gravity.END;
                mTopTitleStatus.setLayoutParams(topTitleStatus);

                centerTitleStatus.gravity = Gravity.END;
                mCenterTitleStatus.setLayoutParams(centerTitleStatus);

                bottomTitleStatus.gravity = Gravity.END;
                mBottomTitleStatus.setLayoutParams(bottomTitleStatus);

                mTopTitleStatus.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                mCenterTitleStatus.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                mBottomTitleStatus.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                break;
        }
    }

    /**
     * With both names, the main title shows the all-areas string and the second line joins them in
     * upper case, so "garage" and "house" give "GARAGE & HOUSE". With one name, it becomes the
     * upper-cased main title and the second line is hidden. With no names, both lines are hidden.
     * INVISIBLE keeps the space the lines take, so the layout does not shift.
     */
    private void updateTitle(String area1Name, String area2Name) {
        if(area1Name!=null && area2Name!=null) {
            mMainTitle.setText(R.string.all_areas);
            mAreaTitle.setText(area1Name.toUpperCase() + " & " + area2Name.toUpperCase());
        } else if(area1Name!=null) {
            mMainTitle.setText(area1Name.toUpperCase());
            mAreaTitle.setVisibility(View.INVISIBLE);
        } else if(area2Name!=null) {
            mMainTitle.setText(area2Name.toUpperCase());
            mAreaTitle.setVisibility(View.INVISIBLE);
        } else {
            mMainTitle.setVisibility(View.INVISIBLE);
            mAreaTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Paints the top row for state code 0, 1 or 2 (disarm, arm, sleep arm); any other code leaves
     * the row as inflated. updateBottomStatus does the same for the bottom row.
     */
    private void updateTopStatus(int topState) {
        switch (topState) {
            case 0:
                mTopTitleStatus.setText(R.string.status_disarm);
                mTopTitleStatus.setTextColor(getResources().getColor(R.color.textColorSecurityDisarmed));
                mTopStatusImage.setImageResource(R.drawable.disarmed);
                break;
            case 1:
                mTopTitleStatus.setText(R.string.status_arm);
                mTopTitleStatus.setTextColor(getResources().getColor(R.color.textColorSecurityArmed));
                mTopStatusImage.setImageResource(R.drawable.armed);
                break;
            case 2:
                mTopTitleStatus.setText(R.string.status_sleep_arm);
                mTopTitleStatus.setTextColor(getResources().getColor(R.color.textColorSecuritySleepArm));
                mTopStatusImage.setImageResource(R.drawable.sleep_arm_without_lock);
                break;
        }
    }

    /**
     * Crossfades the plain and shadow indicators for drag progress alpha, shows the target state's
     * icons on the shadow layer and records which state a release would pick. The shadow alpha is
     * alpha + 0.2 capped at 1, and the plain layer gets the rest. For example, alpha 0.3 gives
     * shadow 0.5 and plain 0.5, and alpha 0.8 gives shadow 1 and plain 0. Alpha 0, used when a
     * release snaps back, still leaves the shadow at 0.2.
     */
    private void updateCenterStatus(int state, float alpha) {

        // The shadow fades in slightly ahead of the drag progress
        double a = alpha + 0.2;
        float shadowAlpha;
        if (a > 1)
            shadowAlpha = 1;
        else
            shadowAlpha = (float) a;

        mLayoutCenterStatus.setAlpha(1 - shadowAlpha);
        mLayoutCenterStatusShadow.setAlpha(shadowAlpha);

        // Past halfway toward the top or bottom, the target state becomes the selection; otherwise
        // a release keeps the current center state.
        if(alpha > 0.5){
            mSelectedState = state;
        } else {
            mSelectedState = mCenterState;
        }

        // Only the shadow icons change; the center title text keeps showing the current state.
        switch (state) {
            case 0:
                mCenterMainStatusImageShadow.setImageResource(R.drawable.disarmed);
                mCenterBackgroundStatusImageShadow.setImageResource(R.drawable.circle_status_green);
                break;
            case 1:
                mCenterMainStatusImageShadow.setImageResource(R.drawable.armed);
                mCenterBackgroundStatusImageShadow.setImageResource(R.drawable.circle_status_red);
                break;
            case 2:
                mCenterMainStatusImageShadow.setImageResource(R.drawable.sleep_arm_without_lock);
                mCenterBackgroundStatusImageShadow.setImageResource(R.drawable.circle_status_indigo);
                break;
        }
    }

    private void updateBottomStatus(int bottomState) {
        switch (bottomState) {
            case 0:
                mBottomTitleStatus.setText(R.string.status_disarm);
                mBottomTitleStatus.setTextColor(getResources().getColor(R.color.textColorSecurityDisarmed));
                mBottomStatusImage.setImageResource(R.drawable.disarmed);
                break;
            case 1:
                mBottomTitleStatus.setText(R.string.status_arm);
                mBottomTitleStatus.setTextColor(getResources().getColor(R.color.textColorSecurityArmed));
                mBottomStatusImage.setImageResource(R.drawable.armed);
                break;
            case 2:
                mBottomTitleStatus.setText(R.string.status_sleep_arm);
                mBottomTitleStatus.setTextColor(getResources().getColor(R.color.textColorSecuritySleepArm));
                mBottomStatusImage.setImageResource(R.drawable.sleep_arm_without_lock);
                break;
        }
    }

    /**
     * Returns true for every action so the indicator keeps receiving the rest of the gesture after
     * ACTION_DOWN.
     */
    private View.OnTouchListener handleTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int yMove;
            int y;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    startY = (int) event.getRawY();
                    isMoving = false;
                    Log.i("TAG", "touched down");
                    break;
                case MotionEvent.ACTION_MOVE:

                    y = (int) event.getRawY();

                    // Positive when the finger moved up. alpha is that distance as a fraction of
                    // half the slider height and can exceed 1.
                    yMove = startY - y;

                    float alpha = Math.abs((float) ((double) yMove / (mFrameLayoutMainSlider.getHeight() / 2.0)));

                    // Moves under 5 px count as no drag, so a tap does not select a state.
                    if (Math.abs(yMove) < 5) {
                        isMoving = false;
                    } else {
                        isMoving = true;
                    }

                    // Turns the distance into the indicator's new Y, with half the slider height
                    // as the rest position. With height 400, a 120 px move up gives alpha 0.6 and
                    // Y 80, which falls in the top half and selects the top state. A 300 px move
                    // down gives Y 500, which is clamped to 400 with full bottom progress. No
                    // movement gives Y 200 in the top branch with alpha 0.
                    yMove = mFrameLayoutMainSlider.getHeight() / 2 - yMove;

                    // Dragged past the top: clamp to 0 and force full progress toward the top
                    // state.
                    if (yMove <= 0) {
                        mLayoutCenterStatus.setY(0);
                        mLayoutCenterStatusShadow.setY(0);
                        updateCenterStatus(mTopState, 1f);
                    } else if (yMove <= (mFrameLayoutMainSlider.getHeight()) / 2) {
                        mLayoutCenterStatus.setY(yMove);
                        mLayoutCenterStatusShadow.setY(yMove);
                        updateCenterStatus(mTopState, alpha);
                    } else if (yMove > (mFrameLayoutMainSlider.getHeight()) / 2 && yMove < (mFrameLayoutMainSlider.getHeight())) {
                        mLayoutCenterStatus.setY(yMove);
                        mLayoutCenterStatusShadow.setY(yMove);
                        updateCenterStatus(mBottomState, alpha);
                    } else if (yMove >= (mFrameLayoutMainSlider.getHeight())) {
                        mLayoutCenterStatus.setY(mFrameLayoutMainSlider.getHeight());
                        mLayoutCenterStatusShadow.setY(mFrameLayoutMainSlider.getHeight());
                        updateCenterStatus(mBottomState, 1f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i("TAG", "touched up");

                    // A release without a drag returns early, so neither the listener nor the
                    // delayed dismissal runs.
                    if (!isMoving) {
                        return true;
                    } else {
                        // Progress at or below 0.5 snaps back to the middle without reporting. The
                        // same happens when the selected state equals the center state.
                        if (mSelectedState == mCenterState) {
                            updateCenterStatus(mCenterState, 0);
                            mLayoutCenterStatus.setY(mFrameLayoutMainSlider.getHeight() / 2);
                            mLayoutCenterStatusShadow.setY(mFrameLayoutMainSlider.getHeight() / 2);
                        } else {
                            // The top branch is checked first, so if the top and bottom states are
                            // equal, a drag down still snaps to the top.
                            if (mSelectedState == mTopState) {
                                mLayoutCenterStatus.setY(0);
                                mLayoutCenterStatusShadow.setY(0);
                                updateCenterStatus(mTopState, 1f);
                            } else if (mSelectedState == mBottomState) {
                                mLayoutCenterStatus.setY(mFrameLayoutMainSlider.getHeight());
                                mLayoutCenterStatusShadow.setY(mFrameLayoutMainSlider.getHeight());
                                updateCenterStatus(mBottomState, 1f);
                            }

                            if (mListener != null) {
                                mListener.onComplete(mSelectedState, mAreaPosition);
                            }
                        }
                    }

                    // Both drag outcomes dismiss 500 ms after release. Handler() uses the current
                    // thread's looper, which for touch events is the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissImmediately();

                            if(getActivity() != null) {
                                getActivity().overridePendingTransition(0, android.R.anim.fade_out);
                            }

                        }
                    }, 500);
                    break;
            }
            return true;
        }
    };
}
