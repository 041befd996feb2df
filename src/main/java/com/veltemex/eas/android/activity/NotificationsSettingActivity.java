/*
 * Shows three notification switches (alarm, arm, and a "by me" option under arm) and sends their
 * combined state to the server whenever one changes. The switches are seeded from the stored
 * "user_notification_settings" string, or from the "notification_type" bit mask when that string
 * is empty. onCheckedChanged updates the pending mask mNewType and calls setNotification. The REST
 * callback then either commits mNewType to mType and to both stored forms, or restores mNewType
 * and flips the changed switch back. mIgnoreChange and mChangingSwitch are shared between the
 * listener and the callback so that this revert sends no second request.
 */
package com.veltemex.eas.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.fragment.HelpFragment;
import com.veltemex.eas.android.fragment.ProgressFragment;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.GetUserInfoResponse;
import com.veltemex.eas.android.ui.HelpWebView;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = NotificationsSettingActivity.class.getSimpleName();

    //constants for Settings
    public static final int NOTIFY_NONE = 0x0;
    /**
     * Bit flags combined into the notification_type mask: NOTIFY_ALL is 0x1 | 0x2 | 0x4, and
     * NOTIFY_ME uses the same bit 0x4 as NOTIFY_NONE2, so the third switch reads and writes that
     * bit.
     */
    public static final int NOTIFY_ALARM = 0x1;
    public static final int NOTIFY_ARM = 0x2;
    public static final int NOTIFY_NONE2 = 0x4;
    public static final int NOTIFY_ALL = 0x7;
    public static final int NOTIFY_ME = 4;

    /**
     * Mask last confirmed by the server or loaded from storage; mNewType is the mask being applied
     * and is reset to mType when a request fails.
     */
    private int mType;
    private int mNewType;
    /**
     * Set just before the callback flips a switch back, so the onCheckedChanged call that flip
     * causes consumes it and returns without sending a request.
     */
    private boolean mIgnoreChange;
    /**
     * Switch whose change is in flight; cleared on success and used on failure to undo exactly
     * that change.
     */
    private CompoundButton mChangingSwitch;
    private HelpWebView mHelpWebView;
    private HelpFragment mHelpDialog = null;

    @BindView(R.id.toolbar_title)       TextView mTitleBarText;
    @BindView(R.id.notify_alarm_switch) SwitchCompat mSwitchAlarm;
    @BindView(R.id.notify_arm_switch)   SwitchCompat mSwitchArm;
    @BindView(R.id.notify_me_switch)    SwitchCompat mSwitchNotifyMe;

    @BindView(R.id.notify_me_separator_1)   View mNotifyByMeSeparator1;
    @BindView(R.id.notify_me_separator_2)   View mNotifyByMeSeparator2;
    @BindView(R.id.container_notify_me)     View mNotifyByMeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        ButterKnife.bind(this);

        mTitleBarText.setText(getString(R.string.notifications_setting_title));
        // All switches start off, so only bits or flags found in storage turn them on.
        mSwitchAlarm.setChecked(false);
        mSwitchArm.setChecked(false);
        mSwitchNotifyMe.setChecked(false);

        String settingString = EasCfg.getUserCfg().readString("user_notification_settings", "");
        // With no stored settings string the bit mask is used; its default NOTIFY_ALL (0x7) checks
        // all three switches and shows the by-me row.
        if (settingString == ""){
            mType = EasCfg.getUserCfg().readInt("notification_type", NOTIFY_ALL);
            mNewType = mType;
            if ((mType & NOTIFY_ALARM) != 0) {
                mSwitchAlarm.setChecked(true);
            }
            if ((mType & NOTIFY_ARM) != 0) {
                mSwitchArm.setChecked(true);
                showNotifyByMeSetting(true);
            }else {
                showNotifyByMeSetting(false);
            }
            if ((mType & NOTIFY_ME) != 0) {
                mSwitchNotifyMe.setChecked(true);
            }
        }else {
            // If parsing yields null, all switches stay off and mType and mNewType keep their
            // initial 0.
            GetUserInfoResponse getInfoRes = new GetUserInfoResponse();
            GetUserInfoResponse.NotificationSetting notifySetting = getInfoRes.getNotificationSettingFromString(settingString);

            if (notifySetting != null){
                mSwitchAlarm.setChecked(notifySetting.isAlarm());
                mSwitchArm.setChecked(notifySetting.isArm());
                // The by-me row is visible only while arm is on.
                showNotifyByMeSetting(notifySetting.isArm());
                mSwitchNotifyMe.setChecked(notifySetting.isArmByMe());
            }
        }
        // Listeners are attached only after the initial setChecked calls, so loading the stored
        // state sends no request.
        mSwitchAlarm.setOnCheckedChangeListener(this);
        mSwitchArm.setOnCheckedChangeListener(this);
        mSwitchNotifyMe.setOnCheckedChangeListener(this);

        // Creates and starts loading the help page now, so showHelp can reuse the loaded view.
        getHelpWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check if notification is enabled. If it's not, disable switches
        checkNotificationSetting();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes any progress indicator still shown for a request in flight once the screen
        // leaves the foreground.
        ProgressFragment.dismissProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();

        checkAutoLogin();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-right exit animation instead of the default transition.
        overridePendingTransition(0, R.anim.slide_right_animation);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // One-shot guard: it skips exactly one change event, the one caused by the revert in the
        // request callback.
        if (mIgnoreChange){
            mIgnoreChange = false;
            return;
        }

        ProgressFragment.showProgress(this, "Applying the settings");
        // Remembered so a failed request can toggle this same switch back.
        mChangingSwitch = compoundButton;

        if (compoundButton == mSwitchAlarm){
            // For example, unchecking alarm with mNewType 0x7 gives 0x7 & ~0x1 = 0x6, and checking
            // it again gives 0x6 | 0x1 = 0x7.
            mNewType = b ? mNewType | NOTIFY_ALARM : mNewType & (~NOTIFY_ALARM);
        }

        if (compoundButton == mSwitchArm){
            mNewType = b ? mNewType | NOTIFY_ARM : mNewType & (~NOTIFY_ARM);
            // Arm also controls whether the by-me row is visible.
            showNotifyByMeSetting(b);
        }
        if (compoundButton == mSwitchNotifyMe){
            mNewType = b ? mNewType | NOTIFY_ME : mNewType & (~NOTIFY_ME);
        }

        setNotification();
    }

    /**
     * Sends the current checked state of the switches, not mNewType, as 0 or 1 values with the
     * stored access token. armByMe is 1 only when both arm and by-me are checked, so a by-me
     * switch that is checked but hidden is sent as 0.
     */
    private void setNotification(){
        JSONObject jsonParams = new JSONObject();
        try {
            String accessToken = EasCfg.getUserCfg().readString("access token", "");
            jsonParams.put("accessToken", accessToken);

            jsonParams.put("alarm", mSwitchAlarm.isChecked() ? 1 : 0);
            jsonParams.put("arm", mSwitchArm.isChecked() ? 1 : 0);
            jsonParams.put("armByMe", (mSwitchArm.isChecked() && mSwitchNotifyMe.isChecked()) ? 1 : 0);
        }catch (JSONException e){
        }

        RestResult handler = new RestResult(CommonResponse.class) {
            @Override
            public void postResult(Object jsonObj, Throwable throwable) {
                // A null jsonObj means no parsed response, which is reported as a network error.
                if (jsonObj != null){
                    CommonResponse resp = (CommonResponse) jsonObj;
                    if (resp.isSuccess()){
                        // On success the new mask becomes the confirmed one, and the stored
                        // settings string is rewritten from the switches.
                        mType = mNewType;
                        EasCfg.getUserCfg().writeInt("notification_type", mNewType).apply();

                        String settingString = EasCfg.getUserCfg().readString("user_notification_settings", "");
                        GetUserInfoResponse getInfoRes = new GetUserInfoResponse();
                        GetUserInfoResponse.NotificationSetting userSetting = getInfoRes.getNotificationSettingFromString(settingString);

                        userSetting.setAlarm(mSwitchAlarm.isChecked());
                        userSetting.setArm(mSwitchArm.isChecked());
                        // By-me is stored as on only while arm is on, matching the armByMe value
                        // that was sent.
                        boolean isByMe = mSwitchArm.isChecked() && mSwitchNotifyMe.isChecked();
                        userSetting.setArmByMe(isByMe);

                        String setString = GetUserInfoResponse.getNotificationSettingString(userSetting);
                        EasCfg.getUserCfg().writeString("user_notification_settings", setString).apply();

                        mChangingSwitch = null;
                        ProgressFragment.dismissProgress();
                        return;
                    }

                    Util.logException(TAG, throwable, "setDisarmPin failure. resp = " + resp.toString());
                    ToastUtil.showToast(resp.getErrorMessage());
                }
                else{
                    Util.logException(TAG, throwable, "setDisarmPin network failure");
                    Toast.makeText(NotificationsSettingActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
                // On any failure the pending mask returns to the confirmed one before the switch
                // is flipped back.
                mNewType = mType;
                if (mChangingSwitch != null) {
                    // Set before setChecked because setChecked calls onCheckedChanged
                    // synchronously when the state changes.
                    mIgnoreChange = true;
                    mChangingSwitch.setChecked(!mChangingSwitch.isChecked());
                    mChangingSwitch = null;
                }
                ProgressFragment.dismissProgress();
            }
        };

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().setNotification(), jsonParams, handler);
    }

    private void enableSwitches(boolean isEnable){
        mSwitchAlarm.setEnabled(isEnable);
        mSwitchArm.setEnabled(isEnable);
        mSwitchNotifyMe.setEnabled(isEnable);
    }

    /**
     * Runs on every resume. When system notifications are enabled it hides the note, enables the
     * switches and re-sends their current state. If no switch change is pending then, a failed
     * request only resets mNewType and reverts nothing.
     */
    private void checkNotificationSetting(){
        TextView notifyNote = findViewById(R.id.note);

        if (Util.isNotificationEnabled()){
            // Notification setting is enabled
            // Hide Note title
            notifyNote.setVisibility(View.GONE);

            // Enable switches
            enableSwitches(true);

            // Upload notification setting
            setNotification();
        }
        else{
            // Notification setting is disabled
            // Show Note title
            notifyNote.setVisibility(View.VISIBLE);

            // Disable switches
            enableSwitches(false);
        }
    }

    /**
     * Created once and cached, so repeated help taps reuse the same loaded page.
     */
    private HelpWebView getHelpWebView(){
        if (mHelpWebView == null){
            mHelpWebView = HelpFragment.createHelpWebView(this);
            mHelpWebView.loadUrl(HelpFragment.NOTIFICATION_SETTING_HELP);
        }
        return mHelpWebView;
    }

    @OnClick(R.id.help_container)
    void showHelp(){
        // The dialog is reused. The 50 ms delayed isAdded check keeps repeated taps from showing
        // it twice, and executePendingTransactions commits the show at once so that later checks
        // see it.
        if (mHelpDialog == null){
            mHelpDialog = new HelpFragment();
        }
        if (!mHelpDialog.isVisible()) {
            mHelpDialog.setWebView(getHelpWebView());
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mHelpDialog.isAdded()) {
                        mHelpDialog.show(getSupportFragmentManager(), "SecurityMoreHelpFragment");
                        getSupportFragmentManager().executePendingTransactions();
                    }
                }
            }, 50);
        }
    }

    @OnClick(R.id.backContainer)
    void backPressed(){
        finish();
    }

    /**
     * The row and both separators are shown or hidden together.
     */
    private void showNotifyByMeSetting(boolean isShow){
        if (isShow){
            mNotifyByMeContainer.setVisibility(View.VISIBLE);
            mNotifyByMeSeparator1.setVisibility(View.VISIBLE);
            mNotifyByMeSeparator2.setVisibility(View.VISIBLE);
        }else{
            mNotifyByMeContainer.setVisibility(View.GONE);
            mNotifyByMeSeparator1.setVisibility(View.GONE);
            mNotifyByMeSeparator2.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.container_arm_disarm, R.id.container_alarm_panic_fire, R.id.container_notify_me})
    void settingItemClicked(View view){
        // Tapping a row toggles its switch; since listeners are attached, this runs
        // onCheckedChanged and sends a request just as touching the switch does.
        switch (view.getId()){
            case R.id.container_arm_disarm:
                mSwitchArm.setChecked(!mSwitchArm.isChecked());
                break;
            case R.id.container_alarm_panic_fire:
                mSwitchAlarm.setChecked(!mSwitchAlarm.isChecked());
                break;
            case R.id.container_notify_me:
                mSwitchNotifyMe.setChecked(!mSwitchNotifyMe.isChecked());
                break;
        }
    }

}
