/*
 * Shows a panel whose logout control sends a logout POST carrying the stored access token and then
 * clears local login state. The callback has three cases. A successful CommonResponse clears the
 * "logined" flag, deletes the FCM token and asks the hosting LoginActivity to log out. An
 * unsuccessful one is only logged. Any other result, null included, deletes the FCM token and
 * clears the flag but leaves the activity alone.
 */
package com.veltemex.eas.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.util.EasCfg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel offering the logout action.
 *
 */
public class PanelFragment extends Fragment {

    private static final String TAG = PanelFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_panel, container, false);
        view.findViewById(R.id.panel_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        return view;
    }

    private void logout() {
        EasLogger.i(TAG, "logout");

        // The empty default makes a missing token look the same as a blank one to the check below.
        String accessToken = EasCfg.getUserCfg().readString(
                "access token", "");

        // With no token nothing is sent and no local state changes, so the button does nothing.
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("accessToken", accessToken);
        } catch (JSONException e) {
            // ignore this error
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().logout(),
                json, new RestResult(com.veltemex.eas.android.rest.entity.CommonResponse
                .class) {
                    @Override
                    public void postResult(Object result, Throwable error) {
                        if (result != null && result instanceof com.veltemex.eas.android
                                .rest.entity.CommonResponse) {
                            com.veltemex.eas.android.rest.entity.CommonResponse response = (com
                                    .veltemex.eas.android.rest.entity.CommonResponse) result;

                            if (response.isSuccess()) {
                                clearForLogout();

                                EasApplication.getInstance().deleteFcmToken();

                                // getActivity may return null once the panel is detached, which
                                // the check below covers; when attached, the host has to be a
                                // LoginActivity for the cast to hold.
                                LoginActivity activity = (LoginActivity) getActivity();
                                if (activity != null) {
                                    activity.logout();
                                }
                            } else {
                                EasLogger.w(TAG,"login failed. success is false. response = " +
                                        response.toString());
                            }
                        } else {
                            // Any non-CommonResponse outcome still clears local state, but
                            // activity.logout is not called on this path.
                            EasLogger.w(TAG,"query log level failed. response is null");
                            EasApplication.getInstance().deleteFcmToken();
                            clearForLogout();
                        }
                    }
                });
    }

    private void clearForLogout() {
        // Only the "logined" flag is written here; the stored access token is left as it is.
        EasCfg.getEasCfg().writeBoolean("logined", false).apply();

    }
}
