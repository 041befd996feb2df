/*
 * Collects a new user's mobile number through a country picker limited to Australia and New
 * Zealand, with New Zealand preselected. Once the picker reports a valid number, it looks the
 * number up on the server in the background, so the next button can be relabelled for an existing
 * user. Pressing next runs the lookup again after an 800 ms delay, with a progress indicator. It
 * then opens AttachOldUserActivity with purpose 5 if the user exists, or NewUserNameActivity with
 * purpose 1 if not. The setup button skips the lookup and opens NewUserNameActivity with purpose
 * 2. mMobileNumber stops the same number from being queried twice, and isActive makes background
 * replies be ignored while the screen is paused.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.fragment.ProgressFragment;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.QueryUserByMobileResponse;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;
import com.hbb20.CountryCodePicker;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserInviteMobileActivity extends BaseActivity {
    private static final String TAG = NewUserInviteMobileActivity.class.getSimpleName();
    @BindView(R.id.btn_next)
    CenteredDrawableButton mButtonNext;
    @BindView(R.id.btn_setup)
    CenteredDrawableButton mButtonSetup;
    @BindView(R.id.ccp)
    CountryCodePicker mCountryCodePicker;
    @BindView(R.id.mobile_number_edit)
    EditText mMobileEdit;
    @BindView(R.id.help_container)
    View       mHelpContainer;
    @BindView(R.id.toolbar_title)
    TextView   mTitle;

    /**
     * Holds -1 when the launching intent has no areaNo extra. Only values other than -1 are
     * forwarded to the screens started from here.
     */
    private int              areaNo;
    /**
     * Holds the last number handed to queryUser, starting empty. A new number is queried only when
     * its normalized form differs from this one.
     */
    private String           mMobileNumber      = "";
    /**
     * Holds the handle from callApi for the latest background lookup. Each new query overwrites
     * it.
     */
    private RestApiCaller.Cancellable mQueryUserCallHandler = null;
    /**
     * Set to true in onResume and false in onPause. QueryUserRestResult drops any reply that
     * arrives while it is false.
     */
    private boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_mobile);
        ButterKnife.bind(this);
        // Linking the edit text lets the picker read and auto-format the typed digits and judge
        // their validity. Both getFullNumber and the validity listener below depend on this link.
        mCountryCodePicker.registerCarrierNumberEditText(mMobileEdit);
        mCountryCodePicker.setCustomMasterCountries("au,nz");
        mCountryCodePicker.setCountryForNameCode("nz");
        mCountryCodePicker.showNameCode(false);
        mCountryCodePicker.setNumberAutoFormattingEnabled(true);
        // Next is enabled exactly while the number is valid. On each report of validity, a lookup
        // starts unless the normalized number is empty or equal to mMobileNumber. For example, if
        // the user deletes a digit and retypes it, the same valid number comes back and no second
        // query is sent.
        mCountryCodePicker.setPhoneNumberValidityChangeListener(new CountryCodePicker.PhoneNumberValidityChangeListener() {
            @Override
            public void onValidityChanged(boolean isValidNumber) {
                mButtonNext.setEnabled(isValidNumber);
                if (isValidNumber) {
                    String newNumber = Util.normalizePhoneNumber(mCountryCodePicker.getFullNumber());
                    if (!newNumber.equals(mMobileNumber) && !newNumber.isEmpty()) {
                        queryUser(newNumber);
                    }
                }
            }
        });

        // Next stays disabled until the picker first reports a valid number.
        mButtonNext.setEnabled(false);
        mHelpContainer.setVisibility(View.INVISIBLE);
        mTitle.setText(getString(R.string.new_user_setup_title));
        Intent intent = getIntent();
        if (intent != null) {
            // The -1 default is the "no area" marker that every forwarding branch checks.
            areaNo = intent.getIntExtra("areaNo", -1);
        }
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause, so late lookup replies stop changing the
        // views. The progress indicator is dismissed so it does not stay up over other screens.
        isActive = false;
        ProgressFragment.dismissProgress();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @OnClick(R.id.btn_next)
    void nextButtonPressed() {
        // The keyboard is hidden first, and the request waits 800 ms on a main-thread Handler. The
        // number is read inside the Runnable, so an edit made during the delay is what gets sent.
        hideKeyboard();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                ProgressFragment.showProgress(NewUserInviteMobileActivity.this, "");
                // Call the API to query user status.
                final String input = Util.normalizePhoneNumber(mCountryCodePicker.getFullNumber());
                JSONObject postData = new JSONObject();
                try {
                    postData.put("mobile", input);
                    // The stored access token goes into the same JSON body as the number.
                    // readString's second argument is the value used when no token is stored.
                    String accessToken = EasCfg.getUserCfg().readString("access token", "");
                    postData.put("accessToken", accessToken);
                } catch (JSONException e) {
                }
                // This reply decides which screen comes next. It does not depend on the background
                // lookup having finished or on the button label it set.
                RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().queryUserByMobile(),
                        postData, new RestResult(QueryUserByMobileResponse.class) {
                            @Override
                            public void postResult(Object data, Throwable exception) {
                                QueryUserByMobileResponse response = (QueryUserByMobileResponse) data;
                                // A null response is treated as a network failure: it is only
                                // logged, with no toast. A response that is not successful shows
                                // the server's error message to the user.
                                if (response != null) {
                                    if (response.isSuccess()) {
                                        if (response.isUserExists()) {
                                            // existing user.
                                            String nickname = response.getNickName();
                                            Intent intent = new Intent(NewUserInviteMobileActivity.this, AttachOldUserActivity.class);
                                            intent.putExtra("mobile", input);
                                            intent.putExtra("nickname", nickname);
                                            // Purpose codes in this flow are 5 here, 1 for a new
                                            // user identified by mobile, 2 from the setup button
                                            // and 6 from the resend screen.
                                            intent.putExtra("purpose", 5);
                                            if (areaNo != -1) {
                                                intent.putExtra("areaNo", areaNo);
                                            }
                                            startActivityForResult(intent, 1);
                                        } else {
                                            // new user
                                            Intent intent = new Intent(NewUserInviteMobileActivity.this, NewUserNameActivity.class);
                                            intent.putExtra("mobile", input);
                                            intent.putExtra("purpose", 1);
                                            if (areaNo != -1) {
                                                intent.putExtra("areaNo", areaNo);
                                            }
                                            startActivityForResult(intent, 1);
                                        }
                                    } else {
                                        EasLogger.e(TAG, "queryUserByMobile failes: " + response.getErrorMessage());
                                        ToastUtil.showToast(response.getErrorMessage());
                                    }
                                } else {
                                    EasLogger.e(TAG, "queryUserByMobile failure due to network failure");
                                }
                                // Every outcome reaches this line, including both failure paths,
                                // so the progress indicator is closed whenever a reply comes back.
                                ProgressFragment.dismissProgress();
                            }
                        });
            }
        }, 800);
    }

    @OnClick(R.id.btn_setup)
    void setupButtonPressed() {
        // This path sends no mobile extra. With purpose 2, NewUserNameActivity forwards to the PIN
        // screen instead of the result screen.
        Intent intent = new Intent(NewUserInviteMobileActivity.this, NewUserNameActivity.class);
        intent.putExtra("purpose", 2);
        if (areaNo != -1) {
            intent.putExtra("areaNo", areaNo);
        }
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.backContainer)
    void backButtonPressed() {
        // RESULT_CANCELED is set before leaving, so the caller can tell a back press apart from a
        // finished flow.
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    private void queryUser(String mobile) {
        // The number is recorded before the request is sent. Later validity reports for the same
        // number are then skipped, whether this request is still running, succeeds or fails.
        mMobileNumber = mobile;
        JSONObject postData = new JSONObject();
        try {
            postData.put("mobile", mMobileNumber);
            String accessToken = EasCfg.getUserCfg().readString("access token", "");
            postData.put("accessToken", accessToken);
        } catch (JSONException e) {
        }
        mQueryUserCallHandler = RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().queryUserByMobile(),
                postData, new QueryUserRestResult(QueryUserByMobileResponse.class, mMobileNumber));
    }


    /**
     * Remembers the number it was issued for, so a late reply for an older number cannot relabel
     * the button. The attach label is applied only if mMobile still equals the picker's current
     * normalized number.
     */
    class QueryUserRestResult extends RestResult {
        private String mMobile;

        public QueryUserRestResult(Class clazz, String mobile) {
            super(clazz);
            mMobile = mobile;
        }
        @Override
        public void postResult(Object data, Throwable exception) {
            // A reply that arrives while the screen is paused is dropped. It is not retried unless
            // the number changes, because mMobileNumber already holds this number.
            if (!isActive) {
                return;
            }
            QueryUserByMobileResponse response = (QueryUserByMobileResponse) data;
            if (response != null) {
                if (response.isSuccess()) {
                    if (response.isUserExists()) {
                        String newNumber = Util.normalizePhoneNumber(mCountryCodePicker.getFullNumber());
                        String nickname = response.getNickName();
                        if (mMobile.equals(newNumber)) {
                            mButtonNext.setText(getString(R.string.attach_user_to_this_panel, nickname));
                        }
                    } else {
                        // Restores the plain label, replacing any attach label left by an earlier
                        // number. Unlike the branch above, this one does not compare against the
                        // current number.
                        mButtonNext.setText(getString(R.string.next));
                    }
                } else {
                    EasLogger.e(TAG, "QueryUserMobile fails. Reason: " + response.getErrorMessage());
                }
            } else {
                EasLogger.e(TAG, "queryUserByMobile failed: Network failure");
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the mobile edit text's window token.
        inputMethodManager.hideSoftInputFromWindow(mMobileEdit.getWindowToken(), 0);
    }

    /**
     * Enables next by validating the raw text, then queries the raw, unnormalized text whenever it
     * differs from mMobileNumber and is not empty.
     */
    class MobileTextWatcher1 implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mButtonNext.setEnabled(Util.isValidPhoneNumber(s.toString()));
            String newNumber = s.toString();
            if(!newNumber.equals(mMobileNumber) && !newNumber.isEmpty()) {
                queryUser(newNumber);
            }
        }
    }


    class MobileTextWatcher2 extends PhoneNumberFormattingTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // super.afterTextChanged formats the text first. Validation then runs on the formatted
            // text, and the query uses its normalized form.
            super.afterTextChanged(s);
            mButtonNext.setEnabled(Util.isValidPhoneNumber(s.toString()));
            String newNumber = Util.normalizePhoneNumber(s.toString());
            if(!newNumber.equals(mMobileNumber) && !newNumber.isEmpty()) {
                queryUser(newNumber);
            }
        }
    }
}
