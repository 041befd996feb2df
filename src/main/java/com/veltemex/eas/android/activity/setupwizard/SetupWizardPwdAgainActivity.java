/*
 * Second step of a password setup in the setup wizard: it asks the user to type again the new
 * password given by the previous screen. When both match, it posts the reset token and the new
 * password to the resetPassword REST endpoint. onCreate reads the newPassword, passwordResetToken
 * and username extras. On success the whole extras bundle is passed on to
 * SetupWizardDisarmSettingActivity. showLoading and stopLoading surround the request and swap the
 * next button for a spinner, and failures are shown in the error note.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.config.Config;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.ui.PasswordEditText;
import com.veltemex.eas.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupWizardPwdAgainActivity extends BaseActivity {

    private static final String TAG = SetupWizardPwdAgainActivity.class.getSimpleName();

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.title_icon)
    ImageView mTitleIcon;

    @BindView(R.id.step)
    TextView mStep;

    @BindView(R.id.second_title)
    TextView mSecondTitle;

    @BindView(R.id.password)
    PasswordEditText mPasswordEdit;

    @BindView(R.id.btn_next)
    CenteredDrawableButton mNextButton;

    @BindView(R.id.image_logining)
    BusySpinner mLoadingImage;

    @BindView(R.id.error_note)
    TextView mErrorNote;

    private String mPasswordResetToken;
    private String mNewPassword;
    private String mUserName;

    /**
     * True from showLoading until stopLoading runs in the request callback.
     */
    private boolean isBusy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_pwd_reset_reenter_pwd);
        // Must come after setContentView, because the bound fields stay unset until the layout's
        // views exist.
        ButterKnife.bind(this);

        mTitle.setText(getString(R.string.login_setup));
        mTitleIcon.setImageResource(R.drawable.loginsetup);
        mStep.setVisibility(View.VISIBLE);

        mNextButton.setDrawableLeft(R.drawable.password_reset_1_button_icon_selector);

        Intent intent = getIntent();
        // If the extra is absent this is null, and nextClicked's equals check then rejects any
        // input.
        mNewPassword = intent.getStringExtra("newPassword");
        mPasswordResetToken = intent.getStringExtra("passwordResetToken");
        mUserName = intent.getStringExtra("username");
        String text = getString(R.string.enter_new_password_again_html);
        mSecondTitle.setText(Html.fromHtml(text));
    }

    @OnClick(R.id.btn_next)
    void nextClicked() {
        String password = mPasswordEdit.getText().toString();
        // Empty input is rejected first; otherwise the text must equal the stored password
        // exactly, so typing "abc" when "abd" is stored shows the mismatch note and sends nothing.
        if (TextUtils.isEmpty(password) || !password.equals(mNewPassword)) {
            showErrorNote(getString(R.string.login_setup_password_not_match));
            return;
        }

        // A mismatch note from an earlier attempt stays on screen until submit hides it.
        submit();
    }

    @OnClick(R.id.back_button_container)
    void backClicked() {
        onBackPressed();
    }

    private void showLoading(){
        isBusy = true;

        mNextButton.setVisibility(View.INVISIBLE);
        mLoadingImage.show(true);
    }

    private void stopLoading(){
        mNextButton.setVisibility(View.VISIBLE);
        mLoadingImage.show(false);

        isBusy = false;
    }

    /**
     * Empty text is ignored, so a blank server error message leaves the note as hideErrorNote left
     * it: empty and invisible.
     */
    private void showErrorNote(String text) {
        if (!TextUtils.isEmpty(text)) {
            mErrorNote.setVisibility(View.VISIBLE);
            mErrorNote.setText(text);
        }
    }

    private void hideErrorNote() {
        mErrorNote.setText("");
        // INVISIBLE rather than GONE keeps the note's space in the layout, so the screen does not
        // shift when the note appears.
        mErrorNote.setVisibility(View.INVISIBLE);
    }

    private void submit() {
        // With the debug flag on, no request is made and the flow moves straight to the next
        // screen.
        if (Config.DEBUG_SETUP_WIZARD) {
            // Finishing before starting the next activity takes this screen off the back stack, so
            // pressing back later does not return here.
            finish();
            Intent intent = new Intent(this, SetupWizardDisarmSettingActivity.class);
            Bundle bundle = getIntent().getExtras();
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            showLoading();
            hideErrorNote();

            // JSONObject.put with a null value removes the key, so a missing token or password is
            // left out of the body rather than sent as null.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("passwordResetToken", mPasswordResetToken);
                jsonObject.put("newPassword", mNewPassword);
            } catch (JSONException e) {/*ignore*/}

            RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().resetPassword(), jsonObject, new RestResult(CommonResponse.class) {
                @Override
                public void postResult(Object dataObject, Throwable ex) {
                    // The cast comes before the null check, which is fine, because casting null
                    // succeeds and the response is used only inside the check.
                    CommonResponse response = (CommonResponse)dataObject;
                    // A null dataObject is treated as a network failure, and ex is logged instead
                    // of a server response.
                    if (dataObject != null){
                        if (response.isSuccess()){
                            finish();
                            Intent intent = new Intent(SetupWizardPwdAgainActivity.this, SetupWizardDisarmSettingActivity.class);
                            Bundle bundle = getIntent().getExtras();
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            EasLogger.e(TAG, "[DEBUG]request resetPassword failed. response = " + response.toString());
                            showErrorNote(response.getErrorMessage());
                        }
                    } else {
                        Util.logException(TAG, ex, "resetPassword failure. network failure.");
                        showErrorNote(getString(R.string.connect_failure));
                    }

                    // Runs for success, server rejection and network failure alike, so the spinner
                    // is always hidden and the next button comes back.
                    stopLoading();
                }
            });
        }
    }
}
