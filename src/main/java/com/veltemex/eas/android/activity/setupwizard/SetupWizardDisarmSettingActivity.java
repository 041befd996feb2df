/*
 * Lets the user choose how disarming is authenticated: fingerprint, PIN code or none. The choice
 * is sent as the int extra "auth_type", together with every extra this screen received, to
 * SetupWizardSummaryActivity. The fingerprint option is hidden when Util.canUseFingerPrint()
 * returns false. Choosing no authentication first needs confirmation in a reminder dialog; picking
 * "change" there only closes the dialog.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.config.Config;
import com.veltemex.eas.android.ui.EasAlertDialogBuilder;
import com.veltemex.eas.android.util.Util;

public class SetupWizardDisarmSettingActivity extends BaseActivity {
    private static final String TAG = SetupWizardDisarmSettingActivity.class.getSimpleName();
    @BindView(R.id.btn_fingerprint)  View mFingerprintButton;
    @BindView(R.id.fingerprint_tv)  View mFingerprintTextView;
    /**
     * -1 means nothing chosen yet; each path sets 1, 2 or 3 just before gotoNext, so the value
     * sent is the one set by the latest click.
     */
    private int mAuthType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_wizard_disarm_method);
        ButterKnife.bind(this);
        // Both the button and its label are hidden, so only PIN code and no authentication remain
        // to choose.
        if(!Util.canUseFingerPrint()){//fingerprint not available
            mFingerprintButton.setVisibility(View.GONE);
            mFingerprintTextView.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.btn_fingerprint, R.id.btn_pincode, R.id.btn_no_auth})
    void buttonClicked(View v){
        // With the debug flag on, the next screen starts with the current mAuthType before the
        // switch below has run.
        if(Config.DEBUG_SETUP_WIZARD){
            gotoNext();
        }

        // auth types: 1 = none, 2 = pin code, 3 = fingerprint
        switch (v.getId()){
            case R.id.btn_fingerprint:
                mAuthType = 3;
                gotoNext();
                break;
            case R.id.btn_pincode:
                mAuthType = 2;
                gotoNext();
                break;
            case R.id.btn_no_auth:
                // No authentication is recorded only on the positive button; the null negative
                // listener just closes the dialog and leaves mAuthType unchanged.
                final AlertDialog alertDialog = EasAlertDialogBuilder.createDialog(this);
                alertDialog.setMessage(getResources().getString(R.string.login_setup_no_auth_reminder));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAuthType = 1;
                        gotoNext();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.change), (DialogInterface.OnClickListener) null);
                alertDialog.show();
                break;
        }
    }

    private void gotoNext() {
        Intent intent = new Intent(SetupWizardDisarmSettingActivity.this, SetupWizardSummaryActivity.class);
        // Carries forward all data collected in earlier wizard steps; "auth_type" is put
        // afterwards, so it replaces any incoming extra of that name.
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("auth_type",mAuthType);
        startActivity(intent);
    }

    @OnClick(R.id.back_button_container)
    void backClicked(){
        onBackPressed();
    }
}
