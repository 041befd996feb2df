package com.veltemex.eas.android.sensors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.LoginResponse;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;
import standin.CloudState;

/** Shared steps of the sensors page tests. */
final class Sensors {
    static final String MASTER = "master@home.example";

    private Sensors() {}

    static CloudState state() {
        return CloudStandIn.get().state;
    }

    static CloudState.Panel panel() {
        return state().panel(1001);
    }

    static CloudState.Device device(int id) {
        for (CloudState.Device device : panel().devices) {
            if (device.deviceId == id) {
                return device;
            }
        }
        return null;
    }

    /** Logs in with v2/login and stores the session as LoginFragment does. */
    static void logIn() throws Exception {
        Wait.until(() -> state().terminals.containsKey(Util.getTerminalId()));
        JSONObject body = new JSONObject().put("username", MASTER).put("password", "Master123!")
                .put("terminalId", Util.getTerminalId());
        AtomicReference<LoginResponse> reply = new AtomicReference<>();
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().login(), body,
                new RestResult(LoginResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable t) {
                        reply.set((LoginResponse) result);
                    }
                });
        Wait.until(() -> reply.get() != null);
        assertTrue(reply.get().isSuccess());
        EasCfg.getEasCfg().writeBoolean("logined", true).writeString("user_name", MASTER)
                .writeBoolean("first_time_use", false).apply();
        EasCfg.initUserCfg(MASTER);
        EasCfg.getUserCfg().writeString("access token", reply.get().getAccessToken())
                .writeString("refresh token", reply.get().getRefreshToken())
                .writeInt("user_role", reply.get().getUserRole()).apply();
    }

    /** Logs in, opens MainActivity and taps the security button again for the sensors page. */
    static MainActivity openSensorsPage() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> state().calls.contains("v2/getDevices"));
        main.findViewById(R.id.btn_security).performClick();
        later(1000);
        return main;
    }

    /** Lets the app's clock run on (delayed work, the one-second click guard). */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Wait.settle(100);
    }

    /**
     * Like Wait.until, with the app's clock running on, for replies the app holds back a while and
     * for downloads, which queue behind the app's other AsyncTasks (icon catalogue, log upload).
     */
    static void untilLater(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Wait.settle(20);
        }
    }

    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
