/*
 * Logs in, opens MainActivity and taps switch environment, where release is preselected. Picking
 * beta must finish the switcher and store "beta" under build_type_modify. Util.getBuildType must
 * then report beta, and RestApiManager must build its login URL on the beta host. A switcher
 * opened again with no extras must show beta checked, so the choice is read back from config.
 */
package com.veltemex.eas.android.account;

import static com.veltemex.eas.android.account.Account.MASTER;
import static com.veltemex.eas.android.account.Account.MASTER_PASSWORD;
import static com.veltemex.eas.android.account.Account.logIn;
import static com.veltemex.eas.android.account.Account.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.activity.SwitchEnvironmentActivity;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.AppTestRunner;

/** Switching the server environment from Settings. */
@RunWith(AppTestRunner.class)
public class SwitchEnvironmentTest {

    @Test
    public void choiceIsKeptAndTheUrlsFollowIt() throws Exception {
        logIn(MASTER, MASTER_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's start-up work finish before the tap.
        Wait.settle(300);
        main.findViewById(R.id.switch_environment).performClick();
        SwitchEnvironmentActivity switcher = open(SwitchEnvironmentActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(R.id.environment_release, ((RadioGroup) switcher.findViewById(R.id.environment_group)).getCheckedRadioButtonId());

        // One tap on the radio button both saves the choice and closes the switcher.
        switcher.findViewById(R.id.environment_beta).performClick();
        assertTrue(switcher.isFinishing());
        assertEquals("beta", EasCfg.getEasCfg().readString("build_type_modify", ""));
        assertEquals("beta", Util.getBuildType());
        // The login URL is the chosen environment's host plus the fixed path.
        assertEquals("https://beta.panelhost.example/eas/api/v2/login", RestApiManager.getInstance().login());

        // Built with no Intent, so the checked button can only come from the stored choice.
        SwitchEnvironmentActivity again = Robolectric.buildActivity(SwitchEnvironmentActivity.class).setup().get();
        assertEquals(R.id.environment_beta, ((RadioGroup) again.findViewById(R.id.environment_group)).getCheckedRadioButtonId());
    }
}
