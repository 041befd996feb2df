/*
 * Exercises RestApiCaller.callApi against the login endpoint and the RestResult callback. The
 * login helper waits until the app's terminal is registered, posts the credentials and records the
 * callback's thread, result and error in shared fields. Each test waits for the recorded thread
 * and then checks one outcome: a parsed reply on the main thread, a refusal with its error code, a
 * transport failure, or no callback after cancel.
 */
package com.veltemex.eas.android.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.rest.entity.LoginResponse;
import com.veltemex.eas.android.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicReference;

import standin.AppTestRunner;
import standin.CloudStandIn;

@RunWith(AppTestRunner.class)
public class RestApiCallerTest {

    /**
     * JUnit creates a new instance for each test, so these references start empty in every test.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final AtomicReference<Throwable> error = new AtomicReference<>();
    private final AtomicReference<Thread> thread = new AtomicReference<>();

    /**
     * The login helper returns the Cancellable so one test can cancel the request right away.
     */
    private RestApiCaller.Cancellable login(String url, String password) throws Exception {
        // The app reports its terminal at start; the server refuses logins from unknown ones.
        Wait.until(() -> CloudStandIn.get().state.terminals.containsKey(Util.getTerminalId()));
        JSONObject body = new JSONObject().put("username", "master@home.example").put("password", password)
                .put("terminalId", Util.getTerminalId());
        return RestApiCaller.callApi(RestApiCaller.Method.POST, url, body, new RestResult(LoginResponse.class) {
            @Override
            public void postResult(Object responseObject, Throwable t) {
                thread.set(Thread.currentThread());
                result.set(responseObject);
                error.set(t);
            }
        });
    }

    @Test
    public void aReplyIsParsedAndDeliveredOnTheMainThread() throws Exception {
        // The null check right after the call shows that the callback is not delivered inside
        // callApi itself.
        login(RestApiManager.getInstance().login(), "Master123!");
        assertNull(thread.get());
        Wait.until(() -> thread.get() != null);

        // The callback runs on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        LoginResponse response = (LoginResponse) result.get();
        assertTrue(response.isSuccess());
        assertFalse(response.getAccessToken().isEmpty());
    }

    @Test
    public void aRefusedLoginCarriesItsErrorCode() throws Exception {
        // A wrong password still comes back as a parsed LoginResponse, not as an error, with
        // isSuccess false and error code 1101.
        login(RestApiManager.getInstance().login(), "wrong-password");
        Wait.until(() -> thread.get() != null);

        LoginResponse response = (LoginResponse) result.get();
        assertFalse(response.isSuccess());
        assertEquals(1101, response.getErrorCode());
    }

    @Test
    public void aFailureGivesNullAndAThrowable() throws Exception {
        // An unknown path gives a null result and a Throwable that carries a message.
        login(RestApiManager.getInstance().login().replace("v2/login", "v2/noSuchCall"), "Master123!");
        Wait.until(() -> thread.get() != null);

        assertNull(result.get());
        assertNotNull(error.get().getMessage());
    }

    @Test
    public void aCancelledCallGivesNoCallback() throws Exception {
        // The call is cancelled as soon as it is made; after 2 s there is still no callback.
        login(RestApiManager.getInstance().login(), "Master123!").cancel();
        Wait.settle(2000);

        assertNull(thread.get());
    }
}
