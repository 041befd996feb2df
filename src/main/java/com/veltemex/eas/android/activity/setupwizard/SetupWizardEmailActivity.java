/*
 * Login-setup step that takes a username from the email editor and posts it to the
 * password-reset-token endpoint. It sends either the invitation token or the mobile number and
 * verification code read from the incoming intent. On success it opens SetupWizardNewPwdActivity
 * with the returned token. Server errors show in the error note or a dialog, and network failures
 * show in the error note. The next button gives way to a spinner while the request runs. The
 * password-reset layout is reused, with title, icon, step label and subtitle adjusted in onCreate.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import com.veltemex.eas.android.rest.entity.GetPasswordResetToken;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.ui.EasAlertDialogBuilder;
import com.veltemex.eas.android.ui.EmailAddressEditor;
import com.veltemex.eas.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupWizardEmailActivity extends BaseActivity {
    private static final String TAG = SetupWizardEmailActivity.class.getSimpleName();

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.title_icon)
    ImageView mTitleIcon;
    @BindView(R.id.back_button_container)
    View mBackButton;
    @BindView(R.id.step)
    TextView mStep;
    @BindView(R.id.enter_email_text)
    TextView mSubTitle;
    @BindView(R.id.password)
    EmailAddressEditor mEmailEdit;
    @BindView(R.id.btn_next)
    CenteredDrawableButton mNextButton;
    @BindView(R.id.error_note)
    TextView mErrorNote;
    @BindView(R.id.image_logining)
    BusySpinner mLoadingImage;
    private boolean isBusy = false;

    /**
     * Read once from the extras "mobile", "verificationCode" and "t"; mPhoneNumber may later be
     * replaced by a mobile number returned from the server.
     */
    private String mPhoneNumber;
    private String mVerificationCode;
    private String mInvitationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pwd_reset_main);
        ButterKnife.bind(this);

        mTitle.setText(getString(R.string.login_setup));
        mTitleIcon.setImageResource(R.drawable.loginsetup);
        mStep.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the subtitle's space in the layout, unlike GONE.
        mSubTitle.setVisibility(View.INVISIBLE);

        mPhoneNumber = getIntent().getStringExtra("mobile");
        mVerificationCode = getIntent().getStringExtra("verificationCode");
        mInvitationCode = getIntent().getStringExtra("t");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears an earlier error whenever the screen comes back into view, such as after
        // returning from the next step.
        hideErrorNote();
    }
    @OnClick({R.id.back_button_container, R.id.btn_next})
    void onClick(View clickedView){
        switch (clickedView.getId()){
            case R.id.back_button_container:
                onBackPressed();
                break;
            case R.id.btn_next:
                submit();
                break;

        }
    }
    private void submit(){
        // The debug path skips the request and passes a fixed token and the typed username.
        if(Config.DEBUG_SETUP_WIZARD){
            Intent intent = new Intent(SetupWizardEmailActivity.this, SetupWizardNewPwdActivity.class);
            intent.putExtras(getIntent().getExtras());
            intent.putExtra("passwordResetToken", "i am password reset token");
            intent.putExtra("username", mEmailEdit.getText());
            startActivity(intent);
            return;
        }
        hideErrorNote();
        showLoading();
        JSONObject json = new JSONObject();
        try {
            // A non-empty "t" extra takes precedence: only verificationToken is sent, for example
            // {"verificationToken":"abc","username":...}; otherwise verificationCode and mobile
            // are sent.
            if(TextUtils.isEmpty(mInvitationCode)){
                json.put("verificationCode", mVerificationCode);
                json.put("mobile", mPhoneNumber);
            }else {
                json.put("verificationToken",mInvitationCode);
            }

            json.put("username", mEmailEdit.getText());
        }catch (JSONException e){

        }

        // postResult receives the parsed GetPasswordResetToken, or null together with a throwable;
        // null is handled as a network failure.
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getPasswordResetToken(), json, new RestResult(GetPasswordResetToken.class) {
            @Override
            public void postResult(Object result, Throwable throwable) {
                GetPasswordResetToken getPasswordResetToken = (GetPasswordResetToken)result;
                if (getPasswordResetToken != null) {
                    if (getPasswordResetToken.isSuccess()) {
                        Intent intent = new Intent(SetupWizardEmailActivity.this, SetupWizardNewPwdActivity.class);
                        intent.putExtra("passwordResetToken", getPasswordResetToken.getPasswordResetToken());
                        intent.putExtra("username", mEmailEdit.getText());
                        // The server's mobile number replaces the stored one only when it is
                        // non-empty.
                        if (!TextUtils.isEmpty(getPasswordResetToken.getMobile())){
                            mPhoneNumber = getPasswordResetToken.getMobile();
                            intent.putExtra("mobile", getPasswordResetToken.getMobile());
                        }
                        // putExtras runs after the putExtra calls, so any incoming extra with the
                        // same key, such as "mobile" or "username", overwrites the value just set.
                        intent.putExtras(getIntent().getExtras());
                        startActivity(intent);
                    } else {
                        EasLogger.e(TAG, "getPasswordResetToken failure: " + getPasswordResetToken.getErrorMessage());
                        handleServerError(getPasswordResetToken);
                    }
                } else {
                    Util.logException(TAG, throwable, "getPasswordResetToken network failure");
                    showErrorNote(getString(R.string.network_error));
                }
                // Runs on every outcome, so the next button always returns and the spinner stops.
                stopLoading();
            }
        });
    }
    private void handleServerError(GetPasswordResetToken getPasswordResetToken){
        // Code 1117 shows a fixed invalid-address text in the note, 1118 shows the server message
        // in a dialog with only a yes button, and any other code shows the server message in the
        // note.
        switch (getPasswordResetToken.getErrorCode()){
            case 1117:
                showErrorNote(getString(R.string.login_setup_invalid_email_address));
                break;
            case 1118:
                AlertDialog alertDialog = EasAlertDialogBuilder.createDialog(this);
                alertDialog.setMessage(getPasswordResetToken.getErrorMessage());
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), (DialogInterface.OnClickListener) null);
                alertDialog.show();
                break;
            default:
                showErrorNote(getPasswordResetToken.getErrorMessage());
                break;
        }
    }
    private void showLoading() {
            isBusy = true;
            mNextButton.setVisibility(View.INVISIBLE);
            mLoadingImage.show(true);
    }

    private void stopLoading() {
            mNextButton.setVisibility(View.VISIBLE);
            mLoadingImage.show(false);
            isBusy = false;
    }

    private void showErrorNote(String msg){
        // An empty or null message leaves the note unchanged; after hideErrorNote that means
        // hidden.
        if (!TextUtils.isEmpty(msg)) {
            mErrorNote.setVisibility(View.VISIBLE);
            mErrorNote.setText(msg);
        }
    }

    private void hideErrorNote(){
        // The text is cleared as well, so a stale message cannot appear if the note is made
        // visible again.
        mErrorNote.setText("");
        mErrorNote.setVisibility(View.INVISIBLE);
    }
}
