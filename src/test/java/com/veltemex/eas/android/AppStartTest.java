/*
 * Checks that launching the login screen with nothing logged in yet starts the setup wizard as its
 * next screen.
 */
package com.veltemex.eas.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.AppTestRunner;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallOpensTheSetupWizard() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The intent LoginActivity passed to startActivity during setup; if it started none this
        // is null and the line below fails with a NullPointerException.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SetupWizardMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
