/*
 * Drives first-time PIN setup for a user with no PIN on a single-area panel. The page shows a hint
 * instead of the big button, and the circle starts NewSystemNotifyActivity. Its next button starts
 * NewSystemPinActivity, and a matching pair of PINs leads to NewSystemDisarmSettingActivity and
 * then back to MainActivity. Robolectric only records started activities, so the test builds each
 * screen by hand from the intent the previous one started. The test checks the PIN both on
 * CloudStandIn's panel user and in local storage.
 */
package com.veltemex.eas.android.security;

import static com.veltemex.eas.android.security.Security.openSecurityPage;
import static com.veltemex.eas.android.security.Security.panel;
import static com.veltemex.eas.android.security.Security.singleArea;
import static com.veltemex.eas.android.security.Security.text;
import static com.veltemex.eas.android.security.Security.typePin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.activity.newsystem.NewSystemDisarmSettingActivity;
import com.veltemex.eas.android.activity.newsystem.NewSystemNotifyActivity;
import com.veltemex.eas.android.activity.newsystem.NewSystemPinActivity;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.PinUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.AppTestRunner;
import standin.CloudStandIn;

/** Arming a panel without a PIN first sets the user's PIN ("new system"). */
@RunWith(AppTestRunner.class)
public class SecurityNewSystemTest {

    @Test
    public void armingAPanelWithoutPinLeadsThroughPinSetupBackToMain() throws Exception {
        CloudStandIn.reset();
        singleArea();
        // Clearing user 1's PIN before openSecurityPage means the first load of the page already
        // sees a user without a PIN.
        panel().user(1).pin = null;
        MainActivity main = openSecurityPage();
        assertEquals("Tap to set a PIN code", text(main, R.id.hintTextView));
        // With no PIN the large button stays invisible, so tapping the circle is the only way into
        // setup.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.largeButton).getVisibility());

        main.findViewById(R.id.outerCircle).performClick();
        Intent notify = shadowOf(main).getNextStartedActivity();
        assertEquals(NewSystemNotifyActivity.class.getName(), notify.getComponent().getClassName());
        NewSystemNotifyActivity notifyScreen = Robolectric.buildActivity(NewSystemNotifyActivity.class, notify).setup().get();
        // "Home" is the name of the default panel in the reset CloudStandIn state.
        assertEquals("Home", text(notifyScreen, R.id.textView_name));

        notifyScreen.findViewById(R.id.btn_next).performClick();
        Intent pinIntent = shadowOf(notifyScreen).getNextStartedActivity();
        NewSystemPinActivity pinScreen = Robolectric.buildActivity(NewSystemPinActivity.class, pinIntent).setup().get();
        View root = pinScreen.getWindow().getDecorView();
        // The first entry sets the PIN and the second confirms it; 5678 against 5679 differ, so
        // the not-match note must appear.
        typePin(root, "5678");
        typePin(root, "5679");
        assertEquals(pinScreen.getString(R.string.login_setup_pincode_not_match), text(pinScreen, R.id.error_note));

        // The user's id came with v2/getUserInfo; resetUserPin names it.
        Security.until(() -> EasCfg.getUserCfg().readInt("user_id", -1) == 1);
        // This retry pair matches, so the screen goes on to send the PIN.
        typePin(root, "5678");
        typePin(root, "5678");
        // The PIN reaches CloudStandIn asynchronously, so the test polls before checking the
        // locally stored copy.
        Security.until(() -> "5678".equals(panel().user(1).pin));
        assertEquals("5678", PinUtil.readPin());
        Intent method = shadowOf(pinScreen).getNextStartedActivity();
        assertEquals(NewSystemDisarmSettingActivity.class.getName(), method.getComponent().getClassName());

        NewSystemDisarmSettingActivity methodScreen = Robolectric.buildActivity(NewSystemDisarmSettingActivity.class, method).setup().get();
        methodScreen.findViewById(R.id.btn_pincode).performClick();
        // Choosing the PIN-code method stores auth_type 2; the default of -1 makes a missing key
        // fail the assertion.
        assertEquals(2, EasCfg.getUserCfg().readInt("auth_type", -1));
        assertEquals(MainActivity.class.getName(), shadowOf(methodScreen).getNextStartedActivity().getComponent().getClassName());
    }
}
