/*
 * Holds one named request for a single device: its name, device id, the class its response is
 * expected as, string parameters, and a sequential id. The constructor rejects an empty name, a
 * zero device id or a null response class. addParam returns the command itself so parameters can
 * be chained.
 */
package com.veltemex.eas.android.panel;

import android.text.TextUtils;

import com.veltemex.eas.android.diagnostic.EasLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Represent a command.
 */

public class PanelCommand {

    private static final String TAG = "PanelCommand";

    /**
     * used to grant different unique id to all instance
     */
    private static long mIdCounter = 0;

    private String mName;

    private int mDeviceId;

    private long mCommandId;

    private Class mResponseClass = Object.class;

    /**
     * parameter key -> value
     */
    private Map<String, String> mParams = new HashMap<>();


    public PanelCommand(String name, int deviceId, Class responseClass) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("PanelCommand: name cannot be empty. name = " + name);
        }

        // Only zero is rejected here; negative device ids pass the check.
        if (deviceId == 0) {
            throw new IllegalArgumentException("PanelCommand: deviceId cannot be empty. deviceId = " + deviceId);
        }

        if(responseClass == null) {
            throw new IllegalArgumentException("PanelCommand: responseClass cannot be null" );
        }

        this.mName = name;
        this.mDeviceId = deviceId;

        this.mResponseClass = responseClass;

        // The counter is pre-incremented and shared by every instance, so the first command built
        // in the process gets id 1, the next 2, and so on.
        mCommandId = ++mIdCounter;
    }

    public long getId() {
        return mCommandId;
    }

    public PanelCommand addParam(String key, String value) {
         // An empty or null key is only logged; the put below still runs, so the entry is stored
         // anyway, since HashMap accepts a null key.
         if(TextUtils.isEmpty(key)){
             EasLogger.e(TAG, "addParam() can't add empty key");
         }

        this.mParams.put(key, value);
        return this;
    }

    public String getParamValue(String key) {
        return this.mParams.get(key);
    }

    public boolean containsParam(String key) {
        return this.mParams.containsKey(key);
    }

    public String getName() {
        return mName;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public Class getResponseClass() {
        return mResponseClass;
    }

    @Override
    public String toString() {
        String out = "PanelCommand{";
        out += "mName='" + mName + "'";
        out += ", mDeviceId='" + mDeviceId + "'";
        out += ", mCommandId=" + mCommandId;
        // mResponseClass cannot be null here because the constructor refuses a null response
        // class.
        out += ", mResponseClass=" + mResponseClass.getSimpleName();
        out += "}";

        return out;
    }
}
