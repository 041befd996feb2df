package com.veltemex.eas.android.activity.masteruser;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.util.Util;

/**
 * Asks the master user to confirm attaching an account that already exists for the entered mobile.
 * On Next, ResultActivity sends the request with purpose 5 and returns to the user list.
 */
public class AttachOldUserActivity extends BaseActivity {

    private static final String TAG = AttachOldUserActivity.class.getSimpleName();

    /**
     * The only request code this screen passes to startActivityForResult.
     */
    private static final int REQUEST_CODE_ATTACH_USER = 1;

    private String mMobile = "";
    private String mNickname = "";
    /**
     * -1 means no "areaNo" extra; it is then left out for ResultActivity too.
     */
    private int mAreaNo = -1;
    private int mPurpose = ResultActivity.PURPOSE_ASSOCIATE_OLD_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach_old_user);

        // A missing extra keeps its default: purpose falls back to PURPOSE_ASSOCIATE_OLD_USER and
        // areaNo to -1.
        Intent intent = getIntent();
        if (intent != null) {
            mMobile = intent.getStringExtra("mobile");
            mNickname = intent.getStringExtra("nickname");
            mAreaNo = intent.getIntExtra("areaNo", -1);
            mPurpose = intent.getIntExtra(ResultActivity.PURPOSE_KEY, ResultActivity.PURPOSE_ASSOCIATE_OLD_USER);
        }

        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.new_user_setup_title));
        ((TextView) findViewById(R.id.subtitle)).setText(Html.fromHtml(
                getString(R.string.attach_old_user_subtitle, mNickname, Util.formatPhoneNumber(mMobile))));
        ((TextView) findViewById(R.id.btn_next)).setText(getString(R.string.attach_user_to_this_panel, mNickname));

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextClicked();
            }
        });
        findViewById(R.id.backContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before onBackPressed finishes the screen, because a result set
                // after finishing never reaches the caller.
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });
    }

    void nextClicked() {
        Intent intent = new Intent(this, ResultActivity.class);
        // These keys must match the ones ResultActivity reads for PURPOSE_ASSOCIATE_OLD_USER. On
        // success ResultActivity returns to the user list with CLEAR_TOP, closing this screen.
        intent.putExtra("mobile", mMobile);
        intent.putExtra("nickname", mNickname);
        intent.putExtra(ResultActivity.PURPOSE_KEY, mPurpose);
        if (mAreaNo != -1) {
            intent.putExtra("areaNo", mAreaNo);
        }
        startActivityForResult(intent, REQUEST_CODE_ATTACH_USER);
    }
}
