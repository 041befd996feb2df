/*
 * Talks to the panel through cloud REST calls. Each operation builds a JSON body that starts with
 * the access token read from the user config, posts it to an endpoint URL taken from
 * RestApiManager, and hands the response to the caller's RestResult. The status, arm, disarm and
 * alarm calls wrap the caller's callback in a RestResult typed to a specific response entity, and
 * forward the result only when that callback is not null. Device listing and switching pass the
 * caller's RestResult straight through. Integer constants give the arm modes sent in requests, the
 * device filters, and the alarm response codes that isAlarm classifies.
 */
package com.veltemex.eas.android.panel;

import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.GetAlarmStatus;
import com.veltemex.eas.android.rest.entity.GetArmModeResponse;
import com.veltemex.eas.android.rest.entity.SetArmModeResponse;
import com.veltemex.eas.android.util.EasCfg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of {@link Panel}
 * <p>Use this class when talk with panel in cloud server.</p>
 */

public class PanelInCloud extends Panel {
    private static final String TAG = "PanelInCloud";

    private static final String DEFAULT_AREA_ID = "1";

    /**
     * disarm, arm and sleepArm send MODE_DISARM, MODE_FULL_ARM and MODE_SLEEP_ARM as the "mode"
     * field.
     */
    public static final int MODE_DISARM = 0;
    public static final int MODE_FULL_ARM = 1;
    public static final int MODE_SLEEP_ARM = 2;
    public static final int MODE_ALARM = 3;
    public static final int MODE_OFFLINE = 4;
    public static final int MODE_FAULTY = 5;

    /**
     * e.g. arm fault
     */
    public static final int MODE_INVALID = -1;

    /**
     * getDevices accepts only these two filter values.
     */
    public static final int FILTER_SENSOR = 1;
    public static final int FILTER_HOME_AUTOMATION = 2;

    /**
     * Alarm message response code.
     */

    public static final int RESPONSE_NULL = 0;
    /**
     * isAlarm treats codes 1 to 4 as non-alarm codes.
     */
    public static final int RESPONSE_START_ENTRY1 = 1;
    public static final int RESPONSE_START_ENTRY2 = 2;
    public static final int RESPONSE_DOOR_CHIME = 3;
    public static final int RESPONSE_FOLLOW = 4;
    public static final int RESPONSE_BURGLAR_ALARM = 5;
    public static final int RESPONSE_SMOKE_ALARM = 6;
    public static final int RESPONSE_MEDICAL_ALARM = 7;
    public static final int RESPONSE_WATER_ALARM = 8;

    /**
     * Not response to the panel.
     */
    public static final int RESPONSE_SILENT_PANIC = 9;

    /**
     * alarm() sends this code as alarmType1, alarmType2 or both.
     */
    public static final int RESPONSE_PANIC_ALARM = 10;

    public static final int RESPONSE_EMERGENCY_ALARM = 11;

    public static final int RESPONSE_FIRE_ALARM = 12;

    public static final int RESPONSE_CO_ALARM = 13;
    /**
     * Code 14 and codes 15, 21 and 22 below are not counted by isAlarm.
     */
    public static final int RESPONSE_BURGLAR_OUTDOOR = 14;

    public static final int RESPONSE_EMERGENCY_QUIET = 15;


    public static final int RESPONSE_HIGH_TEMP_ALARM = 16;
    public static final int RESPONSE_LOW_TEMP_ALARM = 17;
    public static final int RESPONSE_GAS_ALARM = 18;
    public static final int RESPONSE_HEAT_ALARM = 19;
    public static final int RESPONSE_TAMPER_ALARM = 20;
    public static final int RESPONSE_BURGLAR_24H = 21;
    public static final int RESPONSE_BURGLAR_SILENT = 22;
    public static final int RESPONSE_HIGH_POWER_ALARM = 23;
    public static final int RESPONSE_HIGH_HUMI_ALARM = 24;
    public static final int RESPONSE_LOW_HUMI_ALARM = 25;

