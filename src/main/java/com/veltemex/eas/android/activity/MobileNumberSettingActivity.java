/*
 * Lets the user enter a mobile number, either their own or another user's, then checks and
 * normalizes it and posts it to the server's update-mobile endpoint. onCreate reads the purpose
 * from the launching intent. It seeds the country-code picker with the current number, taken from
 * the user config for the own-number case or from intent extras for someone else. Tapping the back
 * container runs submit. submit either finishes unchanged or sends a POST whose callback saves the
 * number locally or returns it in the result intent. mIsButtonEnable gates the help and back taps:
 * it is set in onResume, cleared while a request is in flight and restored on failure.
 */
package com.veltemex.eas.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import com.veltemex.eas.android.ui.EasAlertDialogBuilder;
import com.veltemex.eas.android.ui.HelpWebView;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;
import com.hbb20.CountryCodePicker;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileNumberSettingActivity extends BaseActivity {
    private static final String TAG = MobileNumberSettingActivity.class.getSimpleName();

    /**
     * Intent extra key for the purpose. Its int values are PURPOSE_FOR_ME = 1 and
     * PURPOSE_FOR_OTHER = 2, the reverse of NicknameSettingActivity's numbering, so callers must
     * use this class's constants.
     */
    public static final String UPDATE_MOBILE_PURPOSE = "update_mobile";
    public static final int PURPOSE_FOR_ME = 1;
    public static final int PURPOSE_FOR_OTHER = 2;

    @BindView(R.id.mobile_number_edit)
    EditText mMobileNumberEdit;
    @BindView(R.id.toolbar_title)
    TextView mToolBarText;
    @BindView(R.id.ccp)
    CountryCodePicker mCountryCodePicker;
    @BindView(R.id.note)
    TextView mSubtitle;

    /**
     * True after onResume and after a failed request, false while a request runs; showHelp and
     * backPressed do nothing while it is false, so a second tap cannot send another update.
     */
    private boolean mIsButtonEnable;
    private int mUserId;
    private String mNickname;
    /**
     * Number the entry starts from; submit compares the normalized input with it and finishes with
     * RESULT_CANCELED instead of calling the server when they match.
     */
    private String mOldMobileNumber;

    private HelpWebView mHelpWebView;
    private HelpFragment mHelpDialog;

    /**
     * Stays the own-number case when the intent has no purpose extra.
     */
    private int mPurpose = PURPOSE_FOR_ME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number);
        ButterKnife.bind(this);
        mToolBarText.setText(getString(R.string.change_mobile_number_title));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Reformats the text as it is typed using New Zealand number rules; on API levels
            // below 21 the field is left unformatted.
            mMobileNumberEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher("NZ"));
        }

        Intent intent = getIntent();
        if (intent != null) {
            mPurpose = intent.getIntExtra(UPDATE_MOBILE_PURPOSE, PURPOSE_FOR_ME);
        }

        // Links the picker to the edit field so getFullNumber in submit combines the chosen
        // country code with the typed digits; the picker only offers Australia and New Zealand.
        mCountryCodePicker.registerCarrierNumberEditText(mMobileNumberEdit);
        mCountryCodePicker.setCustomMasterCountries("au,nz");
        mCountryCodePicker.showNameCode(false);
        // For another user every value comes from extras, and userId is -1 when absent; the help
        // link is hidden with INVISIBLE, which keeps its space in the layout.
        if (mPurpose == PURPOSE_FOR_OTHER) {
            mUserId = intent.getIntExtra("userId", -1);
            mNickname = intent.getStringExtra("nickname");
            mSubtitle.setText(getString(R.string.new_mobile_number_for_somebody, mNickname));
            mOldMobileNumber = intent.getStringExtra("mobile");
            findViewById(R.id.help_container).setVisibility(View.INVISIBLE);
        } else {
            // The own number is read from the stored user config, empty if none was saved, and the
            // help page starts loading now so it is ready when help is tapped.
            mOldMobileNumber = EasCfg.getUserCfg().readString("mobile", "");
            //Pre-fetch help web view content
            getHelpWebView();
        }
        // Only a non-empty old number is pushed into the picker, which splits it into country code
        // and local part.
        if (!TextUtils.isEmpty(mOldMobileNumber)) {
            mCountryCodePicker.setFullNumber(mOldMobileNumber);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the buttons each time the screen returns to the foreground.
        showKeyboard();
        mIsButtonEnable = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any progress overlay before pausing so it is not left on screen.
        ProgressFragment.dismissProgress();
        hideKeyboard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        checkAutoLogin();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-right exit animation to every finish, including the cancel paths.
        overridePendingTransition(0, R.anim.slide_right_animation);
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type straight away.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mMobileNumberEdit.getWindowToken(), 0);
    }

    private void showNumberFormatError(String errorTitle) {
        AlertDialog dialog = EasAlertDialogBuilder.createDialog(this);
        dialog.setTitle(errorTitle);
        dialog.setMessage(getString(R.string.do_you_want_to_try_again));
        // OK only closes the dialog so the user can correct the number; No cancels and leaves the
        // screen.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }

    private void showNetworkError(String errorTitle) {
        AlertDialog dialog = EasAlertDialogBuilder.createDialog(this);
        dialog.setTitle(errorTitle);
        dialog.setMessage(getString(R.string.please_try_again_later));
        // Unlike the format error, this dialog offers only OK and keeps the screen open so the
        // user can retry.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    /**
     * Reduces a number to an optional leading plus followed by ASCII digits, dropping spaces,
     * dashes and other symbols; for example "+64 21-555 1234" becomes "+64215551234", and empty or
     * null input gives "".
     */
    private String normalizeNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }

        StringBuilder normalizedNumber = new StringBuilder();
        int len = number.length();
        for (int i = 0; i < len; i++) {
            char c = number.charAt(i);
            // Character.digit() supports ASCII and Unicode digits (fullwidth, Arabic-indic, etc.)
            int digit = Character.digit(c, 10);
            if (digit != -1) {
                normalizedNumber.append(digit);
            } else if (normalizedNumber.length() == 0 && c == '+') {
                normalizedNumber.append(c);
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                // On the first letter the whole input is restarted after mapping letters to keypad
                // digits, so "0800 FLOWER" is handled as "0800 356937".
                return normalizeNumber(PhoneNumberUtils.convertKeypadLettersToDigits(number));
            }
        }
        return normalizedNumber.toString();
    }

    private void submit() {
        // The blank and format checks run on the picker's full number before normalization; either
        // failure shows a dialog and sends nothing.
        final String tmpUserInput = mCountryCodePicker.getFullNumber();
        if (TextUtils.isEmpty(tmpUserInput)) {
            showNumberFormatError(getString(R.string.mobile_number_cannot_be_blank));
            return;
        }
        if (!Util.isValidPhoneNumber(tmpUserInput)) {
            showNumberFormatError(getString(R.string.invalid_mobile_number_format));
            return;
        }

        // Normalizing before comparing means a reformatted but identical number still counts as
        // unchanged.
        final String normalizedNumber = normalizeNumber(tmpUserInput);
        if (normalizedNumber.equals(mOldMobileNumber)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
                jsonObject.put("mobileNumber", normalizedNumber);
                // userId is added to the request only in the other-user case.
                if (mPurpose == PURPOSE_FOR_OTHER) {
                    jsonObject.put("userId", mUserId);
                }
            } catch (JSONException e) {
            }
            ProgressFragment.showProgress(this, "Update new nickname");
            // Blocks further back and help taps until the callback either finishes the screen or
            // re-enables them.
            mIsButtonEnable = false;
            RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().updateMobileNumber(), jsonObject,
                    new RestResult(CommonResponse.class) {
                        @Override
                        public void postResult(Object resultObj, Throwable throwable) {
                            if (resultObj != null) {
                                CommonResponse resp = (CommonResponse) resultObj;
                                if (resp.isSuccess()) {
                                    // Another user's number goes back to the caller under
                                    // "mobile", while the own number is written to the user config
                                    // instead; both paths report RESULT_OK.
                                    if (mPurpose == MobileNumberSettingActivity.PURPOSE_FOR_OTHER) {
                                        Intent intent = new Intent();
                                        intent.putExtra("mobile", normalizedNumber);
                                        setResult(RESULT_OK, intent);
                                    } else {
                                        if (EasCfg.getUserCfg() != null) {
                                            EasCfg.getUserCfg().writeString("mobile", normalizedNumber).apply();
                                        }
                                        setResult(RESULT_OK);
                                    }
                                    // On success the method returns here, so the re-enable lines
                                    // below run only after a failure.
                                    finish();
                                    ProgressFragment.dismissProgress();
                                    return;
                                } else {
                                    // When the server refuses, its own error message becomes the
                                    // dialog title.
                                    Util.logException(TAG, throwable, "updateMobileNumber failure. resp = " + resp.toString());
                                    showNetworkError(resp.getErrorMessage());
                                }
                            } else {
                                // A null result is treated as a network failure and shows the
                                // generic network error.
                                Util.logException(TAG, throwable, "updateMobileNumber network failure");
                                showNetworkError(getString(R.string.network_error));
                            }
                            mIsButtonEnable = true;
                            ProgressFragment.dismissProgress();
                        }
                    });
        }
    }

    /**
     * Creates the help web view once and starts loading the mobile-number help page; later calls
     * return the same instance.
     */
    private HelpWebView getHelpWebView() {
        if (mHelpWebView == null) {
            mHelpWebView = HelpFragment.createHelpWebView(this);
            mHelpWebView.loadUrl(HelpFragment.MOBILE_NUMBER_SETTING_HELP);
        }
        return mHelpWebView;
    }

    @OnClick(R.id.help_container)
    void showHelp() {
        // Ignored while a request is in flight; one HelpFragment is reused across taps.
        if (mIsButtonEnable) {
            hideKeyboard();
            if (mHelpDialog == null) {
                mHelpDialog = new HelpFragment();
            }
            if (!mHelpDialog.isVisible()) {
                mHelpDialog.setWebView(getHelpWebView());
                // Shows the dialog through Util.runOnUiThread with an argument of 50. The isAdded
                // recheck inside stops several queued taps from adding it twice, and
                // executePendingTransactions applies the add at once so the next tap sees it.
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
    }

    @OnClick(R.id.backContainer)
    void backPressed() {
        // The back control doubles as the save action: it submits, and the screen closes only from
        // submit or its dialogs.
        if (mIsButtonEnable) {
            hideKeyboard();
            submit();
        }
    }

}
