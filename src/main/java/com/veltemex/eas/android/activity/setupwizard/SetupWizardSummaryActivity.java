/*
 * Final setup-wizard screen: initValue shows the mobile number, user name and authentication type
 * from intent extras. The login button posts the user name, the "newPassword" extra and the
 * terminal id to the login endpoint. On success it records the verification time, reports the
 * notification token, writes app-wide flags, creates and fills the per-user config with the
 * returned tokens, role and chosen auth type, and opens LoginActivity. A failure shows the server
 * message or a connection error, and the spinner is cleared in every outcome.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.LoginResponse;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupWizardSummaryActivity extends BaseActivity {

    private static final String TAG = SetupWizardSummaryActivity.class.getSimpleName();

    @BindView(R.id.mobile_phone)
    TextView mMobilePhone;
    @BindView(R.id.email_address)
    TextView mEmailAddress;
    @BindView(R.id.disarm_method)
    TextView mDisarmMethod;

    @BindView(R.id.btn_login)
    CenteredDrawableButton mNextButton;
    @BindView(R.id.error_note)
    TextView mErrorNote;
    @BindView(R.id.load_icon)
    BusySpinner mLoadingImage;

    /**
     * Set from the "username" extra; it is displayed as the email address and also passed to
     * initUserCfg on login.
     */
    private String mUserName;
    private String mDisarmPin;
    private String mPassword;
    /**
     * Raw "auth_type" extra; it is shown through getAuthTypeText and stored as "auth_type" in the
     * user config on login.
     */
    private int mAuthType;

    private boolean isBusy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_wizard_summary);
        ButterKnife.bind(this);

        initValue();
    }

    @OnClick(R.id.btn_login)
    void loginClicked() {
        hideErrorNote();
        showLoading();

        JSONObject params = new JSONObject();
        // The password is read from the intent on each click rather than kept in a field.
        String password = getIntent().getStringExtra("newPassword");
        try {
            params.put("username", mUserName);
            params.put("password", password);
            params.put("terminalId", Util.getTerminalId());
        } catch (JSONException e) {
            // just do nothing
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().login(), params, new RestResult(LoginResponse.class) {
            @Override
            public void postResult(final Object o, final Throwable t) {
                LoginResponse result = (LoginResponse) o;

                // A null result is treated as a network failure, and the throwable is only logged.
                if (result != null) {
                    if (result.isSuccess()) {
                        EasApplication.getInstance().setLastPasswordVerificationTime(new Date().getTime());
                        EasApplication.getInstance().reportFirebaseNotificationToken();
                        EasLogger.i(TAG, "login successfully");

                        EasCfg.getEasCfg().dumpEasCfg();
                        // The app-wide config gets the logged-in flag, the user name and
                        // first_time_use false, and forceApply is called before the per-user
                        // config is touched.
                        EasCfg.getEasCfg()
                                .writeBoolean("logined", true)
                                .writeString("user_name", mUserName)
                                .writeBoolean("first_time_use", false).forceApply();
                        EasCfg.getEasCfg().dumpEasCfg();

                        // initUserCfg is called with mUserName before getUserCfg is written to, so
                        // this order has to stay when the block is changed.
                        EasCfg.initUserCfg(mUserName);
                        EasCfg.getUserCfg()
                                .writeString("access token", result.getAccessToken())
                                .writeString("refresh token", result.getRefreshToken())
                                .writeInt("user_role", result.getUserRole())
                                .writeInt("auth_type", mAuthType).forceApply();
                        EasCfg.getUserCfg().dumpEasCfg();
                        gotoLogin();
                    } else {
                        EasLogger.e(TAG, "login failed - " + result.getErrorMessage());
                        showErrorNote(result.getErrorMessage());
                    }
                } else {
                    Util.logException(TAG, t, "log failed - network failure");
                    showErrorNote(getString(R.string.connect_failure));
                }

                // Runs after success and after both failure paths; on success gotoLogin has
                // already started the next screen.
                stopLoading();
            }
        });
    }

    /**
     * If a LoginActivity is already in the task, CLEAR_TOP finishes the activities above it;
     * NEW_TASK goes with an intent built on the application context.
     */
    private void gotoLogin() {
        Intent intent = new Intent(EasApplication.getInstance(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @OnClick(R.id.back_button_container)
    void backClicked() {
        onBackPressed();
    }

    private void initValue() {
        String phoneNumber = getIntent().getStringExtra("mobile");
        mUserName = getIntent().getStringExtra("username");

        // The value is -1 when the extra is missing, which getAuthTypeText turns into an empty
        // label.
        mAuthType = getIntent().getIntExtra("auth_type", -1);
        mDisarmPin = getIntent().getStringExtra("pin");

        mMobilePhone.setText(Util.formatPhoneNumber(phoneNumber));
        mEmailAddress.setText(mUserName);
        mDisarmMethod.setText(getAuthTypeText(mAuthType));
    }

    /**
     * Values 1 to 3 map to the no-authentication, PIN code and fingerprint labels, and any other
     * value, including -1, gives an empty string.
     */
    private String getAuthTypeText(int authType) {
        switch (authType) {
            case 1:
                return getString(R.string.login_setup_no_authentication);
            case 2:
                return getString(R.string.pin_code);
            case 3:
                return getString(R.string.fingerprint);
        }

        return "";
    }

    private void showLoading() {
        isBusy = true;

        // The spinner takes the button's place, and an invisible button takes no clicks, so no
        // second login starts while one is pending.
        mNextButton.setVisibility(View.INVISIBLE);
        mLoadingImage.show(true);
    }

    private void stopLoading() {
        mNextButton.setVisibility(View.VISIBLE);
        mLoadingImage.show(false);
        isBusy = false;
    }

    /**
     * Empty or null messages are skipped, so the note stays hidden after hideErrorNote.
     */
    private void showErrorNote(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            mErrorNote.setVisibility(View.VISIBLE);
            mErrorNote.setText(errorMessage);
        }
    }

    private void hideErrorNote() {
        mErrorNote.setText("");
        mErrorNote.setVisibility(View.INVISIBLE);
    }
}
