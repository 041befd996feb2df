/*
 * Lets the user choose how the system is disarmed (no authentication, PIN code or fingerprint),
 * stores the choice as an integer under "auth_type" in the user config, then opens MainActivity.
 * onCreate binds the views and hides the fingerprint option when Util.canUseFingerPrint() returns
 * false. buttonClicked maps the tapped button to a type, and gotoNext persists it and navigates.
 * The no-auth choice passes through a confirmation dialog first.
 */
package com.veltemex.eas.android.activity.newsystem;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.config.Config;
import com.veltemex.eas.android.ui.EasAlertDialogBuilder;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

public class NewSystemDisarmSettingActivity extends BaseActivity {
    private static final String TAG = "NewSystemDisarmSettingActivity";

    @BindView(R.id.btn_fingerprint)
    View mFingerprintButton;
    @BindView(R.id.fingerprint_tv)
    View mFingerprintTextView;
    /**
     * Value written by gotoNext: 1 for no authentication, 2 for PIN code, 3 for fingerprint. It
     * stays -1 until a button handler assigns it.
     */
    private int mAuthType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_system_disarm_method);

        // Binding must follow setContentView so the annotated views exist, because the visibility
        // calls below dereference them.
        ButterKnife.bind(this);
        if (!Util.canUseFingerPrint()) {
            mFingerprintButton.setVisibility(View.GONE);
            mFingerprintTextView.setVisibility(View.GONE);
        }


    }


    @OnClick({R.id.btn_fingerprint, R.id.btn_no_auth, R.id.btn_pincode})
    void buttonClicked(View view) {
        if (Config.DEBUG_SETUP_WIZARD) {
            gotoNext();
        }

        switch (view.getId()) {
            case R.id.btn_no_auth:

                // No-auth needs confirmation. mAuthType is set and gotoNext runs only from the
                // positive button. The negative button has no listener, so it just closes the
                // dialog and the user can pick again.
                final AlertDialog dialog = EasAlertDialogBuilder.createDialog(this);
                dialog.setMessage(getResources().getString(R.string.login_setup_no_auth_reminder));
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAuthType = 1;
                        gotoNext();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.change), (DialogInterface.OnClickListener) null);
                dialog.show();
                break;
            case R.id.btn_pincode:
                mAuthType = 2;
                gotoNext();
                break;
            case R.id.btn_fingerprint:
                mAuthType = 3;
                gotoNext();
                break;
        }
    }

    private void gotoNext() {
        // Persists whatever mAuthType holds at the moment of the call.
        EasCfg.getUserCfg().writeInt("auth_type", mAuthType).apply();
        Intent intent = new Intent(EasApplication.getInstance(), MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
        // including these setup screens, are finished and it is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @OnClick(R.id.back_button_container)
    void backClicked() {
        onBackPressed();
    }
}
