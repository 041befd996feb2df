/*
 * Confirms the new password on a second screen and submits the change. The Done key and the next
 * button both call next(), which compares the retype with the "newPassword" extra and, on a match,
 * calls submit(). submit posts the access token with the old and new password through
 * RestApiCaller, and mIsButtonEnable stays false until postResult runs. On success the screen
 * closes with RESULT_OK; a server error or network failure shows text in the error note instead,
 * and the user can try again.
 */
package com.veltemex.eas.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.fragment.ProgressFragment;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.ErrorCode;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step two of the password change: the new password is typed again and, when both match, sent
 * with the old one. RESULT_OK tells PasswordSettingEnterNewActivity to close as well.
 */
public class PasswordSettingEnterAgainActivity extends BaseActivity {

    private static final String TAG = PasswordSettingEnterAgainActivity.class.getSimpleName();

    private EditText mPasswordEdit;
    private TextView mErrorNoteTextView;
    private View mNextButton;

    private String mOldPassword;
    private String mNewPassword;
    /**
     * False while the request is in flight, so next and back are ignored.
     */
    private boolean mIsButtonEnable = true;

    TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A soft keyboard's action button delivers a null event, so only that Done press
            // submits, not a hardware key event; returning false lets the field's default handling
            // run as well.
            if (event == null && actionId == EditorInfo.IME_ACTION_DONE) {
                next();
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_setting_enter_again);

        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.change_password_title));
        ((TextView) findViewById(R.id.subtitle)).setText(Html.fromHtml(getString(R.string.enter_new_password_again_html)));

        mPasswordEdit = (EditText) findViewById(R.id.password_edit);
        mPasswordEdit.setOnEditorActionListener(mEditorActionListener);
        mErrorNoteTextView = (TextView) findViewById(R.id.error_note);
        // INVISIBLE keeps the note's space, so showing an error later does not move the views
        // below it.
        mErrorNoteTextView.setVisibility(View.INVISIBLE);

        mNextButton = findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        findViewById(R.id.backContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is ignored while the request runs, so the screen cannot close before
                // postResult decides the result.
                if (mIsButtonEnable) {
                    hideKeyboard();
                    finish();
                }
            }
        });

        // Both extras come from PasswordSettingEnterNewActivity; the old one may be null.
        mOldPassword = getIntent().getStringExtra("oldPassword");
        mNewPassword = getIntent().getStringExtra("newPassword");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over whatever comes next.
        hideKeyboard();
    }

    void next() {
        if (!mIsButtonEnable) {
            return;
        }
        // The text is compared exactly, with no trimming, so a trailing space makes the passwords
        // differ.
        String password = mPasswordEdit.getText().toString();
        // An empty retype never matches, even when the expected password is missing.
        if (TextUtils.isEmpty(password) || !password.equals(mNewPassword)) {
            showErrorNote(getString(R.string.change_password_not_match));
            return;
        }
        hideKeyboard();
        submit();
    }

    private void submit() {
        // Clears an earlier mismatch note before the request.
        hideErrorNote();

        JSONObject jsonObject = new JSONObject();
        try {
            // With no stored token the key is sent as an empty string.
            jsonObject.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
            jsonObject.put("oldPassword", mOldPassword);
            jsonObject.put("newPassword", mNewPassword);
        } catch (JSONException ignore) {
        }

        ProgressFragment.showProgress(this, "");
        // Set before the call, so a second tap while the progress shows returns at the top of
        // next().
        mIsButtonEnable = false;
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().updatePassword(),
                jsonObject, new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable error) {
                        ProgressFragment.dismissProgress();
                        // Re-enabled before any branch, so after a failure the user can retry or
                        // go back.
                        mIsButtonEnable = true;
                        if (result != null) {
                            CommonResponse resp = (CommonResponse) result;
                            if (resp.isSuccess()) {
                                // The toast is shown before finish, so it stays on screen as the
                                // activity closes.
                                ToastUtil.showToast(getString(R.string.password_changed_ok));
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Util.logException(TAG, error, "updatePassword failure. resp = " + resp.toString());
                                // The server's error code is turned into display text by
                                // ErrorCode.getErrorText.
                                showErrorNote(ErrorCode.getErrorText(resp.getErrorCode()));
                            }
                        } else {
                            Util.logException(TAG, error, "updatePassword network failure");
                            showErrorNote(getString(R.string.network_error));
                        }
                    }
                });
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the keyboard closes whichever view has focus in that
        // window.
        inputMethodManager.hideSoftInputFromWindow(mPasswordEdit.getWindowToken(), 0);
    }

    private void showErrorNote(String errString) {
        mErrorNoteTextView.setVisibility(View.VISIBLE);
        mErrorNoteTextView.setText(errString);
    }

    private void hideErrorNote() {
        mErrorNoteTextView.setVisibility(View.INVISIBLE);
    }
}