    /**
     * The request body carries only the access token, and the response is parsed as
     * GetArmModeResponse. If no token is stored, the readString default is sent.
     */
    @Override
    public void getArmMode(final RestResult rest) {
        JSONObject jsonObject = new JSONObject();

        // JSONObject.put throws only for a null key or a non-finite number, and neither can occur
        // with these constant keys, so the empty catch is not reached.
        try {
            String access = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", access);
        } catch (JSONException e) {
            ;
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getArmMode(), jsonObject.toString(), new RestResult(GetArmModeResponse.class) {
            @Override
            public void postResult(Object restObj, Throwable error) {
                // The caller may pass a null rest to send the request without receiving the
                // result.
                if (rest != null) {
                    rest.postResult(restObj, error);
                }
            }
        }, null);
    }

    /**
     * Same token-only body as getArmMode, but the response is parsed as GetAlarmStatus.
     */
    @Override
    public void getAlarmStatus(final RestResult rest) {
        JSONObject jsonObject = new JSONObject();

        try {
            String access = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", access);
        } catch (JSONException e) {
            ;
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getAlarmStatus(), jsonObject.toString(), new RestResult(GetAlarmStatus.class) {
            @Override
            public void postResult(Object restObj, Throwable error) {
                if (rest != null) {
                    rest.postResult(restObj, error);
                }
            }
        }, null);
    }

