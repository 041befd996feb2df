/*
 * Keeps a logging threshold for each module, which EasLogger checks before writing a record to the
 * file log. Every listed module starts at INFO, the most permissive level. refreshLevels sends the
 * terminal id to the server and, on a successful reply, passes the returned map to setLogLevel,
 * where an "ALL" key first sets every known module before specific keys are applied. The
 * thresholds are shared static state, read and written without locking.
 */
package com.veltemex.eas.android.diagnostic;

import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.LogLevelResponse;
import com.veltemex.eas.android.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EasLogLevel {
    public static final String TAG = "EasLogLevel";

    /**
     * A higher number lets more through: a module at WARNING (2) writes e (1) and w (2) to the
     * file but not i (3); NONE (0) blocks file output unless forced by a beta build.
     */
    public static final int NONE = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;

    public static final int MAX = 4;

    public static final String MODULE_LOGIN = "Login";
    public static final String MODULE_PANEL = "Panel";
    public static final String MODULE_SECURITY = "Security";
    public static final String MODULE_CONTROL = "Control";
    public static final String MODULE_SETTINGS = "Settings";
    public static final String MODULE_MOCK = "MockModule";


    private static final HashMap<String, Integer> sLevelMap = new HashMap<>();
    //set default logLevel for each type of module
    static {
        sLevelMap.put(MODULE_PANEL, INFO);
        sLevelMap.put(MODULE_SECURITY, INFO);
        sLevelMap.put(MODULE_LOGIN, INFO);
        sLevelMap.put(MODULE_CONTROL, INFO);
        sLevelMap.put(MODULE_SETTINGS, INFO);
        sLevelMap.put(MODULE_MOCK, INFO);
    }

    /**
     * EasLogger calls this on every log call with the module it was given; the stored Integer is
     * unboxed to int.
     */
    public static int queryLevel(String module) {
        return sLevelMap.get(module);
    }


    /**
     * Asynchronous: the POST returns at once and levels change only when postResult gets a
     * LogLevelResponse whose success flag is set; a null response or a false flag keeps the
     * current thresholds and only logs a warning.
     */
    public static void refreshLevels() {
        EasLogger.i(TAG, "queryLogLevel");
        JSONObject query = new JSONObject();
        try {
            // If adding the terminal id fails, the query is still sent without it.
            query.put("terminalId", Util.getTerminalId());
        } catch (JSONException e) {
            // Do nothing.
        }
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getLogLevel(), query, new RestResult(LogLevelResponse.class){
            @Override
            public void postResult(Object obj, Throwable thr) {
                if (obj != null && obj instanceof LogLevelResponse) {
                    LogLevelResponse logLevelResponse = (LogLevelResponse)obj;
                    if (logLevelResponse.isSuccess()) {
                        setLogLevel(logLevelResponse.getLogLevel());
                    } else {
                        EasLogger.w(TAG, "query log level failed. success is false. response = " + logLevelResponse.toString());
                    }
                } else {
                    EasLogger.w(TAG, "query log level failed. response is null");
                }
            }
        });
    }

    private static final String DEFAULT_KEY = "ALL";
    /**
     * A null or empty map changes nothing. "ALL" is applied first and then removed from the
     * caller's map, so specific keys override it: {ALL:1, Login:3} leaves Login at 3 and every
     * other known module at 1. Keys not yet present are added as new modules.
     */
    public static void setLogLevel(Map<String, Integer> logLevels) {
        if (logLevels == null || logLevels.size() == 0) {
            EasLogger.w(TAG, "setLogLevel() no action needed as parameter is null or empty");
            return;
        }
        if (logLevels.containsKey(DEFAULT_KEY)) {
            Integer level = logLevels.get(DEFAULT_KEY);
            Set<String> modules = sLevelMap.keySet();
            for (String module : modules) {
                // Putting to a key that already exists is not a structural change, so updating
                // during the keySet loop does not throw ConcurrentModificationException.
                sLevelMap.put(module, level);
            }
            logLevels.remove(DEFAULT_KEY);
        }
        Iterator<Map.Entry<String, Integer>> it = logLevels.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> pair = it.next();
            sLevelMap.put(pair.getKey(), pair.getValue());
        }
    }

    /**
     * Wraps the single pair in a fresh map to share the merge path; passing "ALL" as the module
     * sets every module.
     */
    public static void setLogLevel(String module, int logLevel) {
        HashMap<String, Integer> logLevels = new HashMap<String, Integer>();
        logLevels.put(module, logLevel);
        setLogLevel(logLevels);
    }
}
