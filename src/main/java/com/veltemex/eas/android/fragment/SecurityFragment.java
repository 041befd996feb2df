/*
 * Runs the security home screen for the active alarm panel: it shows either one status circle or a
 * two-area view, reads the panel's alarm status and arm mode, and sends disarm, full-arm,
 * sleep-arm and panic commands. A status load starts in initSystemStatus, goes on to
 * initArmModeStatus and ends in updateUIWithResponse, which starts exit-delay countdowns and then
 * hands off to updateUISingleArea or updateUIMultiArea; EventBus events about arm mode, alarm
 * status, network, server, LAN, panel list and faults feed the same update methods. The fields
 * mState, mArea1State, mArea2State, mEditArea, mSelectedStated and mIsRestApiBusy are shared by
 * all these paths. Commands that need a PIN first store their target area and action, and
 * requestAfterAuthenticationSuccess replays them once authentication reports success. Views must
 * be bound in onCreateView before any update runs, and events arrive only between onStart and
 * onStop.
 */
package com.veltemex.eas.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.renderscript.RenderScript;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.CommandService;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.activity.PanelListActivity;
import com.veltemex.eas.android.activity.SliderFragment;
import com.veltemex.eas.android.activity.newsystem.NewSystemNotifyActivity;
import com.veltemex.eas.android.authentication.Authenticator;
import com.veltemex.eas.android.config.Config;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.event.GetPanelListEvent;
import com.veltemex.eas.android.panel.LanFinderService;
import com.veltemex.eas.android.panel.Panel;
import com.veltemex.eas.android.panel.PanelInCloud;
import com.veltemex.eas.android.panel.PanelManager;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.AreaMode;
import com.veltemex.eas.android.rest.entity.CloudPanelInfo;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.FaultInfoItem;
import com.veltemex.eas.android.rest.entity.GetAlarmStatus;
import com.veltemex.eas.android.rest.entity.GetArmModeResponse;
import com.veltemex.eas.android.rest.entity.GetFaultInfoResponse;
import com.veltemex.eas.android.rest.entity.GetPanelListResponse;
import com.veltemex.eas.android.rest.entity.SetArmModeResponse;
import com.veltemex.eas.android.ui.EasAlertDialogBuilder;
import com.veltemex.eas.android.ui.FaultBanner;
import com.veltemex.eas.android.ui.FragmentLifecycle;
import com.veltemex.eas.android.ui.HelpWebView;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Network;
import com.veltemex.eas.android.util.PinUtil;
import com.veltemex.eas.android.util.RSBlurProcessor;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the Android lifecycle, the pager host calls onResumeFragment when this page becomes
 * current, and that schedules a fresh status load after 100 ms.
 */
public class SecurityFragment extends Fragment implements FragmentLifecycle {
    private static final String TAG = "SecurityFragment";
    /**
     * Screen states held in mState and drawn by updateUISingleArea. They are a different scale
     * from the panel modes 0 disarmed, 1 full arm, 2 sleep arm, 3 alarm and 4 offline that
     * AreaMode, mArea1State and mArea2State use, so the two must not be mixed when comparing
     * values.
     */
    private static final int STATE_DISARMED = 1;
    private static final int STATE_ARMED = 2;
    private static final int STATE_ARMING = 3;
    private static final int STATE_SLEEP_ARMED = 4;
    private static final int STATE_SLEEP_ARMING = 5;
    private static final int STATE_ALARM = 6;
    private static final int STATE_OFFLINE = 7;
    private static final int STATE_NO_INTERNET = 8;
    private static final int STATE_NO_CLOUD = 9;
    private static final int STATE_NONE = 0;
    private static final int STATE_RETRIEVING = 10;

    /**
     * Intent extra key that carries the panel name to NewSystemNotifyActivity when
     * isAlreadySetupPinCode finds no PIN set up on the panel.
     */
    public static final String EXTRA_SYSTEM = "system name";
    public static final String SLIDER_RESULT_STATE_KEY = "SLIDER_RESULT_STATE_KEY";
    public static final int SLIDER_RESULT_STATE_CODE = 1000;
    /**
     * Text used by showServerOfflineError to build a local fault entry when the server link drops
     * but the panel can still be reached over the LAN.
     */
    private static final String SERVER_OFFLINE_SUBHEADER = "Server: Offline";
    private static final String SYSTEM_FAULT_HEADER = "System Fault";

    /**
     * Inflated root view. It is the scene root for tooltip transitions, the source of the blurred
     * snapshot passed to the panel list screen, and the view whose background turns to the alarm
     * drawable in the alarm state.
     */
    private ViewGroup mRootView;
    /**
     * Navigation buttons owned by the host activity, looked up by id in onCreateView so that
     * hideAllViews and the fade-in animation can hide them and reveal them with staggered delays.
     */
    private View mButtonSetting, mButtonSecurity, mButtonControl;
    @BindView(R.id.largeButton)
    View mLargeButton;
    @BindView(R.id.outerCircle)
    ImageView mOuterCircle;
    @BindView(R.id.area1StatusImage)
    ImageView mArea1OuterCircle;
    @BindView(R.id.area2StatusImage)
    ImageView mArea2OuterCircle;
    @BindView(R.id.centerImageView)
    ImageView mCenterImageView;
    @BindView(R.id.centerArea1ImageView)
    ImageView mArea1CenterImageView;
    @BindView(R.id.centerArea2ImageView)
    ImageView mArea2CenterImageView;
    @BindView(R.id.statusTextView)
    TextView mStatusTextView;
    @BindView(R.id.timeSecTextView)
    TextView mSecTextView;
    @BindView(R.id.timeTextView)
    TextView mTimeTextView;
    @BindView(R.id.timeMinTextView)
    TextView mMinTextView;
    @BindView(R.id.timeSecTextViewArmingArea1)
    TextView mSecTextViewArmingArea1;
    @BindView(R.id.timeTextViewArmingArea1)
    TextView mTimeTextViewArmingArea1;
    @BindView(R.id.timeMinTextViewArmingArea1)
    TextView mMinTextViewArmingArea1;
    @BindView(R.id.timeSecTextViewArmingArea2)
    TextView mSecTextViewArmingArea2;
    @BindView(R.id.timeTextViewArmingArea2)
    TextView mTimeTextViewArmingArea2;
    @BindView(R.id.timeMinTextViewArmingArea2)
    TextView mMinTextViewArmingArea2;
    @BindView(R.id.hintTextView)
    TextView mHintTextView;
    @BindView(R.id.statusTextViewArmingArea1)
    TextView mStatusTextViewArmingArea1;
    @BindView(R.id.statusTextViewArmingArea2)
    TextView mStatusTextViewArmingArea2;
    @BindView(R.id.hintTextViewArmingArea1)
    TextView mHintTextViewArmingArea1;
    @BindView(R.id.hintTextViewArmingArea2)
    TextView mHintTextViewArmingArea2;
    @BindView(R.id.offlineText)
    TextView mOfflineText;
    @BindView(R.id.area1Name)
    TextView mArea1NameTextView;
    @BindView(R.id.area2Name)
    TextView mArea2NameTextView;
    @BindView(R.id.buttonText)
    TextView mLargeButtonTextView;
    @BindView(R.id.panicText)
    TextView mPanicTextView;
    @BindView(R.id.buttonIcon)
    ImageView mLargeButtonIcon;
    @BindView(R.id.multiAreaView)
    View mMultiAreaView;
    @BindView(R.id.armingArea1View)
    View mArmingArea1View;
    @BindView(R.id.armingArea2View)
    View mArmingArea2View;
    @BindView(R.id.singleAreaView)
    View mSingleAreaView;
    @BindView(R.id.multiAreaDelayView)
    View mMultiAreaDelayView;
    @BindView(R.id.panel_name)
    TextView mPanelNameTextView;
    @BindView(R.id.fault_banner)
    FaultBanner mFaultBanner;
    @BindView(R.id.panel_name_container)
    View mPanelNameContainer;

    /**
     * Arrow and bubble of the sleep-arm hint. Both are toggled together by showSleepArmTooltip.
     */
    @BindView(R.id.sleepArm_up_arrow)
    ImageView mSleepArmArrow;
    @BindView(R.id.sleepArm_tooltip)
    ConstraintLayout mSleepArmTooltip;

    /**
     * Starts as retrieving so the first render shows the grey placeholder. updateUISingleArea
     * writes the state it draws, and updateUIMultiArea sets it to STATE_NONE while the two-area
     * view is showing.
     */
    private int mState = STATE_RETRIEVING;
    /**
     * Panel mode last drawn for each area (0, 1 or 2) and read by the slider, the circle tap
     * handlers and the countdown guards. STATE_NONE is 0, so before the first response these
     * fields hold the same value as the disarmed mode.
     */
    private int mArea1State = STATE_NONE;
    private int mArea2State = STATE_NONE;

    /**
     * Timer behind the 3-second hold on the large panic button. It is created on ACTION_DOWN and
     * cancelled on release or when the finger leaves the button.
     */
    private Timer mLowerButtonLongClickTimer;
    /**
     * True while a hold is running and its timer has not fired yet. The timer thread clears it
     * just before it posts doAlarm, so a later ACTION_UP does not try to cancel a timer that has
     * already fired.
     */
    boolean mIsLowerButtonPressed;
    /**
     * Exit-delay countdowns for the single-area view and for each of the two areas. A null field
     * means no countdown is running: the start methods test for null before starting, and
     * updateArea1UI and updateArea2UI dim the center icon to 0.11 alpha while the field is
     * non-null.
     */
    private CountDownTimer mCountDownTimer;
    private CountDownTimer mCountDownTimerArea1;
    private CountDownTimer mCountDownTimerArea2;

    /**
     * Last Authenticator used for a disarm prompt. onPause asks it to dismiss its fragments if it
     * is still busy.
     */
    private Authenticator mAuthenticator;

    /**
     * The help dialog and its web view are created on first use and then kept, so the security
     * help page loads only once for each fragment instance.
     */
    private HelpFragment mHelpDialog;
    private HelpWebView mHelpWebView;

    /**
     * Lets only one arm, disarm or panic request run at a time. Each command sets it before its
     * request and clears it in the result callback, and onPause clears it too so that a command
     * left pending does not block the screen after the user returns.
     */
    private boolean mIsRestApiBusy = false;
    /**
     * Activity captured in onCreateView. playFadeInAnimation reads it from a delayed runnable to
     * find the activity root view.
     */
    private FragmentActivity mActivity = null;

    /**
     * Each flag is set when a long press schedules its timer and cleared when the timer's UI
     * runnable fires, so repeated long-click callbacks during one press start only one timer.
     */
    private boolean mIsCircleImagePressed, mIsArea1CircleImagePressed, mIsArea2CircleImagePressed,mIsGripperImagePressed;
    private Timer mCircleImageLongClickTimer;
    private Timer mArea1CircleImageLongClickTimer;
    private Timer mArea2CircleImageLongClickTimer;
    private Timer mGripperImageLongClickTimer;
    /**
     * Area that the pending or current command targets: -1 means every area, 1 or 2 means that
     * area of a two-area panel, and for a single-area panel it holds that area's number.
     * updateUIWithResponse overwrites it with any non-zero area it is given.
     */
    private int mEditArea = 0;
    /**
     * Action to replay after authentication, read by requestAfterAuthenticationSuccess: -1 none, 0
     * disarm, 1 full arm, 2 sleep arm, 3 panic alarm. The do-methods store it when they stop to
     * collect a PIN.
     */
    private int mSelectedStated = 0;
    @BindView(R.id.gripperImage)
    LinearLayout mGripper;

    // fault info
    private GetFaultInfoResponse mFaultInfo;
    /**
     * The timer rotates the banner sub-header every 3 s when there is more than one fault, and the
     * counter is the index of the sub-header currently shown.
     */
    private Timer mFaultInfoTimer;
    private int mFaultInfoCounter = 0;
    /**
     * Holds the last LAN availability event, so only a change from available to unavailable
     * triggers a full refresh.
     */
    private boolean mLanAvailable;
    /**
     * Set when the server reports a disconnect, so that only the first connect event after a
     * disconnect reloads status and the panel list.
     */
    private boolean mServerDisconnected;
    /**
     * Hides the sleep-arm hint for the rest of this fragment's life once the user closes it. The
     * persisted has_closed_sleep_arm_tooltip flag keeps it hidden in later sessions.
     */
    private boolean mHideSleepArmTooltip;

    // ==================== lifecycles ====================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_security, container, false);
        // Binding must happen before any @BindView field is touched; every line below dereferences
        // those fields.
        ButterKnife.bind(this, mRootView);

        // Tags later log output from this module as Security.
        EasLogger.sModule = "Security";

        mActivity = getActivity();
        // These ids are looked up in the host activity's view tree, not in this fragment's layout,
        // so the host must contain them before this view is created.
        mButtonSetting = getActivity().findViewById(R.id.btn_setting);
        mButtonSecurity = getActivity().findViewById(R.id.btn_security);
        mButtonControl = getActivity().findViewById(R.id.btn_control);

        // init variables
        mLargeButton.setOnTouchListener(mLowerButtonTouchListener);
        // Area names stay blank until an arm-mode response fills them in.
        mArea1NameTextView.setText("");
        mArea2NameTextView.setText("");

        // hideAllViews sets needAnimation and lifts the outer circle by 20 dp, which the first
        // onResume reverses with the fade-in animation.
        hideAllViews();
        // Draws the grey retrieving state until the first status response arrives.
        updateUISingleArea(STATE_RETRIEVING);

        // This click listener is set after ButterKnife.bind, so it is the one attached to the
        // outer circle when the screen runs.
        mOuterCircle.setOnLongClickListener(mCircleImageLongClickListener);
        mOuterCircle.setOnClickListener(mCircleImageClickListener);

        mArea1OuterCircle.setOnLongClickListener(mArea1CircleImageLongClickListener);
        mArea2OuterCircle.setOnLongClickListener(mArea2CircleImageLongClickListener);

        // A plain tap on the gripper opens the multi-area slider at once; a long press opens it
        // after 100 ms.
        mGripper.setOnClickListener(mGripperImageClickListener);
        mGripper.setOnLongClickListener(mGripperImageLongClickListener);

        // The hint stays hidden until a state response decides whether it applies.
        showSleepArmTooltip(false);
        // The callback refreshes the panel title and the PIN-dependent controls once the list is
        // in PanelManager.
        downloadPanelList();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means that EventBus handlers only run while
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the large button and hint in case the PIN was set up while another screen was
        // on top.
        updateHasPinUi();

        // With no connection the screen switches to the no-internet state at once, before any
        // request fails.
        if(!Network.isNetworkConnected(getContext())) {
            EasLogger.w(TAG, "onResume() network is NOT Connected");
            updateUISingleArea(STATE_NO_INTERNET);
        }

        // On the first resume after hideAllViews, the animation listener starts the status load
        // when the fade ends or is cancelled. showAllViews clears needAnimation, so later resumes
        // load status straight away.
        if (needAnimation) {
            playFadeInAnimation();
        }
        else{
            initSystemStatus();
            initPanelList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A progress dialog left open by a command would otherwise stay on screen over the next
        // page.
        ProgressFragment.dismissProgress();

        // Closes any PIN dialog that is still open so it does not outlive this screen.
        if (mAuthenticator != null && mAuthenticator.isBusy()) {
            mAuthenticator.dismissActiveFragments();
        }
        // Callbacks for a request already sent can still arrive; their isAdded checks decide
        // whether they touch the views.
        mIsRestApiBusy = false;

        // The countdowns are rebuilt from the exit-delay values in the next arm-mode response, so
        // stopping them here loses no state that the panel does not hold.
        stopCountDownTimer();
        stopCountDownTimerArea1();
        stopCountDownTimerArea2();

        // Stops only the rotation timer; the banner keeps its last text until the next fault
        // update.
        stopFaultBanner();
    }