    /**
     * arm, disarm and sleepArm share the setArmMode endpoint and differ only in the "mode" value
     * they send.
     */
    @Override
    public void arm(int area, String pinCode, final RestResult rest) {

        // A null PIN returns without sending a request and without calling rest, so the caller
        // gets no result at all.
        if (pinCode == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        String api = RestApiManager.getInstance().setArmMode();

        try {
            String access = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", access);
            jsonObject.put("pin", pinCode);

            // Only area 1 or 2 adds "areaNo"; any other value, such as -1 or 0, leaves the field
            // out of the body.
            if (area == 1 || area == 2) {
                jsonObject.put("areaNo", area);
            }

            jsonObject.put("mode", MODE_FULL_ARM);
        } catch (JSONException e) {
            ;
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, api, jsonObject.toString(), new RestResult(SetArmModeResponse.class) {
            @Override
            public void postResult(Object restObj, Throwable error) {
                if (rest != null) {
                    rest.postResult(restObj, error);
                }
            }
        }, null);
    }

    @Override
    public void disarm(int area, String pinCode, final RestResult rest) {

        // Same null-PIN rule as arm: no request is sent and no callback is made.
        if (pinCode == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        String api = RestApiManager.getInstance().setArmMode();

        try {
            String access = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", access);
            jsonObject.put("pin", pinCode);

            if (area == 1 || area == 2) {
                jsonObject.put("areaNo", area);
            }

            // Mode 0 in the same body shape as arm makes this a disarm request.
            jsonObject.put("mode", MODE_DISARM);
        } catch (JSONException e) {
            ;
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, api, jsonObject.toString(), new RestResult(SetArmModeResponse.class) {
            @Override
            public void postResult(Object restObj, Throwable error) {
                if (rest != null) {
                    rest.postResult(restObj, error);
                }
            }
        }, null);
    }

    @Override
    public void sleepArm(int area, String pinCode, final RestResult rest) {

        // Same null-PIN rule as arm: no request is sent and no callback is made.
        if (pinCode == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        String api = RestApiManager.getInstance().setArmMode();

        try {
            String access = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", access);
            jsonObject.put("pin", pinCode);

            if (area == 1 || area == 2) {
                jsonObject.put("areaNo", area);
            }

            // Mode 2 in the same body shape as arm makes this a sleep-arm request.
            jsonObject.put("mode", MODE_SLEEP_ARM);
        } catch (JSONException e) {
            ;
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, api, jsonObject.toString(), new RestResult(SetArmModeResponse.class) {
            @Override
            public void postResult(Object restObj, Throwable error) {
                if (rest != null) {
                    rest.postResult(restObj, error);
                }
            }
        }, null);
    }

    /**
     * Panic alarm!
     *
     * @param area 1 or 2 or -1 (both partition)
     */
    @Override
    public void alarm(int area, final RestResult rest) {
        JSONObject jsonObject = new JSONObject();

        try {
            String access = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", access);

            // For example, area -1 sets both alarmType1 and alarmType2 to 10, and area 2 sets only
            // alarmType2. Any other area, such as 3, falls to the default branch, so only the
            // token is sent.
            switch (area) {
                case -1:
                    jsonObject.put("alarmType1", RESPONSE_PANIC_ALARM);
                    jsonObject.put("alarmType2", RESPONSE_PANIC_ALARM);
                    break;

                case 1:
                    jsonObject.put("alarmType1", RESPONSE_PANIC_ALARM);
                    break;

                case 2:
                    jsonObject.put("alarmType2", RESPONSE_PANIC_ALARM);
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            ;
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().triggerAlarm(), jsonObject.toString(), new RestResult(CommonResponse.class) {
            @Override
            public void postResult(Object restObj, Throwable error) {
                if (rest != null) {
                    rest.postResult(restObj, error);
                }
            }
        }, null);
    }

    @Override
    public void getDevices(int filter, RestResult rest) {
        // When rest is given, an unsupported filter is reported at once through it as an
        // IllegalArgumentException, and no request is made.
        if (filter != FILTER_SENSOR && filter != FILTER_HOME_AUTOMATION && rest != null) {
            rest.postResult(null, new IllegalArgumentException("filter parameter incorrect filter = " + filter));
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            String access = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", access);
            jsonObject.put("filter", filter);
        } catch (JSONException e) {
            ;
        }

        // This callApi overload takes the JSONObject and the caller's rest directly, with no
        // wrapper, so no null check is made here.
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getDevices(), jsonObject, rest);
    }

    @Override
    public void getControlDevices(RestResult rest) {

        JSONObject jsonObject = new JSONObject();

        try {
            String access = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", access);
        } catch (JSONException e) {
            ;
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getControlDevices(), jsonObject, rest);
    }

    /**
     * PanelCommandManager reaches this method for its "v2/switchDevicePSS" command, passing the
     * parsed "switch" parameter as sw.
     */
    @Override
    public void switchDevicePSS(int deviceId, int sw, RestResult rest) {

        JSONObject jsonObject = new JSONObject();

        try {
            String access = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", access);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("switch", sw);
        } catch (JSONException e) {
            ;
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().switchDevicePSS(), jsonObject, rest);
    }

    /**
     * PanelCommandManager reaches this method for its "v2/switchDimmer" command, passing the
     * parsed "level" parameter.
     */
    @Override
    public void switchDimmer(int deviceId, int level, RestResult rest) {

        JSONObject jsonObject = new JSONObject();

        try {
            String access = EasCfg.getUserCfg().readString("access token", "");
            jsonObject.put("accessToken", access);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("level", level);
        } catch (JSONException e) {
            ;
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().switchDimmer(), jsonObject, rest);
    }

    /**
     * Returns true only for the sixteen codes listed. For example, 10 (panic) gives true, while 9
     * (silent panic) and 21 (24-hour burglar) give false.
     */
    public static boolean isAlarm(int arm) {
        switch (arm) {
            case RESPONSE_BURGLAR_ALARM:
            case RESPONSE_SMOKE_ALARM:
            case RESPONSE_MEDICAL_ALARM:
            case RESPONSE_WATER_ALARM:
            case RESPONSE_PANIC_ALARM:
            case RESPONSE_EMERGENCY_ALARM:
            case RESPONSE_FIRE_ALARM:
            case RESPONSE_CO_ALARM:
            case RESPONSE_HIGH_TEMP_ALARM:
            case RESPONSE_LOW_TEMP_ALARM:
            case RESPONSE_GAS_ALARM:
            case RESPONSE_HEAT_ALARM:
            case RESPONSE_TAMPER_ALARM:
            case RESPONSE_HIGH_POWER_ALARM:
            case RESPONSE_HIGH_HUMI_ALARM:
            case RESPONSE_LOW_HUMI_ALARM:
                return true;

            default:
                return false;
        }
    }

    /**
     * This implementation always reports that it is not on the local network.
     */
    @Override
    public boolean isInLan() {
        return false;
    }

}
