/*
 * Runs the PIN entry step of the purpose-2 setup, building on BasePinActivity. It sets the title,
 * hides help, starts in state 2, and puts the nickname into the subtitles for states 2 and 3.
 * submit passes all incoming extras, plus the PIN and purpose 2, to ResultActivity.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.content.Intent;
import android.os.Bundle;

import com.veltemex.eas.android.R;

public class NewUserPinActivity extends BasePinActivity {
    private final static String TAG = NewUserPinActivity.class.getSimpleName();
    private String mNickname;
    private int mAreaNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.new_user_setup_title));
        showHelpButton(false);
        setInitialState(2);
        if (getIntent() != null) {
            mNickname = getIntent().getStringExtra("nickname");
            mAreaNo = getIntent().getIntExtra("areaNo", -1);
        }
        // If the nickname extra is missing, mNickname stays null when it is placed into these
        // subtitles.
        setSubtitle(2, getString(R.string.new_user_enter_new_pin, mNickname));
        setSubtitle(3, getString(R.string.new_user_enter_new_pin_again, mNickname));
    }

    @Override
    protected void submit() {
        Intent intent = new Intent(NewUserPinActivity.this, ResultActivity.class);
        // Copying every incoming extra carries the nickname forward. The PIN and purpose are then
        // added on top.
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("pin", getNewPin());
        intent.putExtra("purpose", 2);
        if (mAreaNo != -1) {
            intent.putExtra("areaNo", mAreaNo);
        }
        // ResultActivity is started with startActivity, so this screen gets no result back from
        // it.
        startActivity(intent);
    }
}
