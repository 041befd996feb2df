/*
 * Asks the signed-in user to re-enter their current password, then opens one of four follow-up
 * screens chosen by the int extra read into mPurpose. Typing enables Next once the field holds at
 * least six characters. Next hides the keyboard, waits 500 ms, and posts the password with the
 * stored access token to the check-password endpoint. On success nextStep records the verification
 * time and starts the target activity. For three purposes, when Util.canUseFingerPrint() is true,
 * tapping the field's end drawable opens a fingerprint dialog whose success also reaches nextStep,
 * and mIsButtonEnable blocks help and back while the request runs.
 */
package com.veltemex.eas.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.masteruser.UserListActivity;
import com.veltemex.eas.android.authentication.Authenticator;
import com.veltemex.eas.android.fragment.HelpFragment;
import com.veltemex.eas.android.fragment.ProgressFragment;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.ui.HelpWebView;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordSettingVerifyOldActivity extends BaseActivity {

    /**
     * Intent extra key read in onCreate with a default of -1. Any value outside the four constants
     * below gets the change-password title and matches no case in nextStep.
     */
    public static final String VERIFY_PASSWORD_PURPOSE = "verify_password_purpose";

    /**
     * Purpose values. They decide the title, whether the fingerprint shortcut is offered, the
     * fingerprint dialog type and the activity nextStep opens.
     */
    public static final int CHANGE_MOBILE_NUMBER = 1;
    public static final int CHANGE_PASSWORD = 2;
    public static final int VIEW_USER_LIST = 3;
    public static final int CHANGE_PIN_CODE = 4;

    @BindView(R.id.error_note) TextView mErrorNoteTextView;
    @BindView(R.id.password_edit) EditText mPasswordEdit;
    @BindView(R.id.btn_next) CenteredDrawableButton mNextButton;
    @BindView(R.id.toolbar_title) TextView mToolBarText;

    private HelpFragment mHelpDialog;
    private HelpWebView mHelpWebView;
    /**
     * Set true in onResume, false while the check-password request is pending, and true again on
     * either failure branch. Only showHelp and backPressed check it; Next and forgot password do
     * not.
     */
    private boolean mIsButtonEnable;
    private int mPurpose;
    /**
     * Read from PinCodeSettingActivity.RESET_USER_PIN, defaulting to true, and passed on unchanged
     * when the purpose is CHANGE_PIN_CODE.
     */
    private boolean isResetPinCode;

    /**
     * Next is enabled only when the text length is at least this value, checked on every text
     * change and again in onResume.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    private static final String TAG = "PasswordSettingVerifyOldActivity";
    TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Acts only on the soft keyboard's Done action, where event is null; a hardware Enter
            // arrives with a KeyEvent and is ignored. Returning false leaves the default Done
            // handling in place.
            if ((event == null) && (actionId == EditorInfo.IME_ACTION_DONE)
                    && mNextButton.isEnabled()) {
                nextStep();
            }
            return false;
        }
    };
    Authenticator.AuthListener mAuthListener = new Authenticator.AuthListener() {
        @Override
        public void onComplete(int resultCode, int requestCode, Object... resultData) {
            // Only result code 1 moves on; any other code leaves the user on this screen to type
            // the password.
            if (resultCode == 1) {
                nextStep();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_setting_verify_old);

        ButterKnife.bind(this);

        // Creates the help web view and starts loading its page before help is first tapped; later
        // calls reuse it.
        getHelpWebView();

        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mNextButton.setEnabled(s.length() >= MIN_PASSWORD_LEN);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mErrorNoteTextView.setVisibility(View.INVISIBLE);

        mPasswordEdit.setOnEditorActionListener(mEditorActionListener);

        mPurpose = getIntent().getIntExtra(VERIFY_PASSWORD_PURPOSE, -1);
        isResetPinCode = getIntent().getBooleanExtra(PinCodeSettingActivity.RESET_USER_PIN, true);
        setTitleText(mPurpose);

        // Drops every compound drawable unless the fingerprint shortcut applies. The block below
        // uses the same condition, so the drawable and its touch handler are present together or
        // not at all.
        if (!((mPurpose == VIEW_USER_LIST || mPurpose == CHANGE_PASSWORD || mPurpose == CHANGE_PIN_CODE )
                && Util.canUseFingerPrint())) {
            mPasswordEdit.setCompoundDrawables(null, null, null, null);
        }

        if ((mPurpose == VIEW_USER_LIST || mPurpose == CHANGE_PASSWORD || mPurpose == CHANGE_PIN_CODE)
                && Util.canUseFingerPrint()) {
            mPasswordEdit.setOnTouchListener(new View.OnTouchListener() {
                // Index into getCompoundDrawablesRelative(), whose order is start, top, end,
                // bottom, so 2 is the end drawable.
                private static final int DRAWABLE_END = 2;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Drawable drawableEnd =
                                mPasswordEdit.getCompoundDrawablesRelative()[DRAWABLE_END];
                        // A release counts as a drawable tap when its raw X is at or right of the
                        // field's right edge minus end padding minus drawable width. Example:
                        // right 1000, paddingEnd 20, width 60 gives raw X >= 920.
                        if (drawableEnd != null && event.getRawX() >= (mPasswordEdit.getRight()
                                - mPasswordEdit.getPaddingEnd()
                                - drawableEnd.getBounds().width())) {

                            // Dialog type 3 for VIEW_USER_LIST and 4 for CHANGE_PASSWORD. The
                            // default 2 is only reached for CHANGE_PIN_CODE, since this listener
                            // is installed only for these three purposes.
                            int fragmentType = 2;
                            if (mPurpose == VIEW_USER_LIST) {
                                fragmentType = 3;
                            } else if (mPurpose == CHANGE_PASSWORD) {
                                fragmentType = 4;
                            }
                            hideKeyboard();
                            Authenticator.getInstance(PasswordSettingVerifyOldActivity.this).
                                    showFingerprintDialog(fragmentType, mAuthListener);
                            // Consuming the event keeps the EditText from also handling the tap on
                            // the drawable.
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Unknown purposes, including the -1 default, fall back to the change-password title.
     */
    private void setTitleText(int purpose) {
        switch (purpose) {
            case CHANGE_MOBILE_NUMBER:
                mToolBarText.setText(getString(R.string.change_mobile_number_title));
                break;
            case CHANGE_PASSWORD:
                mToolBarText.setText(getString(R.string.change_password_title));
                break;
            case VIEW_USER_LIST:
                mToolBarText.setText(getString(R.string.edit_users_title));
                break;
            case CHANGE_PIN_CODE:
                mToolBarText.setText(getString(R.string.change_disarm_pin_title));
                break;
            default:
                mToolBarText.setText(getString(R.string.change_password_title));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-enables the gated buttons each time the screen comes back and recomputes Next for any
        // text already in the field.
        mIsButtonEnable = true;
        showKeyboard();
        mNextButton.setEnabled(mPasswordEdit.getText().length() >= MIN_PASSWORD_LEN);
    }

    @Override
    protected void onPause() {
        super.onPause();

        hideKeyboard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For CHANGE_PASSWORD this activity stays open under the next screen, so a RESULT_OK from
        // it closes this one too. The other purposes have already called finish in nextStep.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Created once and loaded with the change-password help page. showHelp hands this same
     * instance to the dialog each time.
     */
    private HelpWebView getHelpWebView() {
        if (mHelpWebView == null) {
            mHelpWebView = HelpFragment.createHelpWebView(this);
            mHelpWebView.loadUrl(HelpFragment.CHANGE_PASSWORD_SETTING_HELP);
        }
        return mHelpWebView;
    }

    @OnClick(R.id.help_container)
    void showHelp() {
        if (mIsButtonEnable) {
            hideKeyboard();
            if (mHelpDialog == null) {
                mHelpDialog = new HelpFragment();
            }
            
            // Skipped while the dialog is showing. isAdded is checked again inside the runnable
            // because a second tap can queue another show first. executePendingTransactions
            // applies the show at once, so that later check sees it.
            if (!mHelpDialog.isVisible()) {
                mHelpDialog.setWebView(getHelpWebView());
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mHelpDialog.isAdded()) {
                            mHelpDialog.show(getSupportFragmentManager(), "PasswordSetting1HelpFragment");
                            getSupportFragmentManager().executePendingTransactions();
                        }
                    }
                }, 50);
            }
        }
    }

    @OnClick(R.id.backContainer)
    void backPressed() {
        if (mIsButtonEnable) {
            hideKeyboard();
            finish();
        }
    }

    /**
     * Not gated by mIsButtonEnable, so it works even while a check is pending.
     */
    @OnClick(R.id.forgot_password_container)
    void gotoForgotPasswordPressed() {
        startActivity(new Intent(this, PasswordResetActivity.class));
    }

    @OnClick(R.id.btn_next)
    void next() {
        hideKeyboard();
        // The Handler is created on the UI thread, so submit runs there 500 ms after the keyboard
        // is asked to hide.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                submit();
            }
        }, 500);
    }

    private void submit() {
        JSONObject jsonObject = new JSONObject();

        try {
            // A JSONException here is ignored and the request is still sent with whatever was put.
            jsonObject.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
            jsonObject.put("password", mPasswordEdit.getText().toString());
        } catch (JSONException ignore) {
        }

        // Progress and the button gate are both undone on each failure branch. The success branch
        // dismisses progress but leaves the gate to onResume.
        ProgressFragment.showProgress(PasswordSettingVerifyOldActivity.this, "");
        mIsButtonEnable = false;
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().checkPassword(),
                jsonObject, new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable error) {
                        if (result != null) {
                            CommonResponse resp = (CommonResponse) result;
                            if (resp.isSuccess()) {
                                ProgressFragment.dismissProgress();
                                nextStep();
                                return;
                            } else {
                                Util.logException(TAG, error, "updateMobileNumber failure. resp = " + resp.toString());
                                showErrorNote(getString(R.string.change_password_incorrect));
                            }
                        } else {
                            Util.logException(TAG, error, "updateMobileNumber network failure");
                            // A null result means no parsed response came back, so a network error
                            // is shown rather than the wrong-password message.
                            showErrorNote(getString(R.string.network_error));
                        }
                        mIsButtonEnable = true;
                        ProgressFragment.dismissProgress();
                    }
                });
    }
    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mPasswordEdit.getWindowToken(), 0);
    }

    private void showErrorNote(String errString) {
        mErrorNoteTextView.setVisibility(View.VISIBLE);
        mErrorNoteTextView.setText(errString);
    }

    private void hideErrorNote() {
        mErrorNoteTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the error note and stores the verification time, then picks the target. MobileNumber,
     * UserList and PinCodeSetting finish this activity before the start; finish does not stop
     * startActivityForResult in the same call. CHANGE_PASSWORD stays open and passes the typed
     * text as "oldPassword".
     */
    private void nextStep() {
        Intent intent = null;
        hideErrorNote();
        saveVerifyPasswordTime(mPasswordEdit.getText().toString());

        switch (mPurpose) {
            case CHANGE_MOBILE_NUMBER:
                intent = new Intent(this, MobileNumberSettingActivity.class);
                finish();
                break;
            case CHANGE_PASSWORD:
                intent = new Intent(this, PasswordSettingEnterNewActivity.class);
                intent.putExtra("oldPassword", mPasswordEdit.getText().toString());
                break;
            case VIEW_USER_LIST:
                intent = new Intent(this, UserListActivity.class);
                finish();
                break;
            case CHANGE_PIN_CODE:
                intent = new Intent(this, PinCodeSettingActivity.class);
                intent.putExtra(PinCodeSettingActivity.RESET_USER_PIN, isResetPinCode);
                finish();
                break;
        }

        startActivityForResult(intent, 0);
    }

    private void saveVerifyPasswordTime(String password) {
        // Stores the current time in milliseconds since the epoch on the application object.
        EasApplication.getInstance().setLastPasswordVerificationTime((new Date()).getTime());
        // Writes the text currently in the field, read again here, to the user config under
        // "unknown" and applies it.
        EasCfg.getUserCfg().writeString("unknown", mPasswordEdit.getText().toString()).apply();
    }
}
