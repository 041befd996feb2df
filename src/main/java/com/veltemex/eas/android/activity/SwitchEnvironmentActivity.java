package com.veltemex.eas.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

/**
 * Hidden screen for choosing the server environment. The choice is kept in the common config
 * under "build_type_modify", which Util.getBuildType() reads, and the REST URLs are rebuilt at once.
 */
public class SwitchEnvironmentActivity extends BaseActivity {

    private static final String TAG = "SwitchEnvironmentActivity";

    // Build type names RestApiManager knows; anything other than release or beta means QA.
    private static final String BUILD_TYPE_RELEASE = "release";
    private static final String BUILD_TYPE_BETA = "beta";
    private static final String BUILD_TYPE_QA = "qa";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_environment);

        findViewById(R.id.backContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RadioGroup group = findViewById(R.id.environment_group);
        String buildType = Util.getBuildType();
        // Compared without regard to case. Any value other than release or beta checks the QA
        // button.
        if (buildType.equalsIgnoreCase(BUILD_TYPE_RELEASE)) {
            group.check(R.id.environment_release);
        } else if (buildType.equalsIgnoreCase(BUILD_TYPE_BETA)) {
            group.check(R.id.environment_beta);
        } else {
            group.check(R.id.environment_qa);
        }

        // Set after the initial check, so showing the current choice does not count as a change.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids outside these three buttons cause no switch.
                if (checkedId == R.id.environment_release) {
                    switchEnvironment(BUILD_TYPE_RELEASE);
                } else if (checkedId == R.id.environment_beta) {
                    switchEnvironment(BUILD_TYPE_BETA);
                } else if (checkedId == R.id.environment_qa) {
                    switchEnvironment(BUILD_TYPE_QA);
                }
            }
        });
    }

    private void switchEnvironment(String buildType) {
        EasLogger.i(TAG, "switch environment to " + buildType);
        // Written before renewInstance, so the new instance reads the chosen type.
        EasCfg.getEasCfg().writeString(EasCfg.BUILD_TYPE_MODIFY, buildType).apply();
        // The URLs are fixed when RestApiManager is built, so a new instance picks up the choice.
        RestApiManager.getInstance().renewInstance();
        // Closes the screen right after the switch; there is nothing to confirm.
        finish();
    }
}
