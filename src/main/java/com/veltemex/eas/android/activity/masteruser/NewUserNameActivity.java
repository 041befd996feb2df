/*
 * Asks for a nickname and forwards it based on the purpose extra. With purpose 1, the nickname and
 * the mobile number from the invite screen go to ResultActivity. With purpose 2, the nickname goes
 * to NewUserPinActivity. If there are no extras, or the purpose is anything else, the screen
 * finishes as soon as it is created. finish is overridden, so every exit sets RESULT_OK and plays
 * a slide-right animation. The keyboard is shown on resume and hidden on pause, and checkAutoLogin
 * runs whenever the screen stops.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.veltemex.eas.android.ui.CenteredDrawableButton;

public class NewUserNameActivity extends BaseActivity {
    private final static String TAG = NewUserNameActivity.class.getSimpleName();
    /**
     * Holds -1 when the intent has no areaNo extra; only other values are forwarded.
     */
    private int mAreaNo;
    /**
     * Holds 1 or 2 on every path that keeps the screen open.
     */
    private int mPurpose;
    private String mMobileNumber;
    /**
     * Starts as false and is set to true in onResume, so back presses are ignored until the screen
     * has resumed at least once.
     */
    private boolean mIsButtonEnable;
    @BindView(R.id.editor)
    EditText mEditor;
    @BindView(R.id.toolbar_title)
    TextView mToolBarText;
    @BindView(R.id.error_note)
    TextView mErrorNote;
    @BindView(R.id.subtitle)
    TextView mSubtitle;
    @BindView(R.id.help_container)
    View     mHelpButton;
    @BindView(R.id.btn_next)
    CenteredDrawableButton mButtonNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_name);
        ButterKnife.bind(this);
        mToolBarText.setText(getString(R.string.new_user_setup_title));
        mSubtitle.setText(getString(R.string.new_user_name_subtitle));
        mHelpButton.setVisibility(View.INVISIBLE);
        mErrorNote.setText("");
        // This line reads getIntent() directly, with no null check, unlike the extras check below.
        mAreaNo = getIntent().getIntExtra("areaNo", -1);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is missing. Since 0 is neither 1 nor 2, that case
            // leads to finish.
            mPurpose = extras.getInt("purpose");
            if (mPurpose == 1) {
                // get the mobile number.
                mMobileNumber = extras.getString("mobile");
            } else if (mPurpose != 2) {
                EasLogger.e(TAG, "invalid purpose parameter, leave NewUserNameActivity. purpose = " + mPurpose);
                // finish here runs the override, so the caller still receives RESULT_OK for a
                // rejected launch.
                finish();
            }
        } else {
            EasLogger.e(TAG, "cannot get needed parameter, leave NewUserNameActivity");
            finish();
        }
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
        // This runs on every stop, including when a screen started from nextButtonPressed covers
        // this one.
        checkAutoLogin();
    }

    @Override
    public void finish() {
        // Every exit, back included, reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.finish();
        // The transition override must come after super.finish to replace the default exit
        // animation.
        overridePendingTransition(0, R.anim.slide_right_animation);
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles the keyboard instead of simply showing it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEditor.getWindowToken(), 0);
    }

    @OnClick(R.id.btn_next)
    void nextButtonPressed() {
        // The nickname is forwarded as typed, with no check, so an empty name passes through too.
        if (mPurpose == 1) {
            Intent intent = new Intent(NewUserNameActivity.this, ResultActivity.class);
            intent.putExtra("nickname", mEditor.getText().toString());
            intent.putExtra("mobile", mMobileNumber);
            intent.putExtra("purpose", 1);
            if (mAreaNo != -1) {
                intent.putExtra("areaNo", mAreaNo);
            }
            startActivityForResult(intent, 1);
        } else if (mPurpose == 2) {
            Intent intent = new Intent(NewUserNameActivity.this, NewUserPinActivity.class);
            intent.putExtra("nickname", mEditor.getText().toString());
            intent.putExtra("purpose", 2);
            if (mAreaNo != -1) {
                intent.putExtra("areaNo", mAreaNo);
            }
            startActivityForResult(intent, 1);
        }

    }

    @OnClick(R.id.backContainer)
    void backPressed() {
        // The keyboard is hidden before finish so it does not stay up over the previous screen.
        if (mIsButtonEnable) {
            hideKeyboard();
            finish();
        }
    }
}
