/*
 * Shows a reset-password confirmation screen for one user and, once the user confirms, hands the
 * request off to ResultActivity. onCreate reads the user's email, nickname and id from the
 * launching intent and formats them into an HTML subtitle. nextClicked forwards the same three
 * values with the reset-password purpose and waits for a result. When ResultActivity returns
 * RESULT_OK, this screen closes too, so the user lands on whatever screen was behind it.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;

public class ResetPasswordGuideActivity extends BaseActivity {
    private static final String TAG = "ResetPasswordGuideActivity";

    /**
     * Links startActivityForResult in nextClicked to the check in onActivityResult; both places
     * must use the same value.
     */
    private static final int REQUEST_CODE_RESET_PASSWORD = 1;

    @BindView(R.id.subtitle)
    TextView mSubtitle;

    @BindView(R.id.toolbar_title)
    TextView mToolBarTitle;

    @BindView(R.id.help_container)
    View mHelpContainer;

    /**
     * These defaults stay only when there is no intent; getStringExtra replaces them with null
     * when an extra is absent.
     */
    private String mEmail = "";
    private String mNickname = "";
    private int mUserId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_reset_password);
        ButterKnife.bind(this);

        mToolBarTitle.setText(getString(R.string.reset_password));
        // The help control is hidden but still takes up its space in the layout.
        mHelpContainer.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        if(intent != null) {
            mEmail = intent.getStringExtra("username");
            mNickname = intent.getStringExtra("nickname");
            // -1 marks a missing id and is passed on unchanged to ResultActivity.
            mUserId = intent.getIntExtra("userId", -1);
        }

        // API 24 and later use the fromHtml overload that takes flags, and older versions use the
        // single-argument form. In both cases the format arguments are nickname, email, nickname,
        // in that order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.mSubtitle.setText(
                    Html.fromHtml(this.getString(R.string.reset_password_subtitle, mNickname, mEmail, mNickname)
                            , Html.FROM_HTML_MODE_LEGACY),
                    TextView.BufferType.SPANNABLE);
        } else {
            this.mSubtitle.setText(Html.fromHtml(this.getString(R.string.reset_password_subtitle, mNickname, mEmail, mNickname)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancel or a different request code, leaves this screen
        // open.
        if (requestCode == REQUEST_CODE_RESET_PASSWORD && resultCode == RESULT_OK) {
            finish();
        }
    }

    @OnClick(R.id.btn_next)
    void nextClicked() {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("userId", mUserId);
        intent.putExtra("nickname", mNickname);
        intent.putExtra("username", mEmail);
        intent.putExtra(ResultActivity.PURPOSE_KEY, ResultActivity.PURPOSE_RESET_PASSWORD);
        startActivityForResult(intent, REQUEST_CODE_RESET_PASSWORD);
    }

    @OnClick(R.id.backContainer)
    void backPressed() {
        // Calls the base back behaviour directly, so this button acts like the system back key.
        super.onBackPressed();
    }
}
