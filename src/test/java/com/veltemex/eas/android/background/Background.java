package com.veltemex.eas.android.background;

import static org.junit.Assert.assertTrue;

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

import java.util.concurrent.atomic.AtomicReference;

import standin.CloudStandIn;
import standin.CloudState;

/** Shared steps of the background-job tests (push, polling, LAN panel, diagnostics, icons). */
public final class Background {
    public static final String MASTER = "master@home.example";

    private Background() {}

    public static CloudState state() {
        return CloudStandIn.get().state;
    }

    /** This install's terminal as the stand-in knows it, once the app has reported it. */
    public static CloudState.Terminal terminal() {
        Wait.until(() -> state().terminals.containsKey(Util.getTerminalId()));
        return state().terminals.get(Util.getTerminalId());
    }

    /** Logs in with v2/login and stores the session as LoginFragment does. */
    public static void logIn() throws Exception {
        terminal();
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

    /** Logs in, opens MainActivity and waits until the Security page has read the panel. */
    public static MainActivity openMain() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> state().calls.contains("v2/getFaultInfo"));
        return main;
    }

    public static int count(String call) {
        int n = 0;
        synchronized (state()) {
            for (String c : state().calls) {
                if (c.equals(call)) {
                    n++;
                }
            }
        }
        return n;
    }
}
