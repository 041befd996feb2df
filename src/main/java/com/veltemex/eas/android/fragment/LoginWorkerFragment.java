/*
 * Logs in using the username and password from the fragment arguments plus Util's terminal id, and
 * reports the outcome to the target fragment, which is cast to LoginFragment. onStart sends the
 * POST. Its callback marks the answer as received, pops the back stack and passes
 * CODE_GET_RESPONSE. onStop cancels the call and passes CODE_USER_BACK with null if no answer
 * came, so the target hears back on either path. A LoginFragment must be set as target before the
 * worker starts.
 */
package com.veltemex.eas.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.LoginResponse;
import com.veltemex.eas.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the login request and reports the outcome to the target LoginFragment.
 *
 */
public class LoginWorkerFragment extends Fragment {

    public static final String TAG = LoginWorkerFragment.class.getSimpleName();

    public static final String ARG_USERNAME = "username";
    public static final String ARG_PASSWORD = "password";

    /**
     * Result codes for LoginFragment.onLoginFinished: CODE_USER_BACK when the worker stops before
     * an answer, CODE_GET_RESPONSE once the request callback has run.
     */
    public static final int CODE_USER_BACK = 0;
    public static final int CODE_GET_RESPONSE = 1;

    private RestApiCaller.Cancellable mCancellable;

    /**
     * Stays false until the callback runs; onStop reads it to decide whether the target still
     * needs a CODE_USER_BACK report.
     */
    private boolean mGetResponse;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_worker, container, false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without arguments no request is sent, and the next onStop reports CODE_USER_BACK.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String username = bundle.getString(ARG_USERNAME);
            String password = bundle.getString(ARG_PASSWORD);

            login(username, password);
        }
    }

    private void login(String username, String password) {
        EasLogger.i(TAG, "login");

        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("terminalId", Util.getTerminalId());
        } catch (JSONException e) {
            // ignore this error
        }

        mCancellable = RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().login(),
                json, new RestResult(LoginResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable error) {
                        // Set before popping, because popBackStackImmediate stops this fragment at
                        // once and its onStop would otherwise also report CODE_USER_BACK.
                        mGetResponse = true;
                        getFragmentManager().popBackStackImmediate();

                        LoginFragment fragment = (LoginFragment)getTargetFragment();
                        // Only the result is passed on; the callback's error argument does not
                        // reach the target.
                        fragment.onLoginFinished(CODE_GET_RESPONSE, (LoginResponse
                                )result);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCancellable != null) {
            mCancellable.cancel();
        }

        if (!mGetResponse) {
            LoginFragment fragment = (LoginFragment) getTargetFragment();
            fragment.onLoginFinished(CODE_USER_BACK, null);
        }
    }

}
