package com.veltemex.eas.android.activity;

import android.os.Bundle;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.fragment.PasswordResetFragment1;

/**
 * Host for the forgotten-password steps. Step 1 is the base fragment; each later step adds itself
 * on top with the back stack, so Back returns step by step and closes the screen from step 1.
 * Step 5 closes this activity itself.
 */
public class PasswordResetActivity extends BaseActivity {

    private static final String TAG = "PasswordResetActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        // After a recreation the fragment manager restores the steps itself.
        if (savedInstanceState == null) {
            // Step 1 is added without a back stack entry, so Back on step 1 closes the activity
            // instead of showing an empty container.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new PasswordResetFragment1())
                    .commit();
        }
    }
}
