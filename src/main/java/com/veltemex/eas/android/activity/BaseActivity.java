package com.veltemex.eas.android.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of every screen: applies the app font, locks the orientation, keeps the app's background
 * flag and offers the event bus and auto-logout helpers.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Started screens of this app. The next screen starts before the previous one stops, so the
     * count only reaches 0 when the whole app has left the foreground.
     */
    private static int sStartedCount = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy applies the app font only to views inflated through the wrapped context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
    }

    /**
     * Called from onCreate. Screens are portrait; a subclass that rotates overrides this.
     */
    protected void setOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counted after super.onStart, before the background flag is cleared.
        sStartedCount++;
        EasApplication.setAppAtBackground(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The guard keeps the count from going below 0 if a stop arrives without a matching start.
        if (sStartedCount > 0) {
            sStartedCount--;
        }
        // A rotation stops and restarts the screen without leaving the app.
        if (sStartedCount == 0 && !isChangingConfigurations()) {
            EasApplication.setAppAtBackground(true);
        }
    }

    /**
     * Logs out when the app went to the background with auto-login off, unless an outside app
     * (share, camera, gallery) was opened on purpose. All screens of the task are closed, so the
     * next start goes through the login screen.
     */
    protected void checkAutoLogin() {
        EasCfg userCfg = EasCfg.getUserCfg();
        if (userCfg == null) {
            return;
        }
        // -1 means no share, camera or gallery trip is marked. Any stored value prevents the
        // logout.
        long shareTimestamp = userCfg.readLong("share_timestamp", -1L);
        boolean autoLogin = userCfg.readBoolean("auto_login", true);
        if (shareTimestamp == -1 && !autoLogin && EasApplication.isAppAtBackground()) {
            Util.logout();
            // Closes this screen and the ones below it in the task.
            finishAffinity();
        }
    }

    protected void registerEventBus() {
        // Checked first because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
