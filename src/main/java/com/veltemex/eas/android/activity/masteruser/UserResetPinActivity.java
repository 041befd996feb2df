/*
 * Collects a new PIN for another user and passes it to ResultActivity to finish the change.
 * onCreate reads the user's nickname, id and area from the intent, sets the title, and puts the
 * nickname into both subtitles. submit forwards the original extras plus the new PIN to
 * ResultActivity. This screen closes with RESULT_OK only after ResultActivity reports RESULT_OK,
 * so the caller sees success only once the result screen confirms it.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.content.Intent;
import android.os.Bundle;

import com.veltemex.eas.android.R;

public class UserResetPinActivity extends BasePinActivity {

    private static final String TAG = "UserResetPinActivity";

    private static final int REQUEST_CODE_RESET_PIN = 1;

    private  String mNickname;
    private int mUserId;
    private int mAreaNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(getString(R.string.change_other_user_pin_title));
        showHelpButton(false);

        setInitialState(2);
        if (getIntent() != null) {
            mNickname = getIntent().getStringExtra("nickname");
            // Both ids fall back to -1 when the extra is absent, and that value is forwarded
            // unchanged by submit.
            mUserId = getIntent().getIntExtra("userId", -1);
            mAreaNo = getIntent().getIntExtra("areaNo", -1);
        }
        // The nickname is formatted into both prompt strings. If there is no intent, it is still
        // null here.
        setSubtitle(2, getString(R.string.change_other_user_pin_new, mNickname));
        setSubtitle(3, getString(R.string.change_other_user_pin_again, mNickname));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancel, leaves this screen open so the user can try again.
        if (requestCode == REQUEST_CODE_RESET_PIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void submit() {
        Intent resultIntent = new Intent(this, ResultActivity.class);
        // The incoming extras are copied first, so the explicit puts below overwrite any keys with
        // the same names.
        resultIntent.putExtras(getIntent().getExtras());
        resultIntent.putExtra("pin", getNewPin());
        resultIntent.putExtra("nickname", mNickname);
        resultIntent.putExtra("userId", mUserId);
        resultIntent.putExtra("purpose", 4);
        resultIntent.putExtra("areaNo", mAreaNo);

        startActivityForResult(resultIntent, REQUEST_CODE_RESET_PIN);
    }
}
