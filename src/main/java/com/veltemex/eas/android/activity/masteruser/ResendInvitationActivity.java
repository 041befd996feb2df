/*
 * Shows a pending user's nickname and mobile number and lets the user resend the invitation.
 * Pressing next opens ResultActivity with purpose 6 and the mobile number. This screen finishes
 * only when ResultActivity returns RESULT_OK for request code 1.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;

public class ResendInvitationActivity extends BaseActivity {

    private final static String TAG = ResendInvitationActivity.class.getSimpleName();
    @BindView(R.id.toolbar_title)
    TextView mToolBarTitle;
    @BindView(R.id.help_container)
    View mHelpContainer;
    @BindView(R.id.subtitle)
    TextView mSubtitle;

    /**
     * This request code pairs nextClicked's launch with the check in onActivityResult.
     */
    private static final int REQUEST_CODE_RESEND_INVITATION = 1;

    private String mEmail = "";
    private String mNickname = "";
    private int mUserId = -1;
    private String mMobile = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resend_invitation);
        ButterKnife.bind(this);
        mToolBarTitle.setText(getString(R.string.resend_invitation));
        mHelpContainer.setVisibility(View.INVISIBLE);

        // The "" and -1 defaults last only when there is no intent. With an intent, getStringExtra
        // returns null for any missing key, which overwrites the default.
        Intent intent = getIntent();
        if (intent != null) {
            mEmail = intent.getStringExtra("username");
            mNickname = intent.getStringExtra("nickname");
            mUserId = intent.getIntExtra("userId", -1);
            mMobile = intent.getStringExtra("mobile");
        }

        // Html.fromHtml lets the subtitle string include markup. The nickname and mobile number
        // are inserted into the format string first.
        mSubtitle.setText(Html.fromHtml(getString(R.string.reset_invitation_subtitle, mNickname, mMobile)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code leaves this screen open, so the user can try again
        // or go back.
        if (requestCode == REQUEST_CODE_RESEND_INVITATION) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @OnClick(R.id.btn_next)
    void nextClicked() {
        Intent intent = new Intent(ResendInvitationActivity.this, ResultActivity.class);
        intent.putExtra("mobile", mMobile);
        // Only the mobile number and purpose 6 are sent. The nickname, username and user id are
        // not forwarded.
        intent.putExtra("purpose", 6);
        startActivityForResult(intent, REQUEST_CODE_RESEND_INVITATION);
    }

    @OnClick(R.id.backContainer)
    void backPressed() {
        // This is plain back navigation with no result set, so the caller gets RESULT_CANCELED,
        // the activity's default result.
        super.onBackPressed();
    }

}
