/*
 * Routes start-up by intent extras and stored config. A "t" extra logs out and forwards all extras
 * to the email setup step, first use opens the setup wizard, and a stored login loads that user's
 * config and opens the activity for the saved role. Otherwise a LoginFragment is shown. onStart
 * adds the fragment whenever the container is empty, and logout clears the back stack and puts in
 * a fresh form.
 */
package com.veltemex.eas.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.UserRole;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardEmailActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardMainActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.fragment.LoginFragment;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EasLogger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Intent i = getIntent();
        // Logs every incoming extra key and value.
        if (getIntent().getExtras() != null) {
            EasLogger.i(TAG, "LoginActivity has incoming parameters: ");
            for (String key: getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                EasLogger.i(TAG, key + "==>" + value);
            }
        }

        //incoming "t" extra: log out and continue to the email setup step
        if (i != null && i.getExtras() != null && i.getExtras().containsKey("t")) {
            Util.logout();
            Intent intent = new Intent(LoginActivity.this, SetupWizardEmailActivity.class);
            intent.putExtras(i.getExtras());
            // This branch and the first-use one do not finish, so onStart still runs here and adds
            // the login form.
            startActivity(intent);
        } else if (EasCfg.getEasCfg().readBoolean("first_time_use", true)) {
            //check if the activity is entered in first time. if it's the first time entering the app
            //go to setupwizard activity
            startActivity(new Intent(LoginActivity.this, SetupWizardMainActivity.class));
        } else if(EasCfg.getEasCfg().readBoolean("logined", false)){
            // Loads the config of the stored user name, reads user_role (0 when absent) and hands
            // the extras to UserRole; this activity then finishes.
            String userName = EasCfg.getEasCfg().readString("user_name", "");
            //goto next level activity
            EasLogger.i(TAG, "about to initUserCfg");
            EasCfg.initUserCfg(userName);
            EasCfg.getUserCfg().dumpEasCfg();
            int userRole = EasCfg.getUserCfg().readInt("user_role", 0);
            UserRole.startActivityForRole(this, userRole, getIntent().getExtras());
            finish();
        } else {
            mFragmentManager = getSupportFragmentManager();
            if (mFragmentManager.findFragmentById(R.id.fragment_container) == null) {
                gotoLogin();
            }
        }
    }

    @Override
    protected void onStart() {
        EasLogger.i(TAG, "onStart");
        super.onStart();
        // onStart runs after onCreate and on every return, so the form is added only when the
        // container has none yet.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            gotoLogin();
        }
    }

    @Override
    protected void onResume() {
        EasLogger.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        EasLogger.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        EasLogger.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs mFragmentManager, which gotoLogin or the login branch of onCreate sets. The count is
     * read once and popBackStack is queued that many times, then replace puts a new LoginFragment
     * in the container.
     */
    public void logout() {
        //clear all backstack entries, one by one
        int count = mFragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {//always popBackStack manually
            mFragmentManager.popBackStack();
        }
        mFragmentManager.beginTransaction().replace(R.id.fragment_container, new LoginFragment()).commit();
    }

    /**
     * Uses add rather than replace because its callers reach it only when the container is empty.
     */
    private void gotoLogin() {
        mFragmentManager = getSupportFragmentManager();
        mFragmentManager.beginTransaction().add(R.id.fragment_container, new LoginFragment()).commit();
    }
}
