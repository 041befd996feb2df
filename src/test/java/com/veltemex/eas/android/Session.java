package com.veltemex.eas.android;

import static org.junit.Assert.assertTrue;

import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.LoginResponse;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.CloudStandIn;

/** A logged-in session for tests that start behind the login form. */
public final class Session {
    public static final String MASTER = "master@home.example";

    private Session() {}

    /** Logs in with v2/login and stores the session as LoginFragment does. */
    public static void logIn(String username, String password) throws Exception {
        // The app reports its terminal at start; a report that came before a reset is gone.
        Wait.settle(200);
        if (!CloudStandIn.get().state.terminals.containsKey(Util.getTerminalId())) {
            Util.reportTerminalId(RuntimeEnvironment.getApplication());
        }
        Wait.until(() -> CloudStandIn.get().state.terminals.containsKey(Util.getTerminalId()));
        JSONObject body = new JSONObject().put("username", username).put("password", password)
                .put("terminalId", Util.getTerminalId());
        AtomicReference<LoginResponse> reply = new AtomicReference<>();
        // The reply arrives through postResult. The result is cast without looking at t, so a
        // failed call leaves reply null and the wait below ends with "timed out" after 15 s.
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().login(), body,
                new RestResult(LoginResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable t) {
                        reply.set((LoginResponse) result);
                    }
                });
        Wait.until(() -> reply.get() != null);
        assertTrue(reply.get().isSuccess());
        EasCfg.getEasCfg().writeBoolean("logined", true).writeString("user_name", username)
                .writeBoolean("first_time_use", false).apply();
        // The per-user config is initialised for this username before getUserCfg is written, so
        // the tokens go with the user_name stored just above.
        EasCfg.initUserCfg(username);
        EasCfg.getUserCfg().writeString("access token", reply.get().getAccessToken())
                .writeString("refresh token", reply.get().getRefreshToken())
                .writeInt("user_role", reply.get().getUserRole()).apply();
    }

    /**
     * Logs in as the master account with its password.
     */
    public static void logIn() throws Exception {
        logIn(MASTER, "Master123!");
    }
}
