/*
 * Changes or resets the user's disarm PIN on top of BasePinActivity, sending the entered PINs to
 * one of two endpoints. The reset flag, read from the intent with a default of true, picks initial
 * state 2 or 1. A reset sends the stored user id; otherwise the current PIN is sent. Success saves
 * the PIN through PinUtil, shows a tick and finishes after two seconds. Rejection returns to state
 * 2 with an error note, and onStop cancels any pending finish timer.
 */
package com.veltemex.eas.android.activity;

import android.os.Bundle;

import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.masteruser.BasePinActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.fragment.HelpFragment;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.ui.HelpWebView;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.PinUtil;
import com.veltemex.eas.android.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PinCodeSettingActivity extends BasePinActivity {

    private static final String TAG = "PinCodeSettingActivity";
    /**
     * Non-null only between showSuccess and either the timed finish or onStop.
     */
    private Timer mSuccessDelayTimer;

    private HelpFragment mHelpDialog;
    private HelpWebView mHelpWebView;
    private boolean isResetPinCode;

    public static final String RESET_USER_PIN = "reset_user_pin";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing extra counts as a reset.
        isResetPinCode = getIntent().getBooleanExtra(RESET_USER_PIN, true);
        setTitleText(getString(R.string.change_disarm_pin_title));

        showHelpButton(true);

        // The state is handed to BasePinActivity: 2 when resetting, 1 otherwise.
        setInitialState(isResetPinCode? 2 : 1);
        setErrorNote("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getHelpWebView();
    }

    @Override
    protected void onStop() {
        // Cancelling here stops the delayed finish from running after the activity has stopped.
        // checkAutoLogin, from the base class, runs on every stop.
        super.onStop();
        if (mSuccessDelayTimer != null) {
            mSuccessDelayTimer.cancel();
            mSuccessDelayTimer = null;
        }
        checkAutoLogin();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-right exit animation to every finish, including the timed one after
        // success.
        overridePendingTransition(0, R.anim.slide_right_animation);
    }

    /**
     * Created once and loaded with the PIN help page, then reused by each showHelp call.
     */
    private HelpWebView getHelpWebView() {
        if (mHelpWebView == null) {
            mHelpWebView = HelpFragment.createHelpWebView(this);
            mHelpWebView.loadUrl(HelpFragment.PIN_CODE_SETTING_HELP);
        }
        return mHelpWebView;
    }

    @OnClick(R.id.help_container)
    void showHelp() {
        if (mHelpDialog == null) {
            mHelpDialog = new HelpFragment();
        }

        // Same two checks as the password screen: skip while visible, then check isAdded again
        // when the runnable runs so a quick second tap cannot show the dialog twice.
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

    @Override
    protected void submit() {
        // Passes the new and old PIN from the base class getters. The old PIN is sent only when
        // not resetting.
        setDisarmPin(getNewPin(), getOldPin());
    }

    private void setDisarmPin(final String newPin, final String oldPin) {
        showProgress(getString(R.string.changing_disarm_pin));

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
            jsonObject.put("newPin", newPin);

            // A reset needs the stored user_id. The -1 default means none is stored, so the method
            // logs, hides progress and returns without calling the server.
            if (isResetPinCode) {
                int id  = EasCfg.getUserCfg().readInt("user_id", -1);
                if (id == -1){
                    EasLogger.w(TAG, "Invalid user id");
                    hideProgress();
                    return;
                }
                jsonObject.put("userId", id);
            } else {
                jsonObject.put("currentPin", oldPin);
            }
        } catch (JSONException e) {
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, isResetPinCode ? RestApiManager.getInstance().resetUserPin() : RestApiManager.getInstance().setDisarmPin(),
                jsonObject, new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable error) {
                        if (result != null) {
                            CommonResponse resp = (CommonResponse) result;
                            if (resp.isSuccess()) {
                                PinUtil.savePin(newPin);
                                hideProgress();
                                showSuccess();
                            } else {
                                Util.logException(TAG, error, "setDisarmPin failure. resp = " + resp.toString());
                                // On rejection it goes back to state 2 with its subtitle and an
                                // invalid-PIN note, then calls resetPin.
                                mState = 2;
                                setSubtitle(getSubtitle(2));
                                setErrorNote(getString(R.string.setup_error_invalid_pin_code));
                                hideProgress();
                                resetPin();
                            }
                        } else {
                            // A network failure keeps the current state and entered PIN and only
                            // shows the request-failure note.
                            Util.logException(TAG, error, "setDisarmPin network failure");
                            setErrorNote(getString(R.string.error_request_failure));
                            hideProgress();
                        }
                    }
                });
    }

    /**
     * Maps error number 1113 to the current-PIN-incorrect text; any other number gives the literal
     * "Error".
     */
    private String getErrorMessage(int errno) {
        switch (errno) {
            case 1113:
                return getString(R.string.current_pin_incorrect);
            default:
                return "Error";
        }
    }

    private void showSuccess() {
        showPinCodeResult(false);
        showNumPad(false);
        setSubtitle(getString(R.string.disarm_pin_changed_ok));
        setProgressImage(R.drawable.tick_med_blue);

        // The TimerTask runs on the timer's own thread, so finish is passed back through
        // Util.runOnUiThread after 2 * 1000 = 2000 ms. The field is cleared first, so a later
        // onStop has nothing to cancel.
        mSuccessDelayTimer = new Timer();
        mSuccessDelayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSuccessDelayTimer = null;
                        finish();
                    }
                });
            }
        }, 2 * 1000);
    }
}
