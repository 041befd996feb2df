/*
 * Edits a nickname, either the signed-in user's or another user's, and posts it to the
 * update-nickname endpoint. onCreate chooses the case from the purpose extra, prefills the field
 * and throws for any unknown purpose. backPressed, also fired by the keyboard's Next action,
 * validates the text and either finishes unchanged or calls changeNickname. The callback of
 * changeNickname stores the name locally or returns it to the caller. The pending request is held
 * in mUpdateNickNameCancellable so onStop can cancel it, and mIsButtonEnable blocks repeat taps
 * while it runs.
 */
package com.veltemex.eas.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameSettingActivity extends BaseActivity {
    private static final String TAG = NicknameSettingActivity.class.getSimpleName();

    /**
     * Values are PURPOSE_FOR_OTHER = 1 and PURPOSE_FOR_ME = 2, the reverse of
     * MobileNumberSettingActivity's numbering, so callers must use this class's constants.
     */
    public static final String CHANGE_NICKNAME_PURPOSE = "change_nickname_purpose";
    public static final int PURPOSE_FOR_OTHER = 1;
    public static final int PURPOSE_FOR_ME = 2;

    @BindView(R.id.nickname_edit)
    EditText mNicknameEdit;
    @BindView(R.id.error_note)
    TextView mErrorNote;
    @BindView(R.id.toolbar_title)
    TextView mToolBarTitle;
    @BindView(R.id.note)
    TextView mSubtitle;
    @BindView(R.id.help_container)
    View mHelpContainer;

    /**
     * Set in onResume, cleared while an update is in flight and restored on failure; showHelp and
     * the save branch of backPressed check it.
     */
    private boolean mIsButtonEnable;
    /**
     * Only set in the own-nickname case; in the other-user case it stays null, so backPressed
     * never takes its unchanged branch there.
     */
    private String mOldNickname;
    private int mUserId;

    private HelpFragment mHelpDialog;

    private HelpWebView mHelpWebView;

    /**
     * Handle of the in-flight update, null when there is none; the callback clears it and onStop
     * passes it to Util.cancelOngoingRestCall.
     */
    private RestApiCaller.Cancellable mUpdateNickNameCancellable = null;

    private int mPurpose = PURPOSE_FOR_ME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nickname);
        ButterKnife.bind(this);
        mToolBarTitle.setText(getString(R.string.user_nickname_title));
        Intent intent = getIntent();
        // With no extras, or extras lacking the key, the own-nickname case is kept; a present key
        // with a value other than 1 or 2 reaches the exception below.
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey(CHANGE_NICKNAME_PURPOSE)) {
                mPurpose = intent.getIntExtra(CHANGE_NICKNAME_PURPOSE, -1);
            }
        }
        if (mPurpose == PURPOSE_FOR_ME) {
            mOldNickname = EasCfg.getUserCfg().readString("nick_name", "");
            if (!TextUtils.isEmpty(mOldNickname)) {
                mNicknameEdit.setText(mOldNickname);
                // The cursor is placed after the prefilled text so typing continues at the end.
                mNicknameEdit.setSelection(mOldNickname.length());
            }
            //Pre-fetch help web view content
            getHelpWebView();
        } else if (mPurpose == PURPOSE_FOR_OTHER){
            // The other user's display name comes from "username" and fills the subtitle, while
            // "nickname" is the current value to edit; userId is -1 when absent.
            String nickname = intent.getStringExtra("username");
            mSubtitle.setText(getString(R.string.change_nickname_for_other, nickname));
            String oldNickname = intent.getStringExtra("nickname");
            if (!TextUtils.isEmpty(oldNickname)) {
                mNicknameEdit.setText(oldNickname);
                mNicknameEdit.setSelection(oldNickname.length());
            }
            mUserId = intent.getIntExtra("userId", -1);
            mHelpContainer.setVisibility(View.INVISIBLE);
        } else {
            throw new IllegalStateException("nickname state is wrong. mPurpose = " + mPurpose);
        }

        mNicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the keyboard runs the same validation and save as the back control;
                // returning false leaves the default action handling in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    backPressed();
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showKeyboard();
        mIsButtonEnable = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ProgressFragment.dismissProgress();
        hideKeyboard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        checkAutoLogin();
        // Leaving the screen cancels any update still running.
        Util.cancelOngoingRestCall(mUpdateNickNameCancellable);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_animation);
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mNicknameEdit.getWindowToken(), 0);
    }

    private void showError(String errorMessage) {
        AlertDialog dialog = EasAlertDialogBuilder.createDialog(this);
        dialog.setTitle(errorMessage);
        dialog.setMessage(getString(R.string.please_try_later));
        // The only button cancels and finishes, so every failed update closes the screen once the
        // dialog is dismissed.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }

    private void changeNickname() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
            jsonObject.put("nickname", mNicknameEdit.getText());
            // Only the other-user request carries the target userId.
            if (mPurpose == PURPOSE_FOR_OTHER) {
                jsonObject.put("userId", mUserId);
            }
        } catch (JSONException e) {
        }
        ProgressFragment.showProgress(this, "Update new nickname");
        // Further saves and help taps are blocked until the callback re-enables them or finishes.
        mIsButtonEnable = false;
        mUpdateNickNameCancellable = RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().updateNickname(), jsonObject,
                new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object resultObj, Throwable throwable) {
                        // Cleared first so onStop never tries to cancel a call that has already
                        // returned.
                        mUpdateNickNameCancellable = null;
                        if (resultObj != null) {
                            CommonResponse resp = (CommonResponse) resultObj;
                            if (resp.isSuccess()) {
                                // The own-nickname path saves to the user config but sets no
                                // result, so the caller gets the activity's default
                                // RESULT_CANCELED; the other-user path returns the new name under
                                // "nickname" with RESULT_OK.
                                if (mPurpose == PURPOSE_FOR_ME) {
                                    if (EasCfg.getUserCfg() != null) {
                                        EasCfg.getUserCfg().writeString("nick_name", mNicknameEdit.getText().toString()).apply();
                                    }
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("nickname", mNicknameEdit.getText().toString());
                                    setResult(RESULT_OK, intent);
                                }
                                finish();
                                ProgressFragment.dismissProgress();
                                return;
                            } else {
                                Util.logException(TAG, throwable, "updateNickname failure. resp = " + resp.toString());
                                // A server refusal shows its error message twice, as a toast and
                                // as the dialog title.
                                ToastUtil.showToast(resp.getErrorMessage());
                                showError(resp.getErrorMessage());
                            }
                        } else {
                            // A null result counts as a network failure; a toast shows the generic
                            // error and the dialog title comes from the throwable's message.
                            Util.logException(TAG, throwable, "updateNickname network failure");
                            Toast.makeText(NicknameSettingActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            showError(throwable.getLocalizedMessage());
                        }
                        mIsButtonEnable = true;
                        ProgressFragment.dismissProgress();
                    }
                });
    }

    /**
     * Built once and reused; the nickname help page starts loading on the first call.
     */
    private HelpWebView getHelpWebView() {
        if (null == mHelpWebView) {
            mHelpWebView = HelpFragment.createHelpWebView(this);
            mHelpWebView.loadUrl(HelpFragment.NICKNAME_SETTING_HELP);
        }
        return mHelpWebView;
    }

    @OnClick(R.id.help_container)
    void showHelp() {
        if (mIsButtonEnable) {
            if (null == mHelpDialog) {
                mHelpDialog = new HelpFragment();
            }
            // The keyboard is hidden and the dialog shown only when it is not already visible.
            if (!mHelpDialog.isVisible()) {
                hideKeyboard();
                mHelpDialog.setWebView(getHelpWebView());
                // Shown through Util.runOnUiThread with an argument of 50. isAdded is checked
                // again inside so queued taps add it only once, and executePendingTransactions
                // applies the add at once.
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
        String currentNickname = mNicknameEdit.getText().toString();
        // All whitespace is stripped before the blank check, so "   " shows the error note and
        // nothing is sent.
        if (TextUtils.isEmpty(currentNickname.replaceAll("\\s", ""))) {
            mErrorNote.setVisibility(View.VISIBLE);
            mErrorNote.setText(getString(R.string.nickname_cannot_be_blank));
        } else if (currentNickname.equals(mOldNickname)) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (mIsButtonEnable){
            hideKeyboard();
            changeNickname();
        }
    }

}
