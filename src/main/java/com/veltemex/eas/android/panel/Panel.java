/*
 * Declares the operations a panel backend offers, each answering through a RestResult callback,
 * and supplies one shared method, getPanelCredential. That method sends the stored access token to
 * the credential endpoint. On success it stores a Base64 username:password credential and the
 * panel MAC in the user config, where Finder.search later reads panel_mac_address. The caller's
 * callback runs after those writes.
 */
package com.veltemex.eas.android.panel;

import android.util.Base64;

import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.GetPanelCredentialResponse;
import com.veltemex.eas.android.util.EasCfg;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Panel {
    public static final String TAG = Panel.class.getSimpleName();
    private static final int DEFAULT_AREA_ID = 1;


    public abstract void getAlarmStatus(RestResult result);
    public abstract void getArmMode(RestResult result);
    public abstract void getControlDevices(RestResult result);
    public abstract void arm(int areaId, String securityCode, RestResult result);
    public abstract void disarm(int areaId, String securityCode, RestResult result);
    public abstract void sleepArm(int areaId, String securityCode, RestResult result);
    public abstract void alarm(int areaId, RestResult result);
    public abstract boolean isInLan();
    public abstract void getDevices(int areaId, RestResult result);
    public abstract void switchDevicePSS(int deviceId, int onOff, RestResult result);
    public abstract void switchDimmer(int deviceId, int level, RestResult result);


    public final void getPanelCredential(final RestResult result) {
        final JSONObject jsonRequest = new JSONObject();
        // Read from the user config key "access token", with a space; when it is absent, an empty
        // string is sent.
        String accessToken = EasCfg.getUserCfg().readString("access token", "");
        try {
            jsonRequest.put("accessToken", accessToken);
        } catch (JSONException e) {
        }
        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().getPanelCredential(),
                jsonRequest,
                new RestResult(GetPanelCredentialResponse.class) {
                    @Override
                    public void postResult(Object returnData, Throwable err) {
                        if (returnData!= null && returnData instanceof GetPanelCredentialResponse) {
                            GetPanelCredentialResponse response = (GetPanelCredentialResponse)returnData;
                            if (response.isSuccess()) {
                                String username = response.getUsername();
                                String password = response.getPassword();
                                String macAddress = response.getMac();
                                String authStr = username + ":" + password;
                                // Base64.DEFAULT wraps lines and ends the output with a newline,
                                // so user "u" and password "p" form "u:p", which is stored as
                                // "dTpw\n". getBytes uses the platform default charset.
                                String credential = Base64.encodeToString(authStr.getBytes(), Base64.DEFAULT);
                                // The MAC stored here is the one Finder.search compares replies
                                // against.
                                EasCfg.getUserCfg().writeString("panel_credential", credential)
                                        .writeString("panel_mac_address", macAddress)
                                        .apply();
                            } else {
                                EasLogger.e(TAG, "getPanelCredential failed. " + response.toString());
                                // clear the credential when failed.
                                EasCfg.getUserCfg().writeString("panel_credential", "")
                                        .apply();
                            }
                        } else {
                            // A null or unexpected response leaves both stored values unchanged.
                            EasLogger.e(TAG, "network connection problem while calling getPanelCredential");
                        }
                        // Forwarded in every case, after the stores above, with the raw response
                        // and error.
                        if (result != null) {
                            result.postResult(returnData, err);
                        }
                    }
                }
        );
    }
}