    @Override
    public void onStop() {
        EasLogger.i(TAG, "onStop");
        // Must pair with the register in onStart, because EventBus refuses a second registration
        // of the same subscriber.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Builds the web view on first use and loads the security help page into it once; later calls
     * return the same view.
     */
    private HelpWebView getHelpWebView() {
        if (mHelpWebView == null) {
            mHelpWebView = HelpFragment.createHelpWebView(getActivity());
            mHelpWebView.loadUrl(HelpFragment.SECURITY_HELP);
        }

        return mHelpWebView;
    }

    @OnClick(R.id.help_fab)
    void showHelp() {
        if (mHelpDialog == null) {
            mHelpDialog = new HelpFragment();
        }

        // The 50 ms delay runs the check and show on the UI thread. If a blur dialog fragment is
        // already open by then, the help dialog reference is dropped and nothing is shown.
        if (!mHelpDialog.isVisible()) {
            mHelpDialog.setWebView(getHelpWebView());
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SecurityFragment.this.dialogStarted()) {
                        mHelpDialog = null;
                        return;
                    }
                    mHelpDialog.show(getFragmentManager(), "SecurityHelpFragment");
                }
            }, 50);
        }
    }

    /**
     * Returns true when any fragment in this fragment's manager is an EasBlurDialogFragment.
     * showHelp uses it so that two dialogs are never stacked.
     */
    private boolean dialogStarted() {
        for (Fragment item : getFragmentManager().getFragments()) {
            if (item instanceof EasBlurDialogFragment) {
                return true;
            }
        }

        return false;
    }

    @OnClick(R.id.outerCircle)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.outerCircle:
                circleButtonClicked();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.area1StatusImage)
    public void onClickArea1(View v) {
        // doFullArm makes the circles unclickable for 1.5 s after an arm command, and this check
        // drops taps made during that window.
        if (!v.isClickable()) return;
        switch (v.getId()) {
            case R.id.area1StatusImage:
                circleArea1ButtonClicked();
                break;
            default:

                break;
        }
    }

    @OnClick(R.id.area2StatusImage)
    public void onClickArea2(View v) {
        if (!v.isClickable()) return;
        switch (v.getId()) {
            case R.id.area2StatusImage:
                circleArea2ButtonClicked();
                break;
            default:

                break;
        }
    }

    @OnClick(R.id.top_tooltip_container)
    public void tooltipClicked(View view) {
        showPanelListToolTip(false);
    }

    /**
     * Shows or hides the new-panel tooltip with an automatic transition on the root. Hiding also
     * persists has_new_panel as false, so the tooltip stays hidden until something sets that flag
     * again.
     */
    private void showPanelListToolTip(boolean show) {
        View tooltipContainer = mRootView.findViewById(R.id.top_tooltip_container);
        View tooltipPointer = mRootView.findViewById(R.id.tooltip_pointer);

        // Starts an automatic transition on the root so that the visibility changes below animate.
        TransitionManager.beginDelayedTransition(mRootView);

        if (show) {
            tooltipContainer.setVisibility(View.VISIBLE);
            tooltipPointer.setVisibility(View.VISIBLE);
        }
        else {
            tooltipContainer.setVisibility(View.INVISIBLE);
            tooltipPointer.setVisibility(View.INVISIBLE);

            EasCfg.getUserCfg().writeBoolean("has_new_panel", false).apply();
        }
    }

    /**
     * While the new-panel tooltip is pending, the first tap on the title only dismisses it. Later
     * taps open the panel list over a blurred snapshot of this screen.
     */
    @OnClick(R.id.panel_name_container)
    public void onPanelTitleClicked() {
        if (EasCfg.getUserCfg().readBoolean("has_new_panel", false)) {
            showPanelListToolTip(false);
        }
        else {
            // Blurs a bitmap of the current root with radius 25 and hands it over through a static
            // field, which PanelListActivity reads as its background.
            PanelListActivity.sBackgroundBitmap = new RSBlurProcessor(RenderScript.create(getContext()))
                    .blur(Util.getBitmapFromView(mRootView), 25.0F, 1);
            startActivity(new Intent(getActivity(), PanelListActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_down_in_animation, R.anim.no_change_y);
        }
    }

    /**
     * Closing the hint hides it now, keeps it hidden for the rest of this fragment's life, and
     * persists the choice for later sessions.
     */
    @OnClick(R.id.close_sleep_arm_tooltip_button)
    public void onClickCloseSleepArmTooltipButton() {
        showSleepArmTooltip(false);
        mHideSleepArmTooltip = true;
        EasCfg.getEasCfg().writeBoolean("has_closed_sleep_arm_tooltip", true).apply();
    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onResumeFragment() {
        // The 100 ms delay lets the page change settle before the status requests start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initSystemStatus();
            }
        }, 100);
    }

    /**
     * Delivered on the main thread for arm-mode pushes. Offline panels go to the offline state;
     * online responses are handled by area count, and counts other than 1 or 2 change nothing
     * except the clickability reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetArmModeResponse(GetArmModeResponse event) {
        if (event == null) return;

        // A push counts as the end of the 1.5 s lockout that doFullArm set up, so the circles
        // become tappable again at once.
        mOuterCircle.setClickable(true);
        mArea1OuterCircle.setClickable(true);
        mArea2OuterCircle.setClickable(true);

        if (event.getOnline() == 1) {
            if (event.getAreas().size() == 1) {  // single area
                AreaMode area = (AreaMode) event.getAreas().get(0);

                // if response is fullArm but current state is arming, ignore the request
                if ((area.getMode() == 1) && (mState == STATE_ARMING)) {
                    // Returning keeps the local countdown running; its onFinish later moves the
                    // screen to the armed or sleep-armed state.
                    return;
                }

                // if response is sleep arm but current state is arming, ignore the request
                if ((area.getMode() == 2) && (mState == STATE_SLEEP_ARMING)) {
                    return;
                }

                // doDisarm's callback returns without clearing the busy flag or the progress
                // dialog when the screen is in alarm, so a push that arrives after a disarm from
                // alarm is where they get cleared.
                if (mState == STATE_ALARM && mIsRestApiBusy) {
                    mIsRestApiBusy = false;
                    ProgressFragment.dismissProgress();
                }

                updateUIWithResponse(event, 0);
            }
            else if (event.getAreas().size() == 2) {  // multi area
                mArea1NameTextView.setText(event.getArea1Name());
                mArea2NameTextView.setText(event.getArea2Name());

                int area1AlarmStatus = event.getAreas().get(0).getAlarmStatus();
                int area2AlarmStatus = event.getAreas().get(1).getAlarmStatus();
                // An alarm status of 0 on both areas means neither is in alarm, so the normal
                // two-area drawing applies. When the screen was in alarm, any pending disarm is
                // also finished off first.
                if (area1AlarmStatus == 0 && area2AlarmStatus == 0) {
                    if (mState == STATE_ALARM) {
                        if (mIsRestApiBusy) {
                            mIsRestApiBusy = false;
                            ProgressFragment.dismissProgress();
                        }
                        updateUIWithResponse(event, 0);
                    } else {
                        updateUIWithResponse(event, 0);
                    }

                } else {
                    updateUISingleArea(STATE_ALARM);
                }
            }
        }
        else {
            // Any online value other than 1 is treated as offline.
            EasLogger.i(TAG, "onGetArmModeResponse() panel is offline, switch STATE_OFFLINE");
            updateUISingleArea(STATE_OFFLINE);
        }
    }

    /**
     * No thread mode is given, so EventBus delivers this on the thread that posted the event. It
     * only ever moves the screen into the alarm state and never out of it.
     */
    @Subscribe
    public void onGetAlarmStatus(GetAlarmStatus response) {
        if (response == null) return;

        if (response.isSuccess()) {
            if (response.getAreas().size() == 2) { // Has two area
                // For two areas, a screen already in alarm is left alone. The single-area branch
                // below redraws the alarm state on each alarming response.
                if (mState != STATE_ALARM) {
                    // Any area has alarm status fires signal
                    if (PanelInCloud.isAlarm(response.getArea1AlarmStatus()) ||
                            PanelInCloud.isAlarm(response.getArea2AlarmStatus())) {
                        updateUISingleArea(STATE_ALARM);
                        ProgressFragment.dismissProgress();
                    }
                }
            }
            else if (response.getAreas().size() == 1) { // has one area
                // Dismisses any progress dialog, such as a panic request waiting for confirmation,
                // once the alarm is confirmed.
                if (PanelInCloud.isAlarm(response.getAreas().get(0).getAlarmStatus())) {  // Has Alarm signal
                    updateUISingleArea(STATE_ALARM);
                    ProgressFragment.dismissProgress();
                }
            }
        }
    }

    /**
     * Records the panel mode for area 1 and draws its small icon and ring: green for 0, red for 1,
     * indigo for 2. Other values are stored but leave the images as they are.
     */
    private void updateArea1UI(int state) {
        mArea1State = state;

        switch (state) {
            case 0: // disarmed
                // The icon stays dimmed while an exit-delay countdown for this area runs, so
                // redrawing during a countdown does not brighten it early.
                mArea1CenterImageView.setAlpha(mCountDownTimerArea1 != null ? 0.11f : 1.0f);
                mArea1CenterImageView.setImageResource(R.drawable.small_disarmed);
                mArea1OuterCircle.setImageResource(R.drawable.circle_status_green);
                break;
            case 1: // full armed
                mArea1CenterImageView.setAlpha(mCountDownTimerArea1 != null ? 0.11f : 1.0f);
                mArea1CenterImageView.setImageResource(R.drawable.small_armed);
                mArea1OuterCircle.setImageResource(R.drawable.circle_status_red);
                break;
            case 2: // sleep armed
                mArea1CenterImageView.setAlpha(mCountDownTimerArea1 != null ? 0.11f : 1.0f);
                mArea1CenterImageView.setImageResource(R.drawable.small_sleep_arm);
                mArea1OuterCircle.setImageResource(R.drawable.circle_status_indigo);
                break;
            default:
                break;
        }
    }

    /**
     * Same drawing as updateArea1UI, for area 2 and its own countdown field.
     */
    private void updateArea2UI(int state) {
        mArea2State = state;

        switch (state) {
            case 0: // disarmed
                mArea2CenterImageView.setAlpha(mCountDownTimerArea2 != null ? 0.11f : 1.0f);
                mArea2CenterImageView.setImageResource(R.drawable.small_disarmed);
                mArea2OuterCircle.setImageResource(R.drawable.circle_status_green);
                break;
            case 1: // full armed
                mArea2CenterImageView.setAlpha(mCountDownTimerArea2 != null ? 0.11f : 1.0f);
                mArea2CenterImageView.setImageResource(R.drawable.small_armed);
                mArea2OuterCircle.setImageResource(R.drawable.circle_status_red);
                break;
            case 2: // sleep armed
                mArea2CenterImageView.setAlpha(mCountDownTimerArea2 != null ? 0.11f : 1.0f);
                mArea2CenterImageView.setImageResource(R.drawable.small_sleep_arm);
                mArea2OuterCircle.setImageResource(R.drawable.circle_status_indigo);
                break;
            default:
                break;
        }
    }

    /**
     * Switches to the two-area layout and draws both areas from panel modes (0, 1 or 2), not from
     * screen states.
     */
    private void updateUIMultiArea(int area1State, int area2State) {
        // Callbacks can arrive after the fragment is detached, when getResources() would throw, so
        // nothing is drawn then.
        if (!isAdded()) return;

        if (PanelManager.getInstance().getActivePanel().getAreas().size() == 1) {
            EasLogger.i(TAG, "BUG EA-3955");
            EasLogger.i(TAG, "=============================================");
        }

        // The two-area view keeps no screen state of its own. Single-area checks such as the
        // ARMING guard in onGetArmModeResponse therefore do not match while it is shown.
        mState = STATE_NONE;

        mOfflineText.setVisibility(View.INVISIBLE);
        // The panic button is shown in the two-area layout without checking whether a PIN is set
        // up.
        showLargeAlarmButton();

        mSingleAreaView.setVisibility(View.GONE);
        mMultiAreaView.setVisibility(View.VISIBLE);

        // Show/Hide sleepArm tooltip
        if (EasCfg.getEasCfg().readBoolean("has_closed_sleep_arm_tooltip", false)) {
            showSleepArmTooltip(false);
        }
        else if ((area1State == 1 || area1State == 0) && (area2State == 1 || area2State == 0)) {
            // The hint shows when neither area is sleep-armed, or when exactly one is. For example
            // (1, 0) shows it, while (2, 2) matches no branch and leaves the current visibility
            // unchanged.
            showSleepArmTooltip(true);
        }
        else if (area1State == 2 && area2State != 2) {
            showSleepArmTooltip(true);
        }
        else if (area1State != 2 && area2State == 2) {
            showSleepArmTooltip(true);
        }

        // The area modes are stored by these calls, so later slider and tap handlers see the
        // values just drawn.
        updateArea1UI(area1State);
        updateArea2UI(area2State);
        mRootView.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.backgroundColor, null));
    }

    /**
     * The session flag wins over the request: once the user closes the hint, calls with true still
     * hide it.
     */
    private void showSleepArmTooltip(boolean show) {
        if (!mHideSleepArmTooltip && show) {
            mSleepArmArrow.setVisibility(View.VISIBLE);
            mSleepArmTooltip.setVisibility(View.VISIBLE);
        } else {
            mSleepArmArrow.setVisibility(View.GONE);
            mSleepArmTooltip.setVisibility(View.GONE);
        }
    }

    /**
     * Draws one screen state in the single-area layout and records it in mState. Panel modes must
     * be mapped to STATE_* values before calling this.
     */
    private void updateUISingleArea(int state) {
        // Skips the call after detach, when getResources() and getActivity() are no longer usable.
        if (!isAdded()) {
            return;
        }

        mSingleAreaView.setVisibility(View.VISIBLE);
        mMultiAreaView.setVisibility(View.GONE);

        // Only writes a log marker when a settled state is drawn for a panel that has two areas;
        // the drawing itself is the same.
        CloudPanelInfo panelInfo = PanelManager.getInstance().getActivePanel();
        if (panelInfo != null && panelInfo.getAreas().size() == 2) {
            switch (state) {
                case STATE_DISARMED:
                case STATE_ARMED:
                case STATE_SLEEP_ARMED:
                    EasLogger.i(TAG, "BUG EA-3935");
                    EasLogger.i(TAG, "=============================================");
                    break;
                default:
                    break;
            }
        }

        // The panel counts as having a PIN only when hasPIN is the string "1". A null active panel
        // counts as having none, which hides the panic button and asks the user to set a PIN.
        boolean hasPin = (panelInfo != null) && panelInfo.getHasPIN().equals("1");

        // mState is written before the switch, so showOfflineUi sees the new state. With
        // STATE_OFFLINE the nav buttons stay enabled, while with no cloud or no internet they are
        // disabled on the security screen.
        mState = state;

        // Resets the status text size, because the retrieving state shrinks it to 13.
        mStatusTextView.setTextSize(17);

        // Show/Hide sleepArm tooltip
        if (EasCfg.getEasCfg().readBoolean("has_closed_sleep_arm_tooltip", false)) {
            showSleepArmTooltip(false);
        }
        else {
            // Outside a closed hint, it shows only for the disarmed and armed states.
            boolean show = state == STATE_DISARMED || state == STATE_ARMED;
            showSleepArmTooltip(show);
        }

        switch (state) {
            case STATE_DISARMED:
                // Reaching a settled state ends any exit-delay countdown.
                stopCountDownTimer();
                mCenterImageView.setAlpha(1.0f);

                mSecTextView.setVisibility(View.GONE);
                mTimeTextView.setVisibility(View.GONE);
                mMinTextView.setVisibility(View.GONE);
                mHintTextView.setVisibility(View.VISIBLE);
                mOuterCircle.setImageResource(R.drawable.statuscircle_green);
                mCenterImageView.setImageResource(R.drawable.disarmed);

                mStatusTextView.setText(R.string.status_disarmed);
                mStatusTextView.setTextColor(getResources().getColor(R.color.textColorSecurityDisarmed));
                mHintTextView.setText(hasPin ? R.string.tap_to_arm : R.string.tap_to_set_pin);
                // Without a PIN the panic button is hidden and the hint points the user to PIN
                // setup; every PIN-dependent state below follows the same rule.
                if (hasPin) {
                    showLargeAlarmButton();
                    mHintTextView.setText(R.string.tap_to_arm);
                }
                else {
                    mLargeButton.setVisibility(View.INVISIBLE);
                    mHintTextView.setText(R.string.tap_to_set_pin);
                }

                mOfflineText.setVisibility(View.INVISIBLE);
                ((MainActivity)getActivity()).enableNavButtons(true);
                // Resets the background, which the alarm state replaces with the alarm drawable.
                mRootView.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.backgroundColor, null));
                break;
            // The countdown is not stopped here, because startExitDelay calls this method while it
            // starts its timer. The minutes label is left for the caller to set.
            case STATE_ARMING:
                mOuterCircle.setImageResource(R.drawable.statuscircle_red);
                mCenterImageView.setImageResource(R.drawable.armed);
                // The icon is dimmed to 0.11 alpha for the whole exit delay and restored by the
                // armed state.
                mCenterImageView.setAlpha(0.11f);

                mStatusTextView.setText(R.string.status_arming);
                mStatusTextView.setTextColor(getResources().getColor(R.color.textColorSecurityArmed));
                mTimeTextView.setVisibility(View.VISIBLE);
                mSecTextView.setVisibility(View.VISIBLE);
                mHintTextView.setVisibility(View.VISIBLE);

                if (hasPin) {
                    showLargeAlarmButton();
                    mHintTextView.setText(R.string.tap_to_disarm);
                }
                else {
                    mLargeButton.setVisibility(View.INVISIBLE);
                    mHintTextView.setText(R.string.tap_to_set_pin);
                }

                mOfflineText.setVisibility(View.INVISIBLE);
                ((MainActivity)getActivity()).enableNavButtons(true);
                mRootView.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.backgroundColor, null));
                break;
            case STATE_ARMED:
                stopCountDownTimer();
                mCenterImageView.setAlpha(1.0f);

                mSecTextView.setVisibility(View.GONE);
                mTimeTextView.setVisibility(View.GONE);
                mMinTextView.setVisibility(View.GONE);

                mOuterCircle.setImageResource(R.drawable.statuscircle_red);
                mCenterImageView.setImageResource(R.drawable.armed);

                mStatusTextView.setText(R.string.status_armed);
                mStatusTextView.setTextColor(getResources().getColor(R.color.textColorSecurityArmed));
                mHintTextView.setVisibility(View.VISIBLE);

                if (hasPin) {
                    showLargeAlarmButton();
                    mHintTextView.setText(R.string.tap_to_disarm);
                }
                else {
                    mLargeButton.setVisibility(View.INVISIBLE);
                    mHintTextView.setText(R.string.tap_to_set_pin);
                }

                mOfflineText.setVisibility(View.INVISIBLE);
                ((MainActivity)getActivity()).enableNavButtons(true);
                mRootView.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.backgroundColor, null));
                break;
            // The alarm state restyles the panic button white and tints the whole background. The
            // hint still says tap to disarm, because tapping the circle in alarm calls doDisarm
            // directly.
            case STATE_ALARM:
                stopCountDownTimer();
                mCenterImageView.setAlpha(1.0f);

                mSecTextView.setVisibility(View.GONE);
                mTimeTextView.setVisibility(View.GONE);
                mMinTextView.setVisibility(View.GONE);
                mHintTextView.setVisibility(View.VISIBLE);

                mOuterCircle.setImageResource(R.drawable.statuscircle_white);
                mCenterImageView.setImageResource(R.drawable.alarm);

                mStatusTextView.setText(R.string.status_alarm);
                mStatusTextView.setTextColor(getResources().getColor(R.color.textColorSecurityAlarm));
                if (hasPin) {
                    mPanicTextView.setVisibility(View.VISIBLE);
                    mPanicTextView.setTextColor(getResources().getColorStateList(R.color.security_large_button_white_text_color));
                    mLargeButtonIcon.setImageResource(R.drawable.security_large_button_icon_alarm_selector);
                    mLargeButtonTextView.setText(R.string.hold_for_3_seconds);
                    mLargeButtonTextView.setTextColor(getResources().getColorStateList(R.color.security_large_button_white_text_color));
                    mLargeButton.setBackgroundResource(R.drawable.security_large_button_white_background);
                    mLargeButtonIcon.setImageResource(R.drawable.security_large_button_icon_alarm2_selector);

                    mHintTextView.setText(R.string.tap_to_disarm);
                    mLargeButton.setVisibility(View.VISIBLE);
                }
                else {
                    mLargeButton.setVisibility(View.INVISIBLE);
                    mHintTextView.setText(R.string.tap_to_set_pin);
                }

                // showLargeAlarmButton puts back the red styling the next time a normal state is
                // drawn.
                mRootView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.alarm_background, null));

                mOfflineText.setVisibility(View.INVISIBLE);
                ((MainActivity)getActivity()).enableNavButtons(true);
                break;
            // Sleep arming draws in indigo with the same arming text and countdown labels as full
            // arming; the countdown itself comes from startExitDelay.
            case STATE_SLEEP_ARMING:
                mHintTextView.setVisibility(View.VISIBLE);

                mOuterCircle.setImageResource(R.drawable.statuscircle_indigo);
                mCenterImageView.setImageResource(R.drawable.sleep_arm);

                mStatusTextView.setText(R.string.status_arming);
                mCenterImageView.setAlpha(0.11f);
                mStatusTextView.setTextColor(getResources().getColor(R.color.textColorSecuritySleepArm));
                mTimeTextView.setVisibility(View.VISIBLE);
                mSecTextView.setVisibility(View.VISIBLE);

                if (hasPin) {
                    showLargeAlarmButton();
                    mHintTextView.setText(R.string.tap_to_disarm);
                }
                else {
                    mLargeButton.setVisibility(View.INVISIBLE);
                    mHintTextView.setText(R.string.tap_to_set_pin);
                }

                mRootView.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.backgroundColor, null));
                break;
            // The settled sleep-armed state stops the countdown and draws the indigo icon at full
            // alpha.
            case STATE_SLEEP_ARMED:
                stopCountDownTimer();
                mCenterImageView.setAlpha(1.0f);

                mSecTextView.setVisibility(View.GONE);
                mTimeTextView.setVisibility(View.GONE);
                mMinTextView.setVisibility(View.GONE);
                mHintTextView.setVisibility(View.VISIBLE);

                mOuterCircle.setImageResource(R.drawable.statuscircle_indigo);
                mCenterImageView.setImageResource(R.drawable.sleep_arm);

                mStatusTextView.setText(R.string.status_sleep_arm);
                mStatusTextView.setTextColor(getResources().getColor(R.color.textColorSecuritySleepArm));

                if (hasPin) {
                    showLargeAlarmButton();
                    mHintTextView.setText(R.string.tap_to_disarm);
                }
                else {
                    mLargeButton.setVisibility(View.INVISIBLE);
                    mHintTextView.setText(R.string.tap_to_set_pin);
                }

                mOfflineText.setVisibility(View.INVISIBLE);
                ((MainActivity)getActivity()).enableNavButtons(true);
                mRootView.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.backgroundColor, null));
                break;
            // The no-cloud and no-internet states reuse the offline layout and then replace its
            // status text and prompt.
            case STATE_NO_CLOUD:
                stopCountDownTimer();
                // same as offline, but need to change status text and offline prompt
                showOfflineUi();
                // Overwrites the offline status text that showOfflineUi set a moment earlier.
                mStatusTextView.setText(R.string.system_no_cloud);
                mOfflineText.setText(R.string.no_cloud_prompt);
                mRootView.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.backgroundColor, null));
                break;
            case STATE_NO_INTERNET:
                stopCountDownTimer();
                // same as offline, but need to change status text and offline prompt
                showOfflineUi();
                mStatusTextView.setText(getString(R.string.system_no_internet));
                mOfflineText.setText(R.string.no_internet_prompt);
                mRootView.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.backgroundColor, null));
                break;
            // The offline state keeps the offline status text and shows the panel-offline prompt.
            case STATE_OFFLINE:
                stopCountDownTimer();
                showOfflineUi();
                mOfflineText.setText(R.string.offline_prompt);
                mRootView.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.backgroundColor, null));
                break;
            // STATE_NONE draws the same grey placeholder as retrieving.
            case STATE_RETRIEVING:
            case STATE_NONE:
                stopCountDownTimer();
                showRetrievingUi();
                mRootView.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.backgroundColor, null));
                break;
            default:
                break;
        }
    }

    /**
     * Applies the red panic-button style and makes the button visible, undoing the white style
     * used by the alarm state.
     */
    private void showLargeAlarmButton() {
        mPanicTextView.setVisibility(View.VISIBLE);
        mPanicTextView.setTextColor(getResources().getColorStateList(R.color.security_large_button_red_text_color));
        mLargeButtonIcon.setImageResource(R.drawable.security_large_button_icon_alarm_selector);
        mLargeButtonTextView.setText(R.string.hold_for_3_seconds);
        mLargeButtonTextView.setTextColor(getResources().getColorStateList(R.color.security_large_button_red_text_color));
        mLargeButton.setBackgroundResource(R.drawable.security_large_button_red_background);
        mLargeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Grey placeholder used while status is unknown. It hides the panic button, the hint and the
     * fault banner, and shrinks the status text to 13.
     */
    private void showRetrievingUi() {
        // Show retrieving Ui
        mSingleAreaView.setVisibility(View.VISIBLE);
        mMultiAreaView.setVisibility(View.GONE);

        mCenterImageView.setAlpha(1.0f);
        mSecTextView.setVisibility(View.GONE);
        mTimeTextView.setVisibility(View.GONE);
        mMinTextView.setVisibility(View.GONE);

        mOuterCircle.setImageResource(R.drawable.statuscircle_grey);
        mCenterImageView.setImageResource(R.drawable.retrieving_system_status);

        // updateUISingleArea sets the size back to 17 on its next call.
        mStatusTextView.setTextSize(13);
        mStatusTextView.setText(getString(R.string.system_retrieving));
        mStatusTextView.setTextColor(getResources().getColor(R.color.textColorSecurityOffline));
        mLargeButton.setVisibility(View.INVISIBLE);
        mHintTextView.setVisibility(View.INVISIBLE);
        mOfflineText.setText(R.string.retrieving_prompt);
        mOfflineText.setVisibility(View.VISIBLE);

        mFaultBanner.setVisibility(View.INVISIBLE);
    }

    /**
     * Common layout for the offline, no-cloud and no-internet states: a grey ring and cloud icon
     * with no panic button, hint or fault banner.
     */
    private void showOfflineUi() {
        // Show offline Ui
        mSingleAreaView.setVisibility(View.VISIBLE);
        mMultiAreaView.setVisibility(View.GONE);

        mCenterImageView.setAlpha(1.0f);
        mSecTextView.setVisibility(View.GONE);
        mTimeTextView.setVisibility(View.GONE);
        mMinTextView.setVisibility(View.GONE);

        mOuterCircle.setImageResource(R.drawable.statuscircle_grey);
        mCenterImageView.setImageResource(R.drawable.unavailable_cloud_filled);

        mStatusTextView.setText(getString(R.string.system_offline));
        mStatusTextView.setTextColor(getResources().getColor(R.color.textColorSecurityOffline));
        mLargeButton.setVisibility(View.INVISIBLE);
        mHintTextView.setVisibility(View.INVISIBLE);
        mOfflineText.setVisibility(View.VISIBLE);

        // Requires the host to be MainActivity. The bottom navigation is disabled only while the
        // security screen is current and the state is not plain offline.
        if (((MainActivity)getActivity()).getScreenType() == MainActivity.ScreenType.SecurityScreen && mState != STATE_OFFLINE) {
            ((MainActivity)getActivity()).enableNavButtons(false);
        }

        mFaultBanner.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the slider for a two-area panel. With editArea -1 it edits both areas together, with 1
     * or 2 it edits one area, and the chosen action comes back through applySliderAction.
     */
    private void showSliderPageForMultiArea(int editArea) {
        SliderFragment dialog = new SliderFragment();

        String  area1Name = null,
                area2Name = null;
        // When editArea is not -1, 1 or 2, the state passed on is the screen state in mState
        // rather than a panel mode.
        int state = mState;

        if (editArea == -1) {
            // Combines both areas: full arm wins over sleep arm, which wins over disarmed. For
            // example area modes (2, 1) give 1, and (2, 0) give 2.
            if ((mArea1State == 1) || (mArea2State == 1)) {
                state = 1;
            }
            else if ((mArea1State == 2) || (mArea2State == 2)) {
                state = 2;
            }
            else {
                state = 0;
            }
            // Only the names of the areas being edited are passed; the other name stays null. The
            // casts need the name views to hold plain String text.
            area1Name = (String) mArea1NameTextView.getText();
            area2Name = (String) mArea2NameTextView.getText();
        }
        else if (editArea == 1) {
            state = mArea1State;
            area1Name = (String) mArea1NameTextView.getText();
        }
        else if (editArea == 2) {
            state = mArea2State;
            area2Name = (String) mArea2NameTextView.getText();
        }

        int enabledSlideFlag, selectedItem;
        // Maps a panel mode to the slider's enable flag and preselected item: 0 gives flag 1 and
        // item 2, 1 gives flag 2 and item 0, 2 gives flag 1 and item 0. Any other value gives -1
        // for both.
        switch (state) {
            case 0:
                enabledSlideFlag = 1;
                selectedItem = 2;
                break;
            case 1:
                enabledSlideFlag = 2;
                selectedItem = 0;
                break;
            case 2:
                enabledSlideFlag = 1;
                selectedItem = 0;
                break;
            default:
                enabledSlideFlag = -1;
                selectedItem = -1;
                break;
        }

        dialog.setData(area1Name, area2Name, enabledSlideFlag, state, selectedItem, editArea);
        dialog.setListener(new SliderFragment.SliderListener() {
            @Override
            public void onComplete(int result, int area) {
                // The result is a panel mode chosen by the user, and area is the slider's own area
                // value; applySliderAction replaces it for one- and two-area panels.
                applySliderAction(result, area);
            }
        });

        // Shown through the activity's fragment manager, so the dialog is owned by the host
        // activity.
        dialog.show(getActivity().getSupportFragmentManager(), "SliderFragment");
    }

    /**
     * Opens the slider for a single-area panel, passing that area's name and the current mode
     * mapped from the screen state.
     */
    private void showSliderPageForSingleArea(int editArea) {
        SliderFragment dialog = new SliderFragment();
        int currentState = mState;

        CloudPanelInfo panel = PanelManager.getInstance().getActivePanel();
        String areaName = null;
        if (panel != null) {
            if (panel.getAreas().size() == 1) {
                AreaMode areaMode = (AreaMode) (panel.getAreas()).get(0);
                areaName = areaMode.getAreaName();
            }
        }

        // map the screen state to the panel mode: 0 disarmed, 1 full arm, 2 sleep arm
        if (mState == STATE_DISARMED) {
            // States outside these three, such as alarm or offline, keep their STATE_* value and
            // fall to the default case below, which gives flag and item -1. For example
            // STATE_ALARM (6) becomes -1 and -1.
            currentState = 0;
        }
        else if (mState == STATE_ARMED || mState == STATE_ARMING) {
            currentState = 1;
        }
        else if (mState == STATE_SLEEP_ARMED || mState == STATE_SLEEP_ARMING) {
            currentState = 2;
        }

        int flag;
        int selectedItem;
        // Same mode-to-slider mapping as the multi-area slider: mode 1 (armed or arming) gives
        // flag 2 with item 0.
        switch (currentState) {
            case 0:
                flag = 1;
                selectedItem = 2;
                break;
            case 1:
                flag = 2;
                selectedItem = 0;
                break;
            case 2:
                flag = 1;
                selectedItem = 0;
                break;
            default:
                flag = -1;
                selectedItem = -1;
                break;
        }

        dialog.setData(areaName, null, flag, currentState, selectedItem, editArea);
        dialog.setListener(new SliderFragment.SliderListener() {
            @Override
            public void onComplete(int result, int area) {
                applySliderAction(result, area);
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "SliderFragment");
    }

    /**
     * callback for Single/Multi slider dialog action
     * @param result - selected arm option
     * @param area - arm area
     */
    private void applySliderAction(int result, int area){
        // For a single-area panel the slider's area is replaced by that area's number. For a
        // two-area panel it is replaced by mEditArea, which the gripper or circle long press set
        // before opening the slider.
        CloudPanelInfo panel = PanelManager.getInstance().getActivePanel();
        if (panel != null){
            if (panel.getAreas().size() == 1){ // single area panel: apply the action to its only area
                area = ((AreaMode)panel.getAreas().get(0)).getAreaNo();
            }
            else if (panel.getAreas().size() ==2){
                area = mEditArea;
            }
        }
        // Result values are panel modes: 0 disarm, 1 full arm, 2 sleep arm.
        Log.i("TAG", "selectedState: "+result);

        // Disarm goes through authentication with tag 1 first and is sent from
        // requestAfterAuthenticationSuccess. Arm and sleep arm are sent at once, and their own PIN
        // checks stop them if needed.
        switch (result) {
            case 0:
                // When no PIN is set up, isAlreadySetupPinCode opens the setup screen and nothing
                // else happens.
                if (isAlreadySetupPinCode()) {
                    mEditArea = area;
                    mSelectedStated = 0;
                    mAuthenticator = Authenticator.getInstance(getActivity());
                    mAuthenticator.authenticate(1, mAuthListener);
                }
                break;
            case 1:
                doFullArm(area);
                break;
            case 2:
                doSleepArm(area);
            default:
                break;
        }
    }

    /**
     * Tap handler for the single-area circle. A disarmed panel is fully armed at once; armed,
     * arming or alarm states ask for authentication and then disarm. Panels without exactly one
     * area, and the other states, are ignored.
     */
    private void circleButtonClicked() {
        CloudPanelInfo paneInfo = PanelManager.getInstance().getActivePanel();
        if (paneInfo == null) {
            return;
        }

        // If panel has 1 area
        if (paneInfo.getAreas().size() == 1) {
            switch (mState) {
                // Arming starts straight from the tap; doFullArm handles missing PIN setup or a
                // missing stored PIN itself.
                case STATE_DISARMED:
                    doFullArm(((AreaMode) paneInfo.getAreas().get(0)).getAreaNo());
                    break;
                case STATE_ARMED:
                case STATE_SLEEP_ARMED:
                case STATE_ARMING:
                case STATE_SLEEP_ARMING:
                case STATE_ALARM:
                    // The disarm target and action are stored before authenticate is called,
                    // because the listener replays them.
                    if (isAlreadySetupPinCode()) {
                        mSelectedStated = 0;
                        mEditArea = ((AreaMode) paneInfo.getAreas().get(0)).getAreaNo();
                        mAuthenticator = Authenticator.getInstance(getActivity());
                        mAuthenticator.authenticate(1, mAuthListener);
                    }
                default:break;
            }
        }
    }

    /**
     * Tap handler for the area-1 circle. Mode 0 arms area 1 at once; the other listed modes ask
     * for authentication and then disarm area 1.
     */
    private void circleArea1ButtonClicked() {
        CloudPanelInfo paneInfo = PanelManager.getInstance().getActivePanel();
        if (paneInfo == null) {
            // With no active panel yet, the tap only triggers a panel list download.
            downloadPanelList();
            return;
        }

        if (paneInfo.getAreas().size() < 1) {
            return;
        }

        switch (mArea1State) {
            case 0:
                doFullArm(1);
                break;
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                if (isAlreadySetupPinCode()) {
                    mEditArea = 1;
                    mSelectedStated = 0;
                    mAuthenticator = Authenticator.getInstance(getActivity());
                    mAuthenticator.authenticate(1, mAuthListener);
                }
            default:
                break;
        }
    }

    private void circleArea2ButtonClicked() {
        CloudPanelInfo paneInfo = PanelManager.getInstance().getActivePanel();
        if (paneInfo == null) {
            downloadPanelList();
            return;
        }

        // A panel with fewer than two areas has no area 2 to act on.
        if (paneInfo.getAreas().size() < 2) {
            return;
        }

        // Only modes 1 and 2 lead to the disarm prompt for area 2; other values do nothing.
        switch (mArea2State) {
            case 0:
                doFullArm(2);
                break;
            case 1:
            case 2:
                if (isAlreadySetupPinCode()) {
                    mEditArea = 2;
                    mSelectedStated = 0;
                    mAuthenticator = Authenticator.getInstance(getActivity());
                    mAuthenticator.authenticate(1, mAuthListener);
                }
            default:
                break;
        }
    }

    /**
     * Long click on the single area status circle opens the slider
     */
    private View.OnLongClickListener mCircleImageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The flag is set before scheduling, so long-click callbacks that come during the 500
            // ms wait start no second timer.
            if (!mIsCircleImagePressed) {
                mIsCircleImagePressed = true;
                mCircleImageLongClickTimer = new Timer("SecurityCircleImageLongClickTimer");
                mCircleImageLongClickTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer runs on its own thread, so the flag reset and the dialog are
                        // posted to the UI thread.
                        Util.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mIsCircleImagePressed = false;
                                showSliderPageForSingleArea(-1);
                            }
                        });
                    }
                }, 500);
            }

            // Returning true consumes the long press, so the click listener does not also fire
            // when the finger lifts.
            return true;
        }
    };

    private View.OnClickListener mCircleImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are dropped while doFullArm's 1.5 s lockout has made the circle unclickable.
            if (!view.isClickable()) {
                return;
            }
            // In alarm, a tap disarms directly: the only area of a single-area panel, or every
            // area (-1) of a multi-area panel. doDisarm still checks for a stored PIN. Other
            // states go through circleButtonClicked.
            if (mState == STATE_ALARM) {
                CloudPanelInfo panel = PanelManager.getInstance().getActivePanel();
                if (panel != null) {
                    if (panel.getAreas().size() == 1) {
                        doDisarm(((AreaMode) panel.getAreas().get(0)).getAreaNo());
                    } else {
                        doDisarm(-1);
                    }
                }
            } else {
                circleButtonClicked();
            }
        }
    };

    private View.OnClickListener mGripperImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap clears any long press still in progress and opens the slider for both areas.
            mIsGripperImagePressed = false;
            mEditArea = -1;
            showSliderPageForMultiArea(mEditArea);
        }
    };

    private View.OnLongClickListener mGripperImageLongClickListener = new View.OnLongClickListener(){
        @Override
        public boolean onLongClick(View view) {
            if (!mIsGripperImagePressed) {
                mIsGripperImagePressed = true;
                mGripperImageLongClickTimer = new Timer("SecurityGripperImageLongClickTimer");
                // The gripper waits only 100 ms, against 500 ms for the circles, and then edits
                // both areas (-1).
                mGripperImageLongClickTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Util.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mIsGripperImagePressed = false;
                                mEditArea = -1;
                                showSliderPageForMultiArea(mEditArea);
                            }
                        });
                    }
                }, 100);
            }
            return true;
        }
    };

    /**
     * A long press on the area-1 ring stores area 1 as the edit target and opens the slider for
     * that area alone after 500 ms.
     */
    private View.OnLongClickListener mArea1CircleImageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!mIsArea1CircleImagePressed) {
                mIsArea1CircleImagePressed = true;
                mArea1CircleImageLongClickTimer = new Timer("SecurityArea1CircleImageLongClickTimer");
                mArea1CircleImageLongClickTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Util.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mIsArea1CircleImagePressed = false;
                                mEditArea = 1;
                                showSliderPageForMultiArea(mEditArea);
                            }
                        });
                    }
                }, 500);
            }

            return true;
        }
    };

    /**
     * Same as the area-1 long press, for area 2.
     */
    private View.OnLongClickListener mArea2CircleImageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!mIsArea2CircleImagePressed) {
                mIsArea2CircleImagePressed = true;
                mArea2CircleImageLongClickTimer = new Timer("SecurityArea1CircleImageLongClickTimer");
                mArea2CircleImageLongClickTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Util.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mIsArea2CircleImagePressed = false;
                                mEditArea = 2;
                                showSliderPageForMultiArea(mEditArea);
                            }
                        });
                    }
                }, 500);
            }

            return true;
        }
    };


    /**
     * Press-and-hold handler for the panic button. ACTION_DOWN starts a 3000 ms timer that calls
     * doAlarm; lifting, cancelling or dragging off the button first cancels it. Paging in the host
     * is turned off while the finger is down so a swipe cannot change page during the hold.
     */
    private View.OnTouchListener mLowerButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each ACTION_DOWN creates a new Timer, so the field holds the timer of the current
            // press.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((MainActivity) getActivity()).setPaging(false);
                // The pressed look is set by hand, because this listener consumes every event and
                // the view's own press handling never runs.
                mLargeButton.setPressed(true);
                mIsLowerButtonPressed = true;

                mLowerButtonLongClickTimer = new Timer("SecurityLowerButtonLongClickTimer");
                mLowerButtonLongClickTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cleared on the timer thread before posting, so an ACTION_UP that comes
                        // after the 3 s sees no pending hold.
                        mIsLowerButtonPressed = false;
                        Util.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           mLargeButton.setPressed(false);
                                           doAlarm();
                                       }
                                   });


                    }
                }, 3000);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                ((MainActivity) getActivity()).setPaging(true);
                // After the timer has fired the flag is false and there is nothing to cancel.
                if (mIsLowerButtonPressed) {
                    mLargeButton.setPressed(false);
                    mLowerButtonLongClickTimer.cancel();
                    mLowerButtonLongClickTimer = null;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Touch coordinates are relative to the button, so adding its left and top gives
                // parent coordinates to test against its bounds. For example with left 100, a
                // touch at x -5 maps to 95 and counts as outside.
                int x = v.getLeft() + (int) event.getX();
                int y = v.getTop() + (int) event.getY();
                Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                if (!rect.contains(x, y)) {
                    if (mLowerButtonLongClickTimer != null) {
                        mLowerButtonLongClickTimer.cancel();
                        mLowerButtonLongClickTimer = null;
                        mLargeButton.setPressed(false);
                        mIsLowerButtonPressed = false;
                    }
                }
            }
            // Consuming every event keeps click and long-click listeners on this view from firing.
            return true;
        }
    };

    /**
     * Receives results from authenticate, showPinCodeDialog and useBackup. Only result 1 goes on
     * to the stored action.
     */
    Authenticator.AuthListener mAuthListener = new Authenticator.AuthListener() {
        @Override
        public void onComplete(int result, int tag, final Object... objs) {
            switch (tag){
                // Tag 1 replays the stored action at once.
                case 1:
                    if (result == 1) requestAfterAuthenticationSuccess(objs);
                    break;
                // Tags 2 and 3 replay it after 500 ms on the main looper.
                case 2:
                case 3:
                    if (result == 1){
                        // wait 500ms before issuing the request
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestAfterAuthenticationSuccess(objs);
                            }
                        }, 500);
                    }
                    break;
                default:break;
            }
        }
    };
    /**
     * Runs the action stored in mSelectedStated for the area in mEditArea, then resets the action
     * to -1 so the same authentication is not acted on twice.
     */
    private void requestAfterAuthenticationSuccess(Object... objs){
        // A first extra of 6 matches the sleep-arm flag given to isAvailablePinCode and
        // showInputPinCode, and forces a sleep arm whatever action is stored.
        if(objs.length>0 && (Integer) objs[0] == 6) {
            doSleepArm(mEditArea);
            mSelectedStated = -1;
            return;
        }

        // Values match mSelectedStated: 0 disarm, 1 full arm, 2 sleep arm, 3 panic alarm; -1 or an
        // unknown value does nothing.
        switch (mSelectedStated){
            case -1://nothing to do
                break;
            case 0://disarm
                doDisarm(mEditArea);
                break;
            case 1://fullArm
                doFullArm(mEditArea);
                break;
            case 2://sleepArm
                doSleepArm(mEditArea);
                break;
            case 3://alarm
                doAlarm();
                break;
        }
        mSelectedStated = -1;
    }
    /**
     * Sends a disarm for one area or for every area (-1). The order is: busy check, PIN-setup
     * check, stored-PIN check, stop the matching countdowns, then send the command through the
     * panel from getAvailablePanel.
     */
    private void doDisarm(final int area) {
        // A second command while one is in flight is dropped without feedback.
        if (mIsRestApiBusy) return;

        // The setup screen has been opened, and the target is kept for when the user comes back.
        if (!isAlreadySetupPinCode()) {
            mEditArea = area;
            mSelectedStated = 0;
            return;
        }

        // Flag 1 opens the PIN entry for disarm, and mAuthListener replays this disarm from the
        // stored action and area.
        if (!isAvailablePinCode(1)) {
            mEditArea = area;
            mSelectedStated = 0;
            return ;
        }

        // Countdowns for the target area stop before the request, so a running exit delay cannot
        // finish and redraw armed while disarming.
        stopAllTimerBeforeChangePanelStatus(area);
        String pin = PinUtil.readPin();
        mIsRestApiBusy = true;
        ProgressFragment.showProgress(getActivity(), getString(R.string.disarming));

        // The panel object is kept in a variable so the failure branch can log whether it was
        // reached over the LAN.
        Panel panel = PanelManager.getInstance().getAvailablePanel();
        panel.disarm(area, pin, new RestResult(SetArmModeResponse.class) {
            @Override
            public void postResult(Object response, Throwable throwable) {

                // The screen may be gone by the time the result arrives, and drawing needs an
                // attached fragment.
                if (!isAdded()) {
                    return;
                }

                // In alarm, the arm-mode push that follows is left to end the alarm screen; it
                // also clears the busy flag and progress dialog that this early return leaves set.
                if (mState == STATE_ALARM) {
                    return;
                }

                String message = "";
                if (response != null) {
                    SetArmModeResponse disarmModeResponse = (SetArmModeResponse) response;
                    if (disarmModeResponse.isSuccess()) {

                        // A successful response can still hold failed areas. Successful areas are
                        // drawn first, then failed ones go to the error dialogs with target mode
                        // 0.
                        SetArmModeResponse errorResp = getErrorResponse(disarmModeResponse);
                        SetArmModeResponse successResp = getSuccessResponse(disarmModeResponse);
                        if (successResp != null && successResp.getAreas().size() > 0) {
                            updateUIWithResponse(disarmModeResponse, area);
                        }

                        // handleSetArmModeError splits the failed areas again from the full
                        // response.
                        if (errorResp != null && errorResp.getAreas().size() > 0) {
                            handleSetArmModeError(disarmModeResponse, 0, area);
                        }
                    } else {
                        EasLogger.e(TAG, "doDisarm command failure. " + disarmModeResponse.toString());
                        showNormalError(disarmModeResponse);
                    }
                } else {
                    Util.logException(TAG, throwable,
                            "doDisarm command failed for unknown reason."
                                    + " lan = " + panel.isInLan()
                                    + ", lan valid = " + PanelManager.getInstance().getLanPanelInfo().isValid()
                                    + ", wifi = " + Util.isWifiEnabled());
                    // A timeout is recognised only from the exact message "timeout", compared in
                    // lower case.
                    if (throwable != null && throwable.getMessage() != null
                            && throwable.getMessage().toLowerCase().equals("timeout")) {
                        message = "Your system could not be armed at this time. Please try again.";
                    }

                    // When the LAN panel is not usable, the screen shows no internet or no cloud
                    // depending on internet reachability.
                    if (!PanelManager.getInstance().getLanPanelInfo().isValid()) {
                        EasLogger.w(TAG, "doDisarm(area) failed, calling updateUiByNetworkState()");
                        updateUiByNetworkState();
                    }
                }

                // Reached on every path past the alarm check, so the progress dialog and busy flag
                // never stay set after a non-alarm disarm result.
                ProgressFragment.dismissProgress();
                if (message.length()>0) ToastUtil.showToast(message);
                mIsRestApiBusy = false;
            }
        });
    }

    /**
     * Sends a full arm for one area or for every area (-1), with the same checks as doDisarm. Flag
     * 5 is used for the PIN entry, and a 1.5 s tap lockout applies to the circles.
     */
    private void doFullArm(final int area) {
        if (mIsRestApiBusy) return;

        if (!isAlreadySetupPinCode()) {
            mEditArea = area;
            mSelectedStated = 1;
            return ;
        }

        // Flag 5 opens the PIN entry for full arm; the stored action 1 replays the arm after
        // entry.
        if (!isAvailablePinCode(5)) {
            mEditArea = area;
            mSelectedStated = 1;
            return ;
        }

        // don't allow the user to invoke a new arm/disarm command within 1.5s
        mOuterCircle.setClickable(false);
        mArea1OuterCircle.setClickable(false);
        mArea2OuterCircle.setClickable(false);
        // Re-enables the circles after 1.5 s even when no response has arrived by then. An
        // arm-mode push re-enables them sooner.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EasLogger.i(TAG, "TN_CHECK: setClickable after 1,5s");
                mOuterCircle.setClickable(true);
                mArea1OuterCircle.setClickable(true);
                mArea2OuterCircle.setClickable(true);
            }
        }, 1500);

        // Any running countdown for this area is cancelled so the response can start a fresh one
        // with the panel's exit delay.
        stopAllTimerBeforeChangePanelStatus(area);

        String pin = PinUtil.readPin();
        mIsRestApiBusy = true;
        ProgressFragment.showProgress(getActivity(), getString(R.string.arming));

        Panel panel = PanelManager.getInstance().getAvailablePanel();
        panel.arm(area, pin, new RestResult(SetArmModeResponse.class) {
            @Override
            public void postResult(Object response, Throwable throwable) {

                if (!isAdded()) {
                    return;
                }

                // The progress dialog closes before results are handled, so error dialogs appear
                // over the plain screen.
                ProgressFragment.dismissProgress();
                if (response != null) {
                    SetArmModeResponse fullArmResponse = (SetArmModeResponse) response;
                    if (fullArmResponse.isSuccess()) {

                        // Same split as doDisarm: successful areas are drawn and failed areas go
                        // to the error flow with target mode 1.
                        SetArmModeResponse errorResp = getErrorResponse(fullArmResponse);
                        SetArmModeResponse successResp = getSuccessResponse(fullArmResponse);
                        if (successResp != null && successResp.getAreas().size() > 0) {
                            updateUIWithResponse(fullArmResponse, area);
                        }

                        if (errorResp != null && errorResp.getAreas().size() > 0) {
                            handleSetArmModeError(fullArmResponse, 1, area);
                        }
                    }
                    else {
                        EasLogger.e(TAG, "doDisarm command failure. " + fullArmResponse.toString());
                        showNormalError(fullArmResponse);
                    }
                }
                else {
                    Util.logException(TAG, throwable,
                            "arm command failed for unknown reason."
                                    + "" +
                                    " lan = " + panel.isInLan());
                    // A missing response always shows the generic network error. The UI switches
                    // to a network state only when the LAN panel is also unusable.
                    ToastUtil.showToast(getString(R.string.network_error));

                    if (!PanelManager.getInstance().getLanPanelInfo().isValid()) {
                        EasLogger.w(TAG, "doFullArm(area) fails, due to network issue. calling updateUiByNetworkState()");
                        updateUiByNetworkState();
                    }
                }
                // Cleared on every path after isAdded, including the error branches.
                mIsRestApiBusy = false;
            }
        });
    }

    /**
     * Sends a panic alarm through the cloud panel, never through the LAN one. A single-area panel
     * targets its one area; other panels target every area (-1).
     */
    private void doAlarm() {
        if (mIsRestApiBusy) return;

        int alarmAreaNo;
        // Reads the active panel without a null check, so a panel must be selected before the
        // button can trigger this.
        CloudPanelInfo panel = PanelManager.getInstance().getActivePanel();
        if (panel.getAreas().size() == 1) {
            alarmAreaNo = ((AreaMode)panel.getAreas().get(0)).getAreaNo();
        } else {
            alarmAreaNo = -1;
        }

        if (!isAlreadySetupPinCode()) {
            mEditArea = alarmAreaNo;
            mSelectedStated = 3;
            return ;
        }

        if (!isAvailablePinCode(5)) {
            mEditArea = alarmAreaNo;
            mSelectedStated = 3;
            return ;
        }

        // Unlike the arm commands, the alarm call sends no PIN, but the stored-PIN checks above
        // still apply.
        mIsRestApiBusy = true;
        stopAllTimerBeforeChangePanelStatus(alarmAreaNo);
        ProgressFragment.showProgress(getActivity(), getString(R.string.alarming));

        // Uses the cloud panel, so the request does not go over the LAN even when the LAN panel is
        // valid.
        Panel cloudPanel = PanelManager.getInstance().getCloudPanel();
        cloudPanel.alarm(alarmAreaNo, new RestResult(CommonResponse.class) {
            @Override
            public void postResult(Object response, Throwable throwable) {
                if (!isAdded()) {
                    return;
                }

                if (response != null) {
                    CommonResponse commonResponse = (CommonResponse) response;
                    if (commonResponse.isSuccess()) {
                        // If the screen is not yet in alarm, the progress dialog stays open until
                        // an alarm-status or arm-mode event confirms the alarm and dismisses it.
                        if (mState == STATE_ALARM) {
                            ProgressFragment.dismissProgress();
                        }
                        else {
                            EasLogger.i(TAG, "=============================================");
                            EasLogger.i(TAG, "Consider EA-3950");
                        }
                        // do nothing, wait for other control inform alarm state
                    }
                    else {
                        EasLogger.e(TAG, "alarm command failure. " + commonResponse.toString());
                        showNormalError(commonResponse);
                        ProgressFragment.dismissProgress();
                    }

                }
                else {
                    Util.logException(TAG, throwable,
                            "arm command failed for unknown reason."
                                    + "" +
                                    " lan = " + cloudPanel.isInLan());
                    ToastUtil.showToast(getString(R.string.network_error));
                    // With the LAN still usable, a server-offline fault banner is shown instead of
                    // leaving the status screen.
                    if (PanelManager.getInstance().getLanPanelInfo().isValid()) {
                        showServerOfflineError();
                    } else {
                        EasLogger.w(TAG, "doAlarm() fails due to unknown reason. calling updateUiByNetworkState()");
                        updateUiByNetworkState();
                    }

                    ProgressFragment.dismissProgress();
                }
                mIsRestApiBusy = false;

            }
        });
    }

    /**
     * Sends a sleep arm for one area or for every area (-1), with the same checks and result
     * handling as doFullArm but using flag 6 for PIN entry.
     */
    private void doSleepArm(final int area) {
        if (mIsRestApiBusy) return;

        if (!isAlreadySetupPinCode()) {
            mEditArea = area;
            mSelectedStated = 2;
            return ;
        }

        // Flag 6 opens the PIN entry for sleep arm. A first extra of 6 in the auth result also
        // makes requestAfterAuthenticationSuccess sleep-arm.
        if (!isAvailablePinCode(6)) {
            mEditArea = area;
            mSelectedStated = 2;
            return ;
        }

        stopAllTimerBeforeChangePanelStatus(area);

        String pin = PinUtil.readPin();
        mIsRestApiBusy = true;
        ProgressFragment.showProgress(getActivity(), getString(R.string.sleep_arming));
        Panel panel = PanelManager.getInstance().getAvailablePanel();
        // Successful areas are drawn and failed ones go to the error flow with target mode 2.
        panel.sleepArm(area, pin, new RestResult(SetArmModeResponse.class) {
            @Override
            public void postResult(Object response, Throwable throwable) {
                if (!isAdded()) {
                    return;
                }

                if (response != null) {
                    SetArmModeResponse sleepArmResponse = (SetArmModeResponse) response;
                    if (sleepArmResponse.isSuccess()) {
                        SetArmModeResponse errorResp = getErrorResponse(sleepArmResponse);
                        SetArmModeResponse successResp = getSuccessResponse(sleepArmResponse);

                        if (successResp != null && successResp.getAreas().size() > 0) {
                            updateUIWithResponse(sleepArmResponse, area);
                        }

                        if (errorResp != null && errorResp.getAreas().size() > 0) {
                            handleSetArmModeError(sleepArmResponse, 2, area);
                        }
                    } else {
                        EasLogger.e(TAG, "cloud sleep_arm command failure. " + sleepArmResponse.toString());
                        showNormalError(sleepArmResponse);
                    }
                }
                else {
                    Util.logException(TAG, throwable,
                            "arm command failed for unknown reason."
                                    + "" +
                                    " lan = " + panel.isInLan());
                    ToastUtil.showToast(getString(R.string.network_error));
                    if (!PanelManager.getInstance().getLanPanelInfo().isValid()) {
                        EasLogger.w(TAG, "doSleepArm(area) fails. calling updateUiByNetworkState()");
                        updateUiByNetworkState();
                    }
                }

                // Runs after both success and failure, so the progress dialog and busy flag are
                // cleared once per result.
                ProgressFragment.dismissProgress();
                mIsRestApiBusy = false;
            }
        });
    }

    /**
     * Returns true when the active panel reports hasPIN "1". Otherwise it opens
     * NewSystemNotifyActivity with the panel name and returns false, so callers only need to stop.
     * It dereferences the active panel without a null check.
     */
    private boolean isAlreadySetupPinCode() {
        CloudPanelInfo panel = PanelManager.getInstance().getActivePanel();
        if (panel.getHasPIN().equals("1")) {
            return true;
        } else {
            Intent intent = new Intent(getActivity(), NewSystemNotifyActivity.class);
            intent.putExtra(EXTRA_SYSTEM, panel.getPanelName());
            startActivity(intent);
            return false;
        }
    }

    /**
     * Returns false when no PIN is stored on the device, after asking the Authenticator to show
     * PIN entry with the given flag; mAuthListener then replays the stored action.
     */
    private boolean isAvailablePinCode(int flag) {
        if (PinUtil.readPin().length() == 0) {
            Authenticator.getInstance(getActivity()).showPinCodeDialog(flag, mAuthListener);
            return false;
        }

        return true;
    }

    /**
     * Draws a GetArmModeResponse, which command results also pass through as SetArmModeResponse.
     * Exit delays are handled first; the settled state is drawn only when no delay applies.
     */
    private void updateUIWithResponse(GetArmModeResponse response, int editArea) {
        // An editArea of 0 keeps the current target, which is what status pushes and refreshes
        // pass.
        if (editArea != 0) mEditArea = editArea;

        // May start countdowns and draw arming states, which the settled-state switch below must
        // not override.
        handleExitDelayUI(response);

        if (response.getAreas().size() == 1) {
            CloudPanelInfo panel = PanelManager.getInstance().getActivePanel();
            if (panel != null) {
                if (panel.getAreas().size() == 1) {
                    AreaMode areaMode = (AreaMode) response.getAreas().get(0);
                        if (areaMode.isSuccess()) {
                            int mode = areaMode.isSuccess() ? areaMode.getMode() : -1;
                            // The exit delays come as text and are parsed with Integer.parseInt,
                            // which throws on non-numeric values.
                            int area1FullArmExitDelay = Integer.parseInt(response.getArea1FullArmExitDelay());
                            int area1SleepArmExitDelay = Integer.parseInt(response.getArea1SleepArmExitDelay());

                            // For example mode 1 with a full-arm delay of "30" leaves the ARMING
                            // state and its 30 s countdown in place, while a delay of "0" goes on
                            // to the switch and draws ARMED.
                            boolean isNeedHandleExitDelayUI = (mode == 1 && area1FullArmExitDelay > 0) || (mode == 2 && area1SleepArmExitDelay > 0);
                            // The settled state comes from getArea1Mode, while the delay check
                            // above uses the area entry's own mode.
                            if (!isNeedHandleExitDelayUI) {
                                switch (response.getArea1Mode()) {
                                    case 0: // disarm
                                        updateUISingleArea(STATE_DISARMED);
                                        break;
                                    case 1: // fullArm
                                        updateUISingleArea(STATE_ARMED);
                                        break;
                                    case 2: // sleepArm
                                        updateUISingleArea(STATE_SLEEP_ARMED);
                                        break;
                                    case 3: // alarm
                                        updateUISingleArea(STATE_ALARM);
                                        break;
                                    case 4: // offline
                                        updateUISingleArea(STATE_OFFLINE);
                                        break;
                                }
                            }
                        }
                } else if (panel.getAreas().size() == 2) {
                    // A one-area response for a two-area panel updates only that area and keeps
                    // the other area's stored mode. Nothing is drawn when the response carries an
                    // empty area name.
                    AreaMode areaMode = (AreaMode) response.getAreas().get(0);
                    if (areaMode.getAreaNo() == 1) {
                        if (areaMode.getAreaName() != null && !areaMode.getAreaName().equals("")) {
                            mArea1NameTextView.setText(areaMode.getAreaName());
                            // A failed area keeps its previous mode instead of taking the failed
                            // entry's mode.
                            int area1Mode = areaMode.isSuccess() ? areaMode.getMode() : mArea1State;
                            int area2Mode = mArea2State;
                            updateUIMultiArea(area1Mode, area2Mode);
                        }
                    }
                    else if (areaMode.getAreaNo() == 2) {
                        if (areaMode.getAreaName() != null && !areaMode.getAreaName().equals("")) {
                            mArea2NameTextView.setText(areaMode.getAreaName());
                            int area1Mode = mArea1State;
                            int area2Mode = areaMode.isSuccess() ? areaMode.getMode() : mArea2State;
                            updateUIMultiArea(area1Mode, area2Mode);
                        }
                    }
                }
            }
        } else if (response.getAreas().size() == 2) {
                // For two-area responses, names are replaced only by non-empty values, and failed
                // areas keep their previous mode.
                AreaMode area1 = (AreaMode) response.getAreas().get(0);
                AreaMode area2 = (AreaMode) response.getAreas().get(1);

                if (area1.getAreaName() != null && !area1.getAreaName().equals("")) {
                    mArea1NameTextView.setText(area1.getAreaName());
                }

                if (area2.getAreaName() != null && !area2.getAreaName().equals("")) {
                    mArea2NameTextView.setText(area2.getAreaName());
                }

                int area1Mode = area1.isSuccess() ? area1.getMode() : mArea1State;
                int area2Mode = area2.isSuccess() ? area2.getMode() : mArea2State;

                // handleExitDelayUIMultiArea has already drawn both areas. Drawing again keeps
                // icons dimmed only for areas whose countdown field is still set.
                updateUIMultiArea(area1Mode, area2Mode);
        }
    }

    /**
     * Starts the single-area exit delay when the area is successful and its mode has a positive
     * matching delay; in all other cases it changes nothing.
     */
    private void handleExitDelayUISingleArea(GetArmModeResponse response) {
        AreaMode areaMode = (AreaMode) response.getAreas().get(0);
        if (!areaMode.isSuccess()) return;

        int mode = areaMode.isSuccess() ? areaMode.getMode() : -1;
        int area1FullArmExitDelay = Integer.parseInt(response.getArea1FullArmExitDelay());
        int area1SleepArmExitDelay = Integer.parseInt(response.getArea1SleepArmExitDelay());

        // Delays are in seconds and multiplied to milliseconds, so 45 becomes 45000 ms. The
        // minutes label shows only for delays over 60 s.
        if (mode == 1 && area1FullArmExitDelay > 0) {
            updateUISingleArea(STATE_ARMING);
            mTimeTextView.setText(Util.formatTime(area1FullArmExitDelay * 1000));
            mMinTextView.setVisibility(area1FullArmExitDelay > 60 ? View.VISIBLE : View.GONE);
            // If a countdown is already running, startExitDelay returns and leaves it going.
            startExitDelay(STATE_ARMING, area1FullArmExitDelay * 1000);
        }
        if (mode == 2 && area1SleepArmExitDelay > 0) {
            updateUISingleArea(STATE_SLEEP_ARMING);
            mTimeTextView.setText(Util.formatTime(area1SleepArmExitDelay * 1000));
            mMinTextView.setVisibility(area1SleepArmExitDelay > 60 ? View.VISIBLE : View.GONE);
            startExitDelay(STATE_SLEEP_ARMING, area1SleepArmExitDelay * 1000);
        }
    }

    /**
     * Drives the area-1 arming row from the mode and its delays. A mode with a positive delay
     * starts or keeps a countdown; armed with no delay keeps the row only while a countdown is
     * still running; any other mode stops the countdown and hides the row.
     */
    private void handleExitDelayUIInArea1(int area1Mode, int area1FullArmExitDelay, int area1SleepArmExitDelay) {
        if (area1Mode == 1 && area1FullArmExitDelay > 0) {
            mArmingArea1View.setVisibility(View.VISIBLE);
            mStatusTextViewArmingArea1.setTextColor(getResources().getColor(R.color.textColorSecurityArmed));
            mArea1CenterImageView.setAlpha(0.11f);
            startExitDelayArea1(STATE_ARMING, area1FullArmExitDelay * 1000);
        } else if (area1Mode == 2 && area1SleepArmExitDelay > 0) {
            mArmingArea1View.setVisibility(View.VISIBLE);
            mStatusTextViewArmingArea1.setTextColor(getResources().getColor(R.color.textColorSecuritySleepArm));
            mArea1CenterImageView.setAlpha(0.11f);
            startExitDelayArea1(STATE_SLEEP_ARMING, area1SleepArmExitDelay * 1000);
        } else if (area1Mode == 1 || area1Mode == 2) {
            // A zero delay in a later push does not cut short a countdown that is already running.
            mArmingArea1View.setVisibility(mCountDownTimerArea1 == null ? View.INVISIBLE : View.VISIBLE);
        } else {
            // Disarm or any other mode ends the area's exit delay at once.
            stopCountDownTimerArea1();
            mArmingArea1View.setVisibility(View.INVISIBLE);
        }
    }

    private void handleExitDelayUIInArea2(int area2Mode, int area2FullArmExitDelay, int area2SleepArmExitDelay) {
        if (area2Mode == 1 && area2FullArmExitDelay > 0) {
            mArmingArea2View.setVisibility(View.VISIBLE);
            mStatusTextViewArmingArea2.setTextColor(getResources().getColor(R.color.textColorSecurityArmed));
            mArea2CenterImageView.setAlpha(0.11f);
            startExitDelayArea2(STATE_ARMING, area2FullArmExitDelay * 1000);
        } else if (area2Mode == 2 && area2SleepArmExitDelay > 0) {
            mArmingArea2View.setVisibility(View.VISIBLE);
            mStatusTextViewArmingArea2.setTextColor(getResources().getColor(R.color.textColorSecuritySleepArm));
            mArea2CenterImageView.setAlpha(0.11f);
            startExitDelayArea2(STATE_SLEEP_ARMING, area2SleepArmExitDelay * 1000);
        } else if (area2Mode == 1 || area2Mode == 2) {
            mArmingArea2View.setVisibility(mCountDownTimerArea2 == null ? View.INVISIBLE : View.VISIBLE);
        } else {
            stopCountDownTimerArea2();
            mArmingArea2View.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws both areas, then sets up each area's arming row, then shows the shared delay container
     * if either area has an arming mode with a positive delay.
     */
    private void handleExitDelayUIMultiArea(GetArmModeResponse response) {
        int area1FullArmExitDelay = Integer.parseInt(response.getArea1FullArmExitDelay());
        int area1SleepArmExitDelay = Integer.parseInt(response.getArea1SleepArmExitDelay());
        int area2FullArmExitDelay = Integer.parseInt(response.getArea2FullArmExitDelay());
        int area2SleepArmExitDelay = Integer.parseInt(response.getArea2SleepArmExitDelay());

        AreaMode area1 = response.getAreas().get(0);
        AreaMode area2 = response.getAreas().get(1);
        int area1Mode = area1.isSuccess() ? area1.getMode() : mArea1State;
        int area2Mode = area2.isSuccess() ? area2.getMode() : mArea2State;

        // The area modes are stored before the countdown handlers run, so the startExitDelayArea
        // guards compare against the incoming modes.
        updateUIMultiArea(area1Mode, area2Mode);

        handleExitDelayUIInArea1(area1Mode, area1FullArmExitDelay, area1SleepArmExitDelay);

        handleExitDelayUIInArea2(area2Mode, area2FullArmExitDelay, area2SleepArmExitDelay);

        // For example area modes (1, 0) with an area-1 full-arm delay of 20 show the container;
        // with delays of 0 it is hidden.
        if ((area1Mode == 1 && area1FullArmExitDelay > 0) || (area2Mode == 1 && area2FullArmExitDelay > 0)
                || (area1Mode == 2 && area1SleepArmExitDelay > 0) || (area2Mode == 2 && area2SleepArmExitDelay > 0)) {
            mMultiAreaDelayView.setVisibility(View.VISIBLE);
        } else {
            mMultiAreaDelayView.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the area count of the active panel, not of the response; nothing happens
     * without an active panel.
     */
    private void handleExitDelayUI(GetArmModeResponse response) {
        CloudPanelInfo panel = PanelManager.getInstance().getActivePanel();
        if (panel == null) return;

        // The multi-area delay container belongs to the two-area layout, so it is hidden first for
        // a single-area panel.
        if (panel.getAreas().size() == 1) {
            mMultiAreaDelayView.setVisibility(View.GONE);
            handleExitDelayUISingleArea(response);
        } else if (panel.getAreas().size() == 2) {
            handleExitDelayUIMultiArea(response);
        }
    }

    private boolean isNeedHandleExitDelayUI(GetArmModeResponse response) {
        CloudPanelInfo panel = PanelManager.getInstance().getActivePanel();
        if (panel == null) return false;

        if (panel.getAreas().size() == 1) {
            int area1FullArmExitDelay = Integer.parseInt(response.getArea1FullArmExitDelay());
            int area1SleepArmExitDelay = Integer.parseInt(response.getArea1SleepArmExitDelay());

            AreaMode areaMode = (AreaMode) response.getAreas().get(0);
            if (!areaMode.isSuccess()) return false;

            int mode = areaMode.isSuccess() ? areaMode.getMode() : -1;
            if ((mode == 1 && area1FullArmExitDelay > 0) || (mode == 2 && area1SleepArmExitDelay > 0)) {
                return true;
            }
        } else if (panel.getAreas().size() == 2) {
            if (response.getAreas().size() != 2) return false;

            int area1FullArmExitDelay = Integer.parseInt(response.getArea1FullArmExitDelay());
            int area1SleepArmExitDelay = Integer.parseInt(response.getArea1SleepArmExitDelay());
            int area2FullArmExitDelay = Integer.parseInt(response.getArea2FullArmExitDelay());
            int area2SleepArmExitDelay = Integer.parseInt(response.getArea2SleepArmExitDelay());

            AreaMode area1 = response.getAreas().get(0);
            AreaMode area2 = response.getAreas().get(1);

            if (area1.isSuccess() && area2.isSuccess()) {
                int area1Mode = area1.isSuccess() ? area1.getMode() : mArea1State;
                int area2Mode = area2.isSuccess() ? area2.getMode() : mArea2State;
                if ((area1Mode == 1 && area1FullArmExitDelay > 0) || (area2Mode == 1 && area2FullArmExitDelay > 0)
                        || (area1Mode == 2 && area1SleepArmExitDelay > 0) || (area2Mode == 2 && area2SleepArmExitDelay > 0)) {
                    return true;
                }
            }
            else if (area1.isSuccess()) {
                int area1Mode = area1.isSuccess() ? area1.getMode() : mArea1State;
                if (area1Mode == 1 && area1FullArmExitDelay > 0 || area1Mode == 2 && area1SleepArmExitDelay > 0) {
                    return true;
                }
            }
            else if (area2.isSuccess()) {
                int area2Mode = area2.isSuccess() ? area2.getMode() : mArea2State;
                if (area2Mode == 1 && area2FullArmExitDelay > 0 || area2Mode == 2 && area2SleepArmExitDelay > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clearing the field matters: startExitDelay refuses to start while it is non-null.
     */
    private void stopCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }


    /**
     * Stops the countdowns that a new command for the given area would make stale: area 1 or 2
     * stops only that one, any other value stops both. Single-area panels stop the main countdown.
     */
    private void stopAllTimerBeforeChangePanelStatus(int area) {
        CloudPanelInfo panel = PanelManager.getInstance().getActivePanel();
        if (panel != null) {
            if (panel.getAreas().size() >= 2) {
                switch (area) {
                    // If disarm area1, stop its arming timer
                    case 1:
                        stopCountDownTimerArea1();
                        break;
                    case 2:
                        stopCountDownTimerArea2();
                        break;
                    // If disarm all, stop all of them
                    default:
                        stopCountDownTimerArea1();
                        stopCountDownTimerArea2();
                        break;
                }
            }
            else {
                stopCountDownTimer();
            }

        }
    }

    /**
     * Starts the single-area exit delay for the arming or sleep-arming state, with time in
     * milliseconds. It draws the arming state, counts down and then draws armed or sleep-armed.
     */
    private void startExitDelay(final int armingType, final int time) {
        EasLogger.i(TAG, "startExitDelay armingType = " + armingType + ", timeout = " + time + "ms");

        // Only the two arming states have a countdown; any other value is logged and ignored.
        if (armingType != STATE_ARMING && armingType != STATE_SLEEP_ARMING) {
            EasLogger.e(TAG, "startExitDelay IllegalArgument armingType = " + armingType);
            return;
        }

        // A running countdown is kept, so repeated pushes during the delay do not restart it.
        if (mCountDownTimer != null) {
            return;
        }

        // Delays are capped at 5940000 ms, which is 99 minutes: a 2-hour delay of 7200000 ms
        // counts down from 5940000.
        final int leastExitDeleay = 5940000; // 99 min
        int leastTime = time;
        if (time > leastExitDeleay) leastTime = leastExitDeleay;

        // Drawing the arming state here is what sets mState to ARMING or SLEEP_ARMING, which
        // onGetArmModeResponse checks to ignore pushes during the delay.
        updateUISingleArea(armingType);
        mTimeTextView.setText(Util.formatTime(leastTime));
        // Ticks every 100 ms on the thread that created the timer, here the main thread.
        mCountDownTimer = new CountDownTimer(leastTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                long diff = millisUntilFinished / 1000;
                EasLogger.i(TAG, "TN_countdown: " + diff);
                // The label is rewritten only when the remaining time is within 100 ms of a whole
                // second, about once a second. For example 29040 ms gives diff 29 and updates,
                // while 29950 ms gives diff 29 with a gap of 950 and is skipped.
                if (Math.abs(1000 * diff - millisUntilFinished) < 100) {
                    mTimeTextView.setText(Util.formatTime(millisUntilFinished));
                    mMinTextView.setVisibility(diff >= 60 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFinish() {
                // The armed state is drawn locally at the end; the next status push confirms it.
                if (armingType == STATE_ARMING) {
                    updateUISingleArea(STATE_ARMED);
                } else {
                    updateUISingleArea(STATE_SLEEP_ARMED);
                }
                stopCountDownTimer();
            }
        }.start();
    }

    private void stopCountDownTimerArea1() {
        if (mCountDownTimerArea1 != null) {
            mCountDownTimerArea1.cancel();
            mCountDownTimerArea1 = null;
        }
    }

    /**
     * Per-area version of startExitDelay for area 1. It draws the area-1 arming row, counts down
     * and then hides the row and restores the icon.
     */
    private void startExitDelayArea1(final int armingType, final int time) {
        EasLogger.i(TAG, "startExitDelayArea1 armingType = " + armingType + ", timeout = " + time + "ms");
        if (armingType != STATE_ARMING && armingType != STATE_SLEEP_ARMING) {
            EasLogger.e(TAG, "startExitDelayArea1 IllegalArgument armingType = " + armingType);
            return;
        }
        // A running countdown is kept only when the stored area mode already matches the arming
        // type. For example a full-arm push during a full-arm countdown keeps it, while a
        // sleep-arm push restarts it.
        if (mCountDownTimerArea1 != null) {
            if (mArea1State == 1 && armingType == STATE_ARMING) {
                return;
            }
            if (mArea1State == 2 && armingType == STATE_SLEEP_ARMING) {
                return;
            }
        }

        // Any other running countdown for this area is replaced.
        stopCountDownTimerArea1();
        final int leastExitDeleay = 5940000; // 99 min
        final int leastTime = time > leastExitDeleay ? leastExitDeleay : time;

        mTimeTextViewArmingArea1.setText(Util.formatTime(leastTime));
        mMinTextViewArmingArea1.setVisibility((leastTime / 1000) >= 60 ? View.VISIBLE : View.GONE);
        // Ticks every 100 ms and refreshes the label near each whole second, as in startExitDelay.
        mCountDownTimerArea1 = new CountDownTimer(leastTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                long diff = millisUntilFinished / 1000;
                EasLogger.i(TAG, "TN_countdown_1: " + diff);
                if (Math.abs(1000 * diff - millisUntilFinished) < 100) {
                    mTimeTextViewArmingArea1.setText(Util.formatTime(millisUntilFinished));
                    mMinTextViewArmingArea1.setVisibility((diff >= 60) ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFinish() {
                EasLogger.i(TAG, "1-onFinish mCountDownTimerArea1");
                mArmingArea1View.setVisibility(View.INVISIBLE);
                mArea1CenterImageView.setAlpha(1.0f);
                // The shared delay container is hidden only when area 2 is not counting down
                // either.
                if (mArmingArea2View.getVisibility() == View.INVISIBLE) {
                    mMultiAreaDelayView.setVisibility(View.GONE);
                }
                stopCountDownTimerArea1();
            }
        }.start();
    }

    private void stopCountDownTimerArea2() {
        if (mCountDownTimerArea2 != null) {
            mCountDownTimerArea2.cancel();
            mCountDownTimerArea2 = null;
        }
    }

    /**
     * Area-2 counterpart of startExitDelayArea1, with its own guard, label and arming row.
     */
    private void startExitDelayArea2(final int armingType, final int time) {
        EasLogger.i(TAG, "startExitDelayArea2 armingType = " + armingType + ", timeout = " + time + "ms");
        if (armingType != STATE_ARMING && armingType != STATE_SLEEP_ARMING) {
            EasLogger.e(TAG, "startExitDelayArea2 IllegalArgument armingType = " + armingType);
            return;
        }
        // Keeps a running countdown whose stored mode already matches the arming type, as for area
        // 1.
        if (mCountDownTimerArea2 != null) {
            if (mArea2State == 1 && armingType == STATE_ARMING) {
                return;
            }
            if (mArea2State == 2 && armingType == STATE_SLEEP_ARMING) {
                return;
            }
        }

        stopCountDownTimerArea2();
        final int leastExitDeleay = 5940000; // 99 min
        final int leastTime = time > leastExitDeleay ? leastExitDeleay : time;

        mTimeTextViewArmingArea2.setText(Util.formatTime(leastTime));
        mMinTextViewArmingArea2.setVisibility((leastTime/1000) > 60 ? View.VISIBLE : View.GONE);
        mCountDownTimerArea2 = new CountDownTimer(leastTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                long diff = millisUntilFinished / 1000;
                EasLogger.i(TAG, "TN_countdown_2: " + diff);
                if (Math.abs(1000 * diff - millisUntilFinished) < 100) {
                    mTimeTextViewArmingArea2.setText(Util.formatTime(millisUntilFinished));
                    mMinTextViewArmingArea2.setVisibility(diff >= 60 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFinish() {
                EasLogger.i(TAG, "2-onFinish mCountDownTimerArea2");
                mArmingArea2View.setVisibility(View.INVISIBLE);
                mArea2CenterImageView.setAlpha(1.0f);
                if (mArmingArea1View.getVisibility() == View.INVISIBLE) {
                    mMultiAreaDelayView.setVisibility(View.GONE);
                }
                stopCountDownTimerArea2();
            }
        }.start();
    }

    /**
     * First step of a status load: asks the cloud for alarm status. An alarm in any area draws the
     * alarm state and ends the load; otherwise it continues with initArmModeStatus.
     */
    private void initSystemStatus() {
        // Alarm status always comes from the cloud panel; the arm mode comes later from
        // getAvailablePanel.
        Panel cloudPanel = PanelManager.getInstance().getCloudPanel();
        cloudPanel.getAlarmStatus(new RestResult(GetAlarmStatus.class) {

            @Override
            public void postResult(Object response, Throwable throwable) {
                // When the result arrives while the fragment is not attached, the request is sent
                // again instead of being dropped.
                if (!isAdded()) {
                    initSystemStatus();
                    return;
                }

                // An unsuccessful response is not treated as a failure; it falls through to the
                // arm-mode request.
                if (response != null) {
                    GetAlarmStatus alarmStatusResponse = (GetAlarmStatus) response;
                    if (alarmStatusResponse.isSuccess()) {
                        // The command service starts on every successful status, alarm or not, so
                        // the push that ends an alarm can arrive. An unsuccessful response skips
                        // it but still reads the arm mode.
                        CommandService.getInstance().start();

                        // Only responses with one or two areas are checked for alarm; other counts
                        // go straight on to the arm-mode request.
                        if (alarmStatusResponse.getAreas().size() == 2) {
                            if (PanelInCloud.isAlarm(alarmStatusResponse.getArea1AlarmStatus()) ||
                                    PanelInCloud.isAlarm(alarmStatusResponse.getArea2AlarmStatus())) {
                                updateUISingleArea(STATE_ALARM);
                                ProgressFragment.dismissProgress();
                                return;
                            }
                        }
                        else if  (alarmStatusResponse.getAreas().size() == 1) {
                            if (PanelInCloud.isAlarm(alarmStatusResponse.getAreas().get(0).getAlarmStatus())) {
                                updateUISingleArea(STATE_ALARM);
                                ProgressFragment.dismissProgress();
                                return;
                            }
                        }

                    }
                } else {
                    // A missing response stops the load unless the LAN panel is valid, in which
                    // case the arm mode can still be read over the LAN.
                    ToastUtil.showToast(getString(R.string.network_error));
                    ProgressFragment.dismissProgress();

                    // if LAN accessible, still perform getArmMode, else do not.
                    if (!PanelManager.getInstance().getLanPanelInfo().isValid()) {
                        EasLogger.w(TAG, "initSystemStatus fails. calling updateUiByNetworkState()");
                        updateUiByNetworkState();
                        return;
                    }
                }

                // Reached for any non-alarm response, or after a network failure while the LAN
                // panel is usable.
                initArmModeStatus();
            }
        });
    }

    /**
     * Shows a local fault banner with a server-offline line while the panel is still reachable
     * over the LAN. It is skipped in the offline, no-cloud and no-internet states, which already
     * say the panel is unreachable.
     */
    private void showServerOfflineError() {
        if (mState == STATE_OFFLINE ||
                mState == STATE_NO_CLOUD ||
                mState == STATE_NO_INTERNET) {
            return;
        }

        // Any rotation of a previous fault list stops, because mFaultInfo is about to be replaced.
        stopFaultBanner();

        // The fresh response object replaces any faults received earlier, so the banner shows only
        // the server-offline entry.
        mFaultInfo = new GetFaultInfoResponse();

        List<FaultInfoItem> faultList = mFaultInfo.getSubHeaderList();
        if (faultList == null) {
            faultList = new ArrayList<>();
        }

        // The entry text is the fixed SERVER_OFFLINE_SUBHEADER and is not translated.
        FaultInfoItem faultItem = new FaultInfoItem();
        faultItem.setText(SERVER_OFFLINE_SUBHEADER);
        faultList.add(faultItem);

        mFaultInfo.setSubHeaderList(faultList);

        String headerString = mFaultInfo.getHeader();
        if (headerString == null) {
            headerString = SYSTEM_FAULT_HEADER;
        }
        else {
            if (!headerString.contains(SYSTEM_FAULT_HEADER)) {
                headerString.concat(" & System Fault");
            }
        }

        mFaultInfo.setHeader(headerString);
        // startFaultBanner still does nothing when the screen is offline.
        startFaultBanner();
    }

    /**
     * Picks the state after a failed request: no internet when the device cannot reach the
     * internet, otherwise no cloud.
     */
    private void updateUiByNetworkState() {
        if (!Network.canAccessInternet(getContext())) {
            EasLogger.w(TAG, "UpdateUi STATE_NO_INTERNET due to canAccessInternet returns false");
            updateUISingleArea(STATE_NO_INTERNET);
        } else {
            EasLogger.w(TAG, "updateUiByNetworkState() STATE_NO_CLOUD");
            updateUISingleArea(STATE_NO_CLOUD);
        }
    }

    /**
     * Second step of a status load: reads the arm mode, draws it, requests fault info and starts
     * the command service.
     */
    private void initArmModeStatus() {
        // While a command is in flight its own result drives the UI, so the refresh is skipped.
        if (mIsRestApiBusy) return;

        // The arm mode is read through getAvailablePanel, so it can still succeed after the cloud
        // alarm-status call failed.
        Panel availablePanel = PanelManager.getInstance().getAvailablePanel();
        availablePanel.getArmMode(new RestResult(GetArmModeResponse.class) {

            @Override
            public void postResult(Object response, Throwable throwable) {
                // As in initSystemStatus, a result that arrives while detached makes the request
                // run again.
                if (!isAdded()) {
                    initArmModeStatus();
                    return;
                }

                if (response != null) {
                    GetArmModeResponse getArmModeResponse = (GetArmModeResponse) response;
                    if (getArmModeResponse.isSuccess()) {

                        // A successful response for an offline panel draws the offline state and
                        // still requests fault info.
                        if (getArmModeResponse.getOnline() == 1) {
                            updateUIWithResponse(getArmModeResponse, 0);
                        } else {
                            EasLogger.w(TAG, "initArmModeStatus() panel is offline");
                            updateUISingleArea(STATE_OFFLINE);
                        }

                        // Fault info is requested only after a successful arm-mode response.
                        getFaultInfo();
                    } else {
                        EasLogger.e(TAG, "initArmModeStatus failure. " + getArmModeResponse.toString());
                        // An unsuccessful response is shown as offline instead of as a network
                        // error.
                        updateUISingleArea(STATE_OFFLINE);
                    }

                    // The command service starts whenever a response arrived, successful or not.
                    CommandService.getInstance().start();
                } else {
                    Util.logException(TAG, throwable, "initArmModeStatus failure");
                    ToastUtil.showToast(getString(R.string.network_error));
                    // A missing response means the request itself failed, so the state follows the
                    // device's network reachability.
                    updateUiByNetworkState();
                }

                // Leaves the dialog of an in-flight command open, so its own callback can dismiss
                // it.
                if (!mIsRestApiBusy) ProgressFragment.dismissProgress();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectedResponse(Network.NetworkReceiver.NetworkDisconnected response) {
        // A lost network connection moves the screen straight to no internet.
        updateUISingleArea(STATE_NO_INTERNET);
    }

    /**
     * A regained network connection reloads status and the panel list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectedResponse(Network.NetworkReceiver.NetworkConnected response) {
        initSystemStatus();
        initPanelList();
    }

    /**
     * Server connection changes. A disconnect shows the fault banner when the LAN panel works and
     * a network state when it does not; a reconnect reloads everything, but only after a
     * disconnect was seen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerConnectionResponse(Util.ServerConnectionEvent event) {
        if (!event.isConnected) {
            mServerDisconnected = true;
            // The panel stays usable over the LAN, so the status view stays and only the banner is
            // added.
            if (PanelManager.getInstance().getLanPanelInfo().isValid()) {
                showServerOfflineError();
                EasLogger.i(TAG, "Server disconnected, but LAN access available");
            }
            else {
                EasLogger.i(TAG, "Server disconnected, and LAN access is not available, calling updateUiByNetworkState()");
                updateUiByNetworkState();
            }
        }
        else {
            // Connect events without a disconnect before them are ignored, so repeated reports do
            // not reload the screen.
            if (mServerDisconnected) {
                mServerDisconnected = false;
                initSystemStatus();
                initPanelList();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanAvailableResponse(LanFinderService.LanAvailableEvent event) {
        if (event.available) {
            mLanAvailable = true;

            // A panel found on the LAN can recover the no-cloud and no-internet states, so status
            // is reloaded only in those states.
            if (mState == STATE_NO_CLOUD || mState == STATE_NO_INTERNET) {
                EasLogger.i(TAG, "receive Lan panel available message");
                initSystemStatus();
            }

        } else {
            // Losing the LAN reloads status and the panel list once, on the change from available
            // to unavailable.
            if (mLanAvailable) {
                mLanAvailable = false;
                initSystemStatus();
                initPanelList();
                EasLogger.i(TAG, "update UI by Lan panel not available message");
            }


            EasLogger.i(TAG, "receive Lan panel not available message");
        }
    }

    /**
     * Keeps the bottom navigation disabled when the security page comes back while the cloud or
     * the internet is unreachable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(MainActivity.onSecurityHomeEvent response) {
        if (mState == STATE_NO_CLOUD || mState == STATE_NO_INTERNET) {
            ((MainActivity)getActivity()).enableNavButtons(false);
        }
    }

    /**
     * After the panel list changes, the active panel may differ, so the title, the new-panel
     * tooltip, the PIN controls and the status are all refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPanelListUpdated(GetPanelListEvent event) {
        EasLogger.e(TAG, "onPanelListUpdated handling GetPanelListEvent");
        updatePanelListTitle();
        // The new-panel tooltip appears only when the flag is set and more than one panel exists.
        showPanelListToolTip(EasCfg.getUserCfg().readBoolean("has_new_panel", false) && PanelManager.getInstance().hasMultiPanel());

        // Runs before initSystemStatus so the PIN-dependent controls match the new panel while its
        // status loads.
        updateHasPinUi();
        initSystemStatus();
    }

    /**
     * Re-applies the PIN-dependent controls without a full redraw. For single-area panels it
     * adjusts the panic button and hint; for other panels it only redraws an alarm that is already
     * showing.
     */
    private void updateHasPinUi() {
        CloudPanelInfo panelInPanelList = PanelManager.getInstance().getActivePanel();

        if (panelInPanelList != null) {
            // The panic button appears only in live states, never in the no-cloud, no-internet,
            // offline or retrieving placeholders.
            if (panelInPanelList.getAreas().size() == 1) {

                if (panelInPanelList.getHasPIN().equals("1")) {
                    if (mState != STATE_NO_CLOUD && mState != STATE_NO_INTERNET
                            && mState != STATE_OFFLINE && mState != STATE_RETRIEVING) {
                        mLargeButton.setVisibility(View.VISIBLE);
                    }

                    if (mState == STATE_DISARMED) {
                        mHintTextView.setText(R.string.tap_to_arm);
                    }
                    else if (mState != STATE_NONE && mState != STATE_OFFLINE) {
                        // Any state other than disarmed, none or offline offers disarm, which
                        // includes arming and alarm.
                        mHintTextView.setText(R.string.tap_to_disarm);
                    }
                } else {
                    // Without a PIN the panic button is hidden and the hint prompts for PIN setup,
                    // whatever the state.
                    mLargeButton.setVisibility(View.INVISIBLE);
                    mHintTextView.setText(R.string.tap_to_set_pin);
                }
            }
            else {
                // Redraws the alarm so its panic button and hint follow the new panel's PIN
                // status.
                if (mState == STATE_ALARM) {
                    updateUISingleArea(STATE_ALARM);
                }
            }
        }
    }

    /**
     * Refreshes the title from the cached list, downloads a fresh list, and shows the new-panel
     * tooltip if its flag is set.
     */
    private void initPanelList() {
        updatePanelListTitle();
        downloadPanelList();
        // Unlike onPanelListUpdated, the tooltip flag is not combined with hasMultiPanel here.
        showPanelListToolTip(EasCfg.getUserCfg().readBoolean("has_new_panel", false));
    }

    // ==================== animations ====================
    private Transition.TransitionListener fadeInAnimationListener = new Transition.TransitionListener() {
        // Only the end and cancel callbacks do work: either one starts the status load, so an
        // interrupted fade still loads data.
        @Override
        public void onTransitionStart(Transition transition) {
        }

        // Starts the status load only while the host shows the security screen, so an animation
        // that ends on another page loads nothing.
        @Override
        public void onTransitionEnd(Transition transition) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity == null) {
                return;
            }

            // The activity is checked for null first, because the transition can end after the
            // fragment is detached.
            if (mainActivity.getScreenType() == MainActivity.ScreenType.SecurityScreen) {
                initSystemStatus();
                initPanelList();
            }

        }

        // Same as onTransitionEnd, so a cancelled fade still loads the status.
        @Override
        public void onTransitionCancel(Transition transition) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity == null) {
                return;
            }

            if (mainActivity.getScreenType() == MainActivity.ScreenType.SecurityScreen) {
                initSystemStatus();
                initPanelList();
            }

        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    };

    /**
     * Runs the first-show animation 100 ms after resume: the nav buttons and panic button fade in
     * at staggered times while the circle, center icon and texts fade in and move back by 20 dp.
     */
    private void playFadeInAnimation() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start delays are multiples of ANIMATION_SPEED_SLOWNESS_FACTOR. With a factor of
                // 1, the panic button starts at 350 ms, the security button at 450, settings at
                // 550 and control at 650, each fading for 250 ms.
                TransitionSet transitionSet = new TransitionSet();
                transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
                transitionSet.addListener(fadeInAnimationListener);
                // Each fade and ChangeBounds is bound to one target view, so only the listed views
                // animate.
                transitionSet.addTransition(new Fade(Fade.MODE_IN)
                        .addTarget(mButtonSetting)
                        .setDuration(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 250)
                        .setStartDelay(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 550))
                        .addTransition(new Fade(Fade.MODE_IN)
                        .addTarget(mButtonControl)
                        .setDuration(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 250)
                        .setStartDelay(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 650))
                        .addTransition(new Fade(Fade.MODE_IN)
                        .addTarget(mButtonSecurity)
                        .setDuration(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 250)
                        .setStartDelay(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 450))
                        .addTransition(new Fade(Fade.MODE_IN)
                        .addTarget(mLargeButton)
                        .setDuration(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 250)
                        .setStartDelay(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 350))
                        .addTransition(new Fade(Fade.MODE_IN)
                        .addTarget(mOuterCircle)
                        .setDuration(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 250))
                        .addTransition(new ChangeBounds()
                        .addTarget(mOuterCircle)
                        .setDuration(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 500))
                        .addTransition(new Fade(Fade.MODE_IN)
                        .addTarget(mCenterImageView)
                        .setDuration(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 250))
                        .addTransition(new ChangeBounds()
                        .addTarget(mCenterImageView)
                        .setDuration(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 500))
                        .addTransition(new Fade(Fade.MODE_IN)
                        .addTarget(mStatusTextView)
                        .setDuration(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 250))
                        .addTransition(new ChangeBounds()
                        .addTarget(mStatusTextView)
                        .setDuration(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 500))
                        .addTransition(new Fade(Fade.MODE_IN)
                        .addTarget(mHintTextView)
                        .setDuration(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 250))
                        .addTransition(new ChangeBounds()
                        .addTarget(mHintTextView)
                        .setDuration(Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 500));

                // The transition is rooted at the activity's root view, because the animated nav
                // buttons sit outside this fragment's view.
                TransitionManager.beginDelayedTransition((ViewGroup) mActivity.findViewById(R.id.main_activity_root), transitionSet);
                // Visibility and margin changes made inside the delayed transition are the ones
                // that get animated.
                showAllViews();
                // Adds back the 20 dp that hideAllViews removed, and ChangeBounds animates the
                // circle moving down to its resting place.
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)mOuterCircle.getLayoutParams();
                lp.setMargins(lp.leftMargin, lp.topMargin + Util.dip2px(mActivity, 20), lp.rightMargin, lp.bottomMargin);
                mOuterCircle.setLayoutParams(lp);
            }
        },100);
    }

    /**
     * True while the views are hidden and waiting for playFadeInAnimation; showAllViews sets it
     * back to false.
     */
    boolean needAnimation = true;

    /**
     * Hides the screen before the first-show animation and raises the outer circle by 20 dp. Each
     * call must be followed by one playFadeInAnimation, or the offsets add up.
     */
    public void hideAllViews() {
        mButtonSetting.setVisibility(View.INVISIBLE);
        mButtonSecurity.setVisibility(View.INVISIBLE);
        mButtonControl.setVisibility(View.INVISIBLE);
        mLargeButton.setVisibility(View.INVISIBLE);
        mOuterCircle.setVisibility(View.INVISIBLE);
        mCenterImageView.setVisibility(View.INVISIBLE);
        mStatusTextView.setVisibility(View.INVISIBLE);
        mHintTextView.setVisibility(View.INVISIBLE);
        mOfflineText.setVisibility(View.INVISIBLE);

        // Makes the next onResume run the fade-in instead of loading status straight away.
        needAnimation = true;

        // The -20 dp margin is the start position for the ChangeBounds slide in
        // playFadeInAnimation.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)mOuterCircle.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin - Util.dip2px(getContext(), 20), lp.rightMargin, lp.bottomMargin);
        mOuterCircle.setLayoutParams(lp);
    }

    /**
     * Reveals the views according to the current state. Placeholder states show the offline prompt
     * without hint or panic button; live states show the hint, and for a single-area panel the
     * panic button only when a PIN is set up.
     */
    public void showAllViews() {
        CloudPanelInfo panelInfo = PanelManager.getInstance().getActivePanel();
        // These are the states drawn by showOfflineUi or showRetrievingUi.
        if (mState == STATE_NO_CLOUD || mState == STATE_NO_INTERNET || mState == STATE_OFFLINE || mState == STATE_RETRIEVING) {
            mButtonSetting.setVisibility(View.VISIBLE);
            mButtonSecurity.setVisibility(View.VISIBLE);
            mButtonControl.setVisibility(View.VISIBLE);
            mOuterCircle.setVisibility(View.VISIBLE);
            mCenterImageView.setVisibility(View.VISIBLE);
            mStatusTextView.setVisibility(View.VISIBLE);
            mHintTextView.setVisibility(View.INVISIBLE);
            mOfflineText.setVisibility(View.VISIBLE);
            mLargeButton.setVisibility(View.INVISIBLE);
        }
        else {
            mButtonSetting.setVisibility(View.VISIBLE);
            mButtonSecurity.setVisibility(View.VISIBLE);
            mButtonControl.setVisibility(View.VISIBLE);
            mOuterCircle.setVisibility(View.VISIBLE);
            mCenterImageView.setVisibility(View.VISIBLE);
            mStatusTextView.setVisibility(View.VISIBLE);
            mHintTextView.setVisibility(View.VISIBLE);
            mOfflineText.setVisibility(View.INVISIBLE);
            // For a two-area panel, or with no active panel, the panic button keeps its current
            // visibility.
            if (panelInfo != null) {
                if (panelInfo.getAreas().size() == 1) {
                    mLargeButton.setVisibility(panelInfo.getHasPIN().equals("1") ? View.VISIBLE : View.INVISIBLE);
                }
            }

        }

        // Later resumes load status directly instead of animating.
        needAnimation = false;
    }

    // ==================== panel list stuff ====================
    private void downloadPanelList() {
        // Success refreshes the title and the PIN controls. Failures are only logged, so the
        // screen keeps whatever list it had before.
        PanelManager.getInstance().downloadPanelList(new RestResult(GetPanelListResponse.class) {
            @Override
            public void postResult(Object result, Throwable e) {
                GetPanelListResponse response = (GetPanelListResponse) result;
                if (response != null) {
                    // An unsuccessful response is logged together with the server's error message.
                    if (response.isSuccess()) {
                        updatePanelListTitle();
                        updateHasPinUi();
                    } else {
                        Util.logException(TAG, e, "downloadPanelList fails. error = " + response.getErrorMessage());
                    }
                } else {
                    Util.logException(TAG, e, "downloadPanelList fails due to network failure");
                }
            }
        });
    }

    /**
     * The panel-name header shows only when there is more than one panel and one is active;
     * otherwise it is made invisible.
     */
    private void updatePanelListTitle() {
        PanelManager manager = PanelManager.getInstance();
        CloudPanelInfo activePanel = manager.getActivePanel();

        if (manager.hasMultiPanel() && activePanel != null) {
            mPanelNameTextView.setText(activePanel.getPanelName());

            mPanelNameContainer.setVisibility(View.VISIBLE);
            mPanelNameTextView.setVisibility(View.VISIBLE);
        } else {
            mPanelNameContainer.setVisibility(View.INVISIBLE);
            mPanelNameTextView.setVisibility(View.INVISIBLE);
        }
    }

    // ==================== fault info banner ====================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetFaultInfo(final GetFaultInfoResponse response) {
        // A non-empty fault list replaces the current one and restarts the rotation, except in the
        // offline state. Anything else hides the banner with a transition.
        if (response != null && response.getSubHeaderList() != null && !response.getSubHeaderList().isEmpty()
                && mState != STATE_OFFLINE) {
            stopFaultBanner();
            mFaultInfo = response;
            startFaultBanner();
        } else {
            TransitionManager.beginDelayedTransition(mFaultBanner);
            mFaultBanner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the first fault sub-header and, for lists longer than one, rotates through them every
     * 3 s on a Timer thread. An empty list or the offline state hides the banner.
     */
    private void startFaultBanner() {
        if (mFaultInfo == null || mFaultInfo.getSubHeaderList() == null || mFaultInfo.getSubHeaderList().isEmpty()
                || mState == STATE_OFFLINE) {
            mFaultBanner.setVisibility(View.INVISIBLE);
            return;
        }

        // Starts an automatic transition so the banner animates into view.
        TransitionManager.beginDelayedTransition(mFaultBanner);
        mFaultBanner.setVisibility(View.VISIBLE);
        mFaultBanner.setHeader(mFaultInfo.getHeader());
        mFaultBanner.setSubHeader(mFaultInfo.getSubHeaderList().get(0).getText());
        // A single fault needs no rotation, so no timer is created for it.
        if (mFaultInfo.getSubHeaderList().size() > 1) {
            mFaultInfoTimer = new Timer("FaultInfoTimer");
            mFaultInfoCounter = 0;
            mFaultInfoTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The modulo below keeps the counter under the list size.
                    if (mFaultInfoCounter > 100) {
                        mFaultInfoCounter = 0;
                    } else {
                        mFaultInfoCounter++;
                    }

                    // The counter steps first, then wraps. For 3 faults, starting from 0, the
                    // banner shows items 1, 2, 0, 1 and so on.
                    mFaultInfoCounter = mFaultInfoCounter % mFaultInfo.getSubHeaderList().size();
                    final FaultInfoItem item = mFaultInfo.getSubHeaderList().get(mFaultInfoCounter);
                    // The item is chosen on the timer thread and the banner text is set on the UI
                    // thread.
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFaultBanner.setSubHeader(item.getText());
                        }
                    });
                }
            }, 3000L, 3000L);
        }
    }

    /**
     * Stops rotation only; the banner's visibility and text stay as they are.
     */
    private void stopFaultBanner() {
        if (mFaultInfoTimer != null) {
            mFaultInfoTimer.cancel();
            mFaultInfoTimer = null;
        }
    }

    /**
     * Posts the access token stored in the user config to the fault-info endpoint and hands a
     * successful result to onGetFaultInfo.
     */
    private void getFaultInfo() {
        JSONObject json = new JSONObject();
        try {
            // The token defaults to an empty string when none is stored.
            json.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
        } catch (JSONException e) {
            // Eat the exception
        }

        // The request uses the cloud REST API directly, not the panel objects.
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getFaultInfo(), json, new RestResult(GetFaultInfoResponse.class) {
            @Override
            public void postResult(Object result, Throwable e) {
                GetFaultInfoResponse response = (GetFaultInfoResponse) result;
                if (response != null) {
                    // Any response first hides the banner; onGetFaultInfo shows it again when the
                    // new list is not empty.
                    mFaultBanner.setVisibility(View.INVISIBLE);
                    if (response.isSuccess()) {
                        onGetFaultInfo(response);
                    } else {
                            EasLogger.e(TAG, "handleGetFaultInfo fails: e = " + response.getErrorMessage());
                    }
                } else {
                    EasLogger.e(TAG, "handleGetFaultInfo fails due to network failure. " + e);
                }
            }
        });
    }

    /**
     * Sends the failed areas of a command result to the dialog flow. fromState is the command's
     * target mode: 0 disarm, 1 full arm, 2 sleep arm.
     */
    private void handleSetArmModeError(SetArmModeResponse response, int fromState, int areaId) {
        SetArmModeResponse errorResp = getErrorResponse(response);
        // One failed area and two failed areas get different dialog flows; other counts show
        // nothing.
        if (errorResp.getAreas().size() == 1) {
            handleOnlyOneAreaError(errorResp, fromState);
        } else if (errorResp.getAreas().size() == 2) {
            handleBothAreaError(errorResp, fromState);
        }
    }

    /**
     * Shows the dialog for one failed area, chosen by error code. Code 1129 shows the
     * learning-mode dialog; 1114 with "operation error" shows the sleep-arm error; 1114 with
     * "fault" offers to retry despite the faults; 1113 asks for the PIN again.
     */
    private void handleOnlyOneAreaError(final SetArmModeResponse response, final int targetMode) {
        final AreaMode areaMode = (AreaMode) response.getAreas().get(0);

        CloudPanelInfo panel = PanelManager.getInstance().getActivePanel();
        String areaName = "";
        if (panel != null) {
            // The dialog title comes from the active panel's area whose number matches the failed
            // area. If no area matches, the title is empty.
            for (AreaMode item : panel.getAreas()) {
                if (item.getAreaNo() == areaMode.getAreaNo()) {
                    areaName = item.getAreaName();
                }
            }
        }

        // Codes without a branch here show nothing.
        if (areaMode.getErrorCode() == 1129) {
            showLearningModeDialog();
        } else if (areaMode.getErrorCode() == 1114 && areaMode.getErrorMessage().toLowerCase().contains("operation error")) {
            showSleepArmErrorDialog(areaName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

        } else if (areaMode.getErrorCode() == 1114 && areaMode.getErrorMessage().toLowerCase().contains("fault")) {
            // Faults are counted by splitting the message on semicolons. For example "a;b" gives
            // 2, so the text reads "There are currently 2 faults in the system".
            String[] faultArray = areaMode.getErrorMessage().split(";");
            List<String> faultList = Arrays.asList(faultArray);
            String mode = "";
            switch (targetMode) {
                case 0:
                    mode = "disarm";
                    break;
                case 1:
                    mode = "arm";
                    break;
                case 2:
                    mode = "sleep arm";
                    break;
            }
            // YES sends the same command again for this area only; NO just closes the dialog.
            showFaultErrorDialog(areaName, "There are currently " + faultList.size()
                            + (faultList.size() == 1? " fault" : " faults") + " in the system. Do you want to "
                            + mode + " anyway?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (targetMode) {
                                case 0:
                                    doDisarm(areaMode.getAreaNo());
                                    break;
                                case 1:
                                    doFullArm(areaMode.getAreaNo());
                                    break;
                                case 2:
                                    doSleepArm(areaMode.getAreaNo());
                                    break;
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else if (areaMode.getErrorCode() == 1113) {
            // The 1113 branch replays the command through PIN re-entry with this area as the
            // target.
            showInputPinCode(response, areaMode.getAreaNo(), targetMode);
        }
    }

    /**
     * Chooses whether two failed areas share one dialog or get one each, in turn.
     */
    private void handleBothAreaError(final SetArmModeResponse response, final int targetMode) {
        AreaMode area1 = (AreaMode) response.getAreas().get(0);
        AreaMode area2 = (AreaMode) response.getAreas().get(1);

        // Areas count as the same kind only with equal codes. For 1114 both messages must also
        // contain the same keyword, because && binds tighter than || here.
        boolean isError = area1.getErrorCode() == area2.getErrorCode();
        if (isError) {
            if (area1.getErrorCode() == 1114) {
                // For example "operation error" in one area and "fault" in the other gives false,
                // and the areas are handled one after the other.
                isError = area1.getErrorMessage().toLowerCase().contains("operation error")
                        && area2.getErrorMessage().toLowerCase().contains("operation error")
                        || area1.getErrorMessage().toLowerCase().contains("fault")
                                && area2.getErrorMessage().toLowerCase().contains("fault");
            }
        }

        // 1. If both areas have the same kind of error, deal with it together
        if (isError) {
            handleBothAreaHaveTheSameError(response, targetMode);
        }
        // 2. If each area has different kind of error, deal with it sequentially
        else {
            // Different codes, or 1114 with different message kinds, are handled area by area.
            handleBothAreaHaveDifferentError(response, targetMode);
        }
    }

    /**
     * Shows one dialog for both areas, titled with both area names joined by " & ". Its actions
     * target every area (-1).
     */
    private void handleBothAreaHaveTheSameError(final SetArmModeResponse response, final int targetMode) {
        AreaMode area1 = (AreaMode) response.getAreas().get(0);
        AreaMode area2 = (AreaMode) response.getAreas().get(1);

        CloudPanelInfo panel = PanelManager.getInstance().getActivePanel();
        String areaName = "";
        if (panel != null) {
            if (panel.getAreas().size() == 2) {
                // The title names are taken only when the active panel lists exactly two areas;
                // otherwise it stays empty.
                areaName = panel.getAreas().get(0).getAreaName() + " & " + panel.getAreas().get(1).getAreaName();
            }
        }

        if (area1.getErrorCode() == 1129) {

            showLearningModeDialog();

        } else if (area1.getErrorCode() == 1114 && area1.getErrorMessage().toLowerCase().contains("operation error")){
            showSleepArmErrorDialog(areaName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

        } else if (area1.getErrorCode() == 1114 && area1.getErrorMessage().toLowerCase().contains("fault")) {
            // The fault count is the sum over both areas. For example "a;b" and "c" give 3 faults.
            String[] faults1Array = area1.getErrorMessage().split(";");
            List<String> fault1List = Arrays.asList(faults1Array);
            String[] faults2Array = area2.getErrorMessage().split(";");
            List<String> fault2List = Arrays.asList(faults2Array);
            String mode = "";
            switch (targetMode) {
                case 0:
                    mode = "disarm";
                    break;
                case 1:
                    mode = "arm";
                    break;
                case 2:
                    mode = "sleep arm";
                    break;
            }
            showFaultErrorDialog(areaName, "There are currently " + (fault1List.size() + fault2List.size())
                        + (fault1List.size() + fault2List.size() == 1? " fault" : " faults") + " in the system. Do you want to "
                            + mode + " anyway?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (targetMode) {
                                case 0:
                                    // YES repeats the command for every area (-1), not only for
                                    // the failed ones.
                                    doDisarm(-1);
                                    break;
                                case 1:
                                    doFullArm(-1);
                                    break;
                                case 2:
                                    doSleepArm(-1);
                                    break;
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else if (area1.getErrorCode() == 1113) {
            // PIN re-entry also targets every area.
            showInputPinCode(response, -1, targetMode);
        }
    }

    /**
     * Handles area 1's error first with a dialog, then passes area 2 on to handleOnlyOneAreaError
     * from the dialog's button.
     */
    private void handleBothAreaHaveDifferentError(final SetArmModeResponse errorResp, final int targetMode) {
        AreaMode area1 = (AreaMode) errorResp.getAreas().get(0);
        AreaMode area2 = (AreaMode) errorResp.getAreas().get(1);

        CloudPanelInfo panel = PanelManager.getInstance().getActivePanel();
        String areaName = "";
        if (panel != null) {
            if (panel.getAreas().size() > 0 ) {
                // The title is the first listed area's name, because this first dialog is about
                // area 1.
                areaName = panel.getAreas().get(0).getAreaName();
            }
        }

        // After OK, area 1 is removed and the remaining entry, area 2, gets its own dialog.
        if (area1.getErrorCode() == 1114 && area1.getErrorMessage().toLowerCase().contains("operation error")) {


            showSleepArmErrorDialog(areaName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // newResp is the same object as errorResp, so removing index 0 changes its
                    // area list in place.
                    SetArmModeResponse newResp = errorResp;
                    ArrayList<AreaMode> areaList = newResp.getAreas();
                    areaList.remove(0);
                    newResp.setAreas(areaList);
                    handleOnlyOneAreaError(newResp, targetMode);
                }
            });

        } else if (area1.getErrorCode() == 1114 && area1.getErrorMessage().toLowerCase().contains("fault")) {
            String[] faultArray = area1.getErrorMessage().split(";");
            List<String> faultList = Arrays.asList(faultArray);
            String mode = "";
            switch (targetMode) {
                case 0:
                    mode = "disarm";
                    break;
                case 1:
                    mode = "arm";
                    break;
                case 2:
                    mode = "sleep arm";
                    break;
            }
            showFaultErrorDialog(areaName, "There are currently " + faultList.size()
                            + (faultList.size() == 1? " fault" : " faults") + " in the system. Do you want to "
                            + mode + " anyway?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (targetMode) {
                                case 0:
                                    // Choosing YES retries for every area (-1) and shows no second
                                    // dialog for area 2.
                                    doDisarm(-1);
                                    break;
                                case 1:
                                    doFullArm(-1);
                                    break;
                                case 2:
                                    doSleepArm(-1);
                                    break;
                            }

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing NO skips area 1 and goes on to area 2's error.
                            SetArmModeResponse newResp = errorResp;
                            ArrayList<AreaMode> areaList = newResp.getAreas();
                            areaList.remove(0);
                            newResp.setAreas(areaList);
                            handleOnlyOneAreaError(newResp, targetMode);
                        }
                    });
        } else if (area1.getErrorCode() == 1113) {
            // PIN re-entry targets area 1 here, and showInputPinCode can still re-target it from
            // the response's area codes.
            showInputPinCode(errorResp, 1, targetMode);
        }
    }

    /**
     * Returns the failed part of a result. An unsuccessful response is returned whole; for a
     * successful one a clone keeps only the areas that failed. For example areas [1 ok, 2 failed]
     * give [2].
     */
    private SetArmModeResponse getErrorResponse(SetArmModeResponse response) {
        if (response == null) return null;

        // An unsuccessful response is returned as it is, with its area list untouched.
        if (!response.isSuccess()) {
            return response;
        }

        SetArmModeResponse errorResp = response;
        try {
            // Works on a clone so the caller's response keeps its full area list for
            // updateUIWithResponse.
            errorResp = (SetArmModeResponse) response.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        ArrayList<AreaMode> errorArea = new ArrayList<>();
        for (AreaMode item : response.getAreas()) {
            if (!item.isSuccess()) {
                errorArea.add(item);
            }
        }

        // The new list holds only the failed areas and can be empty when all succeeded; callers
        // check its size.
        errorResp.setAreas(errorArea);
        return errorResp;
    }

    /**
     * Returns a clone holding only the successful areas, or null when the response itself was
     * unsuccessful. For [1 ok, 2 failed] it gives [1].
     */
    private SetArmModeResponse getSuccessResponse(SetArmModeResponse response) {
        if (response == null) return null;

        SetArmModeResponse successResp = null;
        // With an unsuccessful response this returns null, so callers check for null before
        // reading the areas.
        if (response.isSuccess()) {
            try {
                successResp = (SetArmModeResponse) response.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                successResp = response;
            }

            // If cloning fails, the areas are set on the original response instead.
            ArrayList<AreaMode> successArea = new ArrayList<>();
            for (AreaMode item : response.getAreas()) {
                if (item.isSuccess()) {
                    successArea.add(item);
                }
            }

            successResp.setAreas(successArea);
        }

        return successResp;
    }

    /*
        Just show error message when panel return them.
     */
    private void showNormalError(CommonResponse response) {
        // Error code 1001 shows a fixed localized message; any other code shows the panel's own
        // error text as a toast.
        if (response.getErrorCode() == 1001) {
            ToastUtil.showToast(getString(R.string.xmpp_server_reboot));
        } else {
            ToastUtil.showToast(response.getErrorMessage());
        }
    }

    /**
     * Shows a one-button message about learning mode. OK only closes it.
     */
    private void showLearningModeDialog() {
        AlertDialog alertDialog = EasAlertDialogBuilder.createDialog(getContext());
        alertDialog.setMessage(getString(R.string.panel_in_learning_mode));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the sleep-arm error message titled with the area name. The OK listener lets callers go
     * on to the next area's error.
     */
    private void showSleepArmErrorDialog(String areaName,
                                         DialogInterface.OnClickListener ok_listener) {
        AlertDialog alertDialog = EasAlertDialogBuilder.createDialog(getContext());
        alertDialog.setTitle(areaName);
        alertDialog.setMessage(getString(R.string.sleep_arm_error));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", ok_listener);
        alertDialog.show();
    }

    /**
     * Two-button fault prompt: YES runs yes_listener and NO runs no_listener.
     */
    private void showFaultErrorDialog(String areaName, String message,
                              DialogInterface.OnClickListener yes_listener,
                              DialogInterface.OnClickListener no_listener) {
        AlertDialog alertDialog = EasAlertDialogBuilder.createDialog(getContext());
        alertDialog.setTitle(areaName);
        alertDialog.setMessage(message);
        // The button labels are fixed English text, not string resources.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", yes_listener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", no_listener);
        alertDialog.show();
    }

    /**
     * Asks for the PIN again after a PIN-related failure. It stores the target mode as the action
     * to replay, clears the stored PIN, picks the area, and starts backup authentication with the
     * flag for that mode.
     */
    private void showInputPinCode(final SetArmModeResponse response, final int area, int targetMode) {
        // The stored action makes requestAfterAuthenticationSuccess repeat the same command after
        // the new PIN is entered.
        mSelectedStated = targetMode;
        int flag = 0;
        // Maps the mode to the same flags the do-methods pass to isAvailablePinCode: 0 to 1, 1 to
        // 5, 2 to 6. Other modes keep flag 0.
        switch (targetMode) {
            case 0:
                flag = 1;
                break;
            case 1:
                flag = 5;
                break;
            case 2:
                flag = 6;
                break;
        }

        // A top-level 1113 code clears the stored PIN and targets the given area.
        if (response.getErrorCode() == 1113) {
            PinUtil.clearPin();
            mEditArea = area;
        }

        // Area codes can re-target the action. Both areas with 1113 keep the given area; only area
        // 1 targets 1; only area 2 targets 2.
        if (response.getAreas() != null) {
            if (response.getAreas().size() >= 2) {
                AreaMode area1 = (AreaMode) response.getAreas().get(0);
                AreaMode area2 = (AreaMode) response.getAreas().get(1);
                if (area1.getErrorCode() == 1113 &&
                        area2.getErrorCode() == 1113) {
                    PinUtil.clearPin();
                    mEditArea = area;
                } else if (area1.getErrorCode() == 1113) {
                    PinUtil.clearPin();
                    mEditArea = 1;
                } else if (area2.getErrorCode() == 1113) {
                    PinUtil.clearPin();
                    mEditArea = 2;
                }
            } else if (response.getAreas().size() >= 1) {
                // With a single failed area, the PIN is cleared and that area's number becomes the
                // target, whatever its code.
                PinUtil.clearPin();
                mEditArea = ((AreaMode) response.getAreas().get(0)).getAreaNo();
            }
        }
        // The listener receives the result, and a result of 1 replays the command stored above.
        Authenticator.getInstance(getActivity())
                .useBackup(flag, mAuthListener, getString(R.string.use_pin_code_when_disarm_fail));
    }

}
