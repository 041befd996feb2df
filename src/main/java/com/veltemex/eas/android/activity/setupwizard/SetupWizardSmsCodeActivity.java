/*
 * Drives the six-digit SMS verification step of the setup wizard: a hidden EditText takes typed or
 * auto-filled digits, and its TextWatcher mirrors them into six TextViews and submits once all six
 * are present. submit posts the mobile number and code to the checkPasswordResetCode endpoint. On
 * success it replaces this screen with SetupWizardEmailActivity, forwarding every incoming extra
 * plus the accepted code. A CountDownTimer keeps the resend button disabled for 30 seconds at
 * start and 60 seconds after a resend. Codes delivered by VerificationCodeEvent are typed in
 * directly when the app is in the foreground, or held in mCode and submitted from onResume.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.authentication.VerificationCodeEvent;
import com.veltemex.eas.android.authentication.VerificationCodeManager;
import com.veltemex.eas.android.config.Config;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.RequestPasswordResetCode;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupWizardSmsCodeActivity extends BaseActivity {

    private static final String TAG = SetupWizardSmsCodeActivity.class.getSimpleName();
    /**
     * Number of digit boxes; the watcher fills or clears boxes up to this count and submits only
     * at exactly this length.
     */
    private static final int SMS_CODE_LENGTH = 6;

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.title_icon)
    ImageView mTitleIcon;

    @BindView(R.id.code_1)
    TextView mCode1;
    @BindView(R.id.code_2)
    TextView mCode2;
    @BindView(R.id.code_3)
    TextView mCode3;
    @BindView(R.id.code_4)
    TextView mCode4;
    @BindView(R.id.code_5)
    TextView mCode5;
    @BindView(R.id.code_6)
    TextView mCode6;

    @BindView(R.id.btn_resend)
    CenteredDrawableButton mResendButton;
    @BindView(R.id.editor_box)
    View mPinContainer;
    @BindView(R.id.hiddenEdit)
    EditText mHiddenEdit;
    @BindView(R.id.phone_num)
    TextView mPhoneNumTextView;
    @BindView(R.id.error_note)
    TextView mErrorNote;
    @BindView(R.id.back_button_container)
    View mBackButton;
    @BindView(R.id.step)
    TextView mStep;

    @BindView(R.id.image_logining)
    BusySpinner mLoadingIcon;

    /**
     * Taken from the "mobile" extra; it is shown masked and sent in both the check request and the
     * resend request.
     */
    private String mPhoneNumber;
    private boolean isBusy = false;
    /**
     * Shared between the initial countdown and the resend countdown; see disableResendButton for
     * when it is rebuilt.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Digit boxes in display order, so character i of the hidden text goes to element i.
     */
    private List<TextView> mViewList;
    /**
     * Code that arrived while the app was in the background; checkCode submits it and blanks it on
     * the next resume.
     */
    private String mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterEventBus in onDestroy, so onEvent can be delivered for the whole
        // life of the activity.
        registerEventBus();
        setContentView(R.layout.fragment_pwd_reset_sms_code);
        ButterKnife.bind(this);
        mTitle.setText(getString(R.string.login_setup));
        mTitleIcon.setImageResource(R.drawable.loginsetup);
        mStep.setVisibility(View.VISIBLE);


        // The order matters because the watcher maps character position i to mViewList.get(i).
        mViewList = new ArrayList<TextView>();
        mViewList.add(mCode1);
        mViewList.add(mCode2);
        mViewList.add(mCode3);
        mViewList.add(mCode4);
        mViewList.add(mCode5);
        mViewList.add(mCode6);

        mPhoneNumber = getIntent().getStringExtra("mobile");
        mPhoneNumTextView.setText(Util.maskPhoneNumber(mPhoneNumber));

        // Initial lockout of 30 seconds before the first resend is allowed.
        disableResendButton(30000);

        mHiddenEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any input hides a previous error, but an empty string, as set by clearCode,
                // leaves it visible, so a failure message survives the reset of the boxes.
                if (s.length() > 0) {
                    hideErrorNote();
                }

                //Populate the textview with text.
                for (int i = 0; i < s.length(); i++) {
                    TextView view = mViewList.get(i);
                    view.setText("" + s.toString().charAt(i));
                    view.setCompoundDrawables(null, null, null, null);
                }

                //Clear other textview and make underline.
                for (int i = s.length(); i < SMS_CODE_LENGTH; i++) {
                    TextView view = mViewList.get(i);
                    view.setText("");

                    // Each box gets its own drawable with explicit bounds, because
                    // setCompoundDrawables draws nothing for a drawable without bounds.
                    Drawable underLine = getResources().getDrawable(R.drawable.pin_line);
                    underLine.setBounds(0, 0, underLine.getMinimumWidth(), underLine.getMinimumHeight());
                    view.setCompoundDrawables(underLine, null, null, null);

                }
                // Reached from typing and also from autoFill setting the text; clearCode gives
                // length 0 and never submits.
                if (s.length() == SMS_CODE_LENGTH) {
                    // Code field is full, so submit the code.
                    submit(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * The binding calls this method and then onClick for the same tap on the back container.
     */
    @OnClick(R.id.back_button_container)
    void backButtonPressed() {
        onBackPressed();
    }


    /**
     * Tapping the digit area opens the keyboard for the hidden field, since the visible boxes are
     * plain TextViews that take no input.
     */
    @OnClick({R.id.back_button_container, R.id.btn_resend, R.id.editor_box})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.editor_box:
                showSoftKeyboard();
                break;
            case R.id.btn_resend:
                resendSmsCode();
                break;
            case R.id.back_button_container:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Capture the hidden editview.
        mHiddenEdit.requestFocus();
        checkCode();
    }

    private void submit(final String code) {
        // In this debug mode the server check is skipped, and the next screen gets a fixed code
        // instead of the typed one.
        if(Config.DEBUG_SETUP_WIZARD) {
            finish();
            Intent intent = new Intent(this, SetupWizardEmailActivity.class);
            intent.putExtras(getIntent().getExtras());
            intent.putExtra("verificationCode", "987654");
            startActivity(intent);
            return;
        }

        // The spinner replaces the resend button, and every branch of the callback below ends in
        // stopLoading.
        showLoading();

        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mPhoneNumber);
            params.put("verificationCode", code);
        } catch (JSONException e) {
            // Just do nothing
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().checkPasswordResetCode(), params, new RestResult(CommonResponse.class) {
            @Override
            public void postResult(Object o, Throwable t) {
                CommonResponse result = (CommonResponse) o;
                // A null result means no parsed response and is treated as a network failure; t is
                // only logged.
                if (result != null) {
                    if (result.isSuccess()) {
                        // Calling finish before starting the next screen removes this step from
                        // the back stack, so going back from the email screen does not return
                        // here.
                        finish();
                        Intent intent = new Intent(SetupWizardSmsCodeActivity.this, SetupWizardEmailActivity.class);
                        // All extras that reached this screen, such as "mobile", are forwarded,
                        // with the accepted code added as "verificationCode".
                        intent.putExtras(getIntent().getExtras());
                        intent.putExtra("verificationCode", code);
                        startActivity(intent);
                    } else {
                        Util.logException(TAG, t, "checkPasswordResetCode failed. - " + result.getErrorMessage());
                        handleServerError(result);
                    }
                } else {
                    Util.logException(TAG, t, "checkPasswordResetCode failed. network failure");
                    showErrorNote(getString(R.string.network_error));
                    clearCode();
                }

                stopLoading();
            }
        });
    }

    /**
     * Both branches show a note and then empty the boxes: error code 1103 uses a local string, and
     * any other code uses the server's message, which showErrorNote drops if it is empty.
     */
    private void handleServerError(CommonResponse result) {
        if(result.getErrorCode() == 1103) {
            showErrorNote(getString(R.string.login_setup_verification_code_incorrect));
            clearCode();
        } else {
            showErrorNote(result.getErrorMessage());
            clearCode();
        }
    }

    // Brings up the soft keyboard for the hidden code field.
    private void showSoftKeyboard() {

        // Focus has to be on the hidden field before showSoftInput is called for it.
        mHiddenEdit.setFocusable(true);
        mHiddenEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(mHiddenEdit, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Setting empty text runs the watcher with length 0, which blanks and underlines all six
     * boxes.
     */
    private void clearCode() {
        mHiddenEdit.setText("");
    }

    /**
     * Resets the boxes and the error, then starts the 60-second lockout before the request so
     * further taps are blocked. It posts only the mobile number to requestPasswordResetCode;
     * success shows a toast, and failure shows the server message or a network error.
     */
    private void resendSmsCode() {

        hideErrorNote();
        clearCode();

        disableResendButton(60000);

        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mPhoneNumber);
        } catch (JSONException e) {
            // do nothing
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().requestPasswordResetCode(), params, new RestResult(RequestPasswordResetCode.class) {
            @Override
            public void postResult(Object o, Throwable t) {
                if (o != null) {
                    RequestPasswordResetCode result = (RequestPasswordResetCode) o;
                    if (result.isSuccess()) {
                        ToastUtil.showToast(getString(R.string.sms_sent_successfully));
                    } else {
                        EasLogger.e(TAG, "requestPasswordResetCode failure - " + result.getErrorMessage());
                        showErrorNote(result.getErrorMessage());
                    }
                } else {
                    Util.logException(TAG, t, "requestPasswordResetCode - network failure");
                    showErrorNote(getString(R.string.network_error));
                }

                stopLoading();
            }
        });
    }

    /**
     * Disables the button and starts the shared timer. The time argument is used only when
     * mCountDownTimer is null, and only a 30000 ms timer clears the field on finish. So after the
     * first resend builds a 60000 ms timer, each later call restarts that same 60-second timer.
     */
    private void disableResendButton(final int time) {
        mResendButton.setEnabled(false);

        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(time, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Integer division rounds down, so 29500 ms remaining is shown as 29.
                    long countDownSeconds = millisUntilFinished / 1000;
                    String countdownString = getString(R.string.send_new_verification_code_countdown);

                    mResendButton.setText(String.format(countdownString, countDownSeconds));
                }

                public void onFinish() {
                    mResendButton.setText(getString(R.string.send_new_verification_code));
                    mResendButton.setEnabled(true);
                    if (time == 30000) {
                        mCountDownTimer = null;
                    }
                }
            };
        }

        mCountDownTimer.start();
    }

    private void showLoading() {
        isBusy = true;

        mResendButton.setVisibility(View.INVISIBLE);
        mLoadingIcon.show(true);

        hideErrorNote();
    }

    private void stopLoading() {
        mResendButton.setVisibility(View.VISIBLE);
        mLoadingIcon.show(false);
        isBusy = false;
    }

    /**
     * Empty or null messages are ignored, leaving the note as it was.
     */
    private void showErrorNote(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            mErrorNote.setVisibility(View.VISIBLE);
            mErrorNote.setText(errorMessage);
        }
    }

    private void hideErrorNote() {
        mErrorNote.setVisibility(View.INVISIBLE);
        mErrorNote.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so autoFill can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VerificationCodeEvent event) {
        autoFill();
    }

    private void autoFill() {
        String code = VerificationCodeManager.getInstance(getApplicationContext()).getVerificationCode();
        Log.e("Verification", "Code received");
        // A code of any other length is left in the manager and not used.
        if (code.length() == SMS_CODE_LENGTH) {
            VerificationCodeManager.getInstance(getApplicationContext()).clearVerificationCode();
            // In the foreground the text is set directly and the watcher submits it; in the
            // background, submission waits for onResume through mCode.
            if (!EasApplication.isAppAtBackground()) {
                mHiddenEdit.setText(code);
            } else {
                mCode = code;
            }
        }
    }

    /**
     * Called from onResume; blanking mCode after the submit keeps a later resume from sending the
     * same code again.
     */
    private void checkCode() {
        if (TextUtils.isEmpty(mCode)) return;
        if (mCode.length() == SMS_CODE_LENGTH) {
            submit(mCode);
            mCode = "";
        }
    }

}
