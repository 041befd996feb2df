package standin;

import static standin.CloudStandIn.error;
import static standin.CloudStandIn.ok;
import static standin.CloudStandIn.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Security tab: panel list and switching, alarm status, arm mode and fault info of the
 * caller's current panel (User.selectedPanelId), arm/disarm/sleep arm, panic alarm, PIN check and
 * the panel's LAN credential. A user sees and commands only the areas they belong to.
 */
final class SecurityEndpoints {

    static final int ERR_SERVER_REBOOT = 1001;
    static final int ERR_PIN_INCORRECT = 1113;
    /** Too many PIN tries; for setArmMode also "operation error" and "fault" refusals. */
    static final int ERR_REFUSED = 1114;
    static final int ERR_LEARNING_MODE = 1129;
    static final int ERR_UNKNOWN = 9999;
    static final int MAX_PIN_FAILURES = 3;

    private SecurityEndpoints() {
    }

    static void register(CloudStandIn s) {
        s.api("v2/getPanelList", SecurityEndpoints::getPanelList);
        s.api("v2/switchPanel", SecurityEndpoints::switchPanel);
        s.api("v2/getAlarmStatus", SecurityEndpoints::getAlarmStatus);
        s.api("v2/getArmMode", SecurityEndpoints::getArmMode);
        s.api("v2/getFaultInfo", SecurityEndpoints::getFaultInfo);
        s.api("v2/setArmMode", SecurityEndpoints::setArmMode);
        s.api("v2/triggerAlarm", SecurityEndpoints::triggerAlarm);
        s.api("v2/verifyDisarmPin", SecurityEndpoints::verifyDisarmPin);
        s.api("v2/getPanelCredential", SecurityEndpoints::getPanelCredential);
    }

    /** The caller and their current panel, or the reply that refuses the request. */
    private static CloudStandIn.Call call(Map<String, Object> params, CloudState state) {
        return CloudStandIn.call(new CloudStandIn.Call(), params, state, error(ERR_UNKNOWN, "no panel attached"));
    }

    /** The reply listing the caller's areas, with whether the panel is online. */
    private static Map<String, Object> areasReply(CloudState.Panel panel, List<Object> areas) {
        Map<String, Object> reply = ok();
        reply.put("online", panel.online);
        reply.put("areas", areas);
        return reply;
    }

    /** The panel's areas the user belongs to. */
    private static List<CloudState.Area> areasOf(CloudState.Panel panel, CloudState.PanelUser user) {
        List<CloudState.Area> areas = new ArrayList<>();
        for (CloudState.Area area : panel.areas) {
            if (user.areaNos.contains(area.areaNo)) {
                areas.add(area);
            }
        }
        return areas;
    }

    private static String hasPin(CloudState.PanelUser user) {
        return user.pin == null ? "0" : "1";
    }

    /** Seconds of the exit delay still to run, 0 when over or not armed. */
    private static int remainingDelay(CloudState.Area area, boolean sleep) {
        if (area.mode != (sleep ? 2 : 1)) {
            return 0;
        }
        int delay = sleep ? area.sleepArmExitDelay : area.fullArmExitDelay;
        long left = area.armedAt + delay * 1000L - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + 999) / 1000);
    }

    private static Map<String, Object> areaMode(CloudState.Area area, CloudState.PanelUser user) {
        Map<String, Object> item = ok();
        item.put("areaNo", area.areaNo);
        item.put("areaName", area.areaName);
        item.put("mode", area.mode);
        item.put("fullArmExitDelay", String.valueOf(remainingDelay(area, false)));
        item.put("sleepArmExitDelay", String.valueOf(remainingDelay(area, true)));
        item.put("hasPIN", hasPin(user));
        item.put("alarmStatus", area.alarmStatus);
        return item;
    }

    static Map<String, Object> getPanelList(Map<String, Object> params, CloudState state) {
        CloudState.User user = CloudStandIn.caller(params, state);
        if (user == null) {
            return CloudStandIn.tokenInvalid();
        }
        CloudState.Panel current = state.currentPanel(user);
        List<Object> panels = new ArrayList<>();
        for (CloudState.Panel panel : state.panelsOf(user.userId)) {
            CloudState.PanelUser onPanel = panel.user(user.userId);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("panelId", panel.panelId);
            item.put("panelName", panel.panelName);
            item.put("panelIcon", panel.panelIcon);
            item.put("online", panel.online);
            item.put("faulty", panel.faults.isEmpty() ? 0 : 1);
            item.put("hasPIN", hasPin(onPanel));
            List<Object> areas = new ArrayList<>();
            for (CloudState.Area area : areasOf(panel, onPanel)) {
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("areaNo", area.areaNo);
                a.put("areaName", area.areaName);
                a.put("mode", area.mode);
                a.put("alarmStatus", area.alarmStatus);
                a.put("hasPIN", hasPin(onPanel));
                areas.add(a);
            }
            item.put("areas", areas);
            panels.add(item);
        }
        Map<String, Object> reply = ok();
        reply.put("selectedPanelId", current == null ? 0 : current.panelId);
        reply.put("panels", panels);
        return reply;
    }

    static Map<String, Object> switchPanel(Map<String, Object> params, CloudState state) {
        CloudState.User user = CloudStandIn.caller(params, state);
        if (user == null) {
            return CloudStandIn.tokenInvalid();
        }
        CloudState.Panel panel = state.panel(toInt(str(params, "panelId")));
        if (panel == null || panel.user(user.userId) == null) {
            return error(ERR_UNKNOWN, "panel not found");
        }
        user.selectedPanelId = panel.panelId;
        return ok();
    }

    static Map<String, Object> getAlarmStatus(Map<String, Object> params, CloudState state) {
        CloudStandIn.Call call = call(params, state);
        if (call.error != null) {
            return call.error;
        }
        List<Object> areas = new ArrayList<>();
        for (CloudState.Area area : areasOf(call.panel, call.onPanel())) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("areaNo", area.areaNo);
            item.put("alarmStatus", area.alarmStatus);
            areas.add(item);
        }
        Map<String, Object> reply = ok();
        reply.put("areas", areas);
        return reply;
    }

    static Map<String, Object> getArmMode(Map<String, Object> params, CloudState state) {
        CloudStandIn.Call call = call(params, state);
        if (call.error != null) {
            return call.error;
        }
        List<Object> areas = new ArrayList<>();
        for (CloudState.Area area : areasOf(call.panel, call.onPanel())) {
            areas.add(areaMode(area, call.onPanel()));
        }
        return areasReply(call.panel, areas);
    }

    static Map<String, Object> getFaultInfo(Map<String, Object> params, CloudState state) {
        CloudStandIn.Call call = call(params, state);
        if (call.error != null) {
            return call.error;
        }
        CloudState.Panel panel = call.panel;
        List<Object> lines = new ArrayList<>();
        for (String fault : panel.faults) {
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("text", fault);
            lines.add(line);
        }
        Map<String, Object> reply = ok();
        reply.put("header", panel.faults.isEmpty() ? "" : "System Fault");
        reply.put("faultId", panel.faults.size());
        reply.put("subHeaderList", lines);
        return reply;
    }

    /**
     * mode 0 disarm (also ends an alarm), 1 full arm, 2 sleep arm; areaNo 1/2, or all the
     * caller's areas when absent. The reply lists all the caller's areas. Each area answers on its own: wrong PIN 1113, learning mode
     * 1129, sleep arm refused 1114 "operation error", open faults 1114 "fault..." (once; the
     * repeated request arms anyway).
     */
    static Map<String, Object> setArmMode(Map<String, Object> params, CloudState state) {
        CloudStandIn.Call call = call(params, state);
        if (call.user == null) {
            return call.error;
        }
        if (state.rebooting) {
            return error(ERR_SERVER_REBOOT, "server is restarting");
        }
        if (call.error != null) {
            return call.error;
        }
        CloudState.Panel panel = call.panel;
        if (panel.online != 1) {
            return error(ERR_UNKNOWN, "panel offline");
        }
        int mode = toInt(str(params, "mode"));
        if (mode < 0 || mode > 2) {
            return error(ERR_UNKNOWN, "invalid mode");
        }
        CloudState.PanelUser onPanel = call.onPanel();
        String areaNo = str(params, "areaNo");
        boolean pinOk = onPanel.pin != null && onPanel.pin.equals(str(params, "pin"));
        List<Object> areas = new ArrayList<>();
        boolean changed = false;
        for (CloudState.Area area : areasOf(panel, onPanel)) {
            if (areaNo != null && toInt(areaNo) != area.areaNo) {
                // The reply lists every area of the caller; the app reads both of a two-area panel.
                areas.add(areaMode(area, onPanel));
                continue;
            }
            Map<String, Object> refusal = null;
            if (!pinOk) {
                refusal = error(ERR_PIN_INCORRECT, "pin code incorrect");
            } else if (panel.learningMode) {
                refusal = error(ERR_LEARNING_MODE, "panel in learning mode");
            } else if (mode == 2 && area.sleepArmRefused) {
                refusal = error(ERR_REFUSED, "operation error: sleep arm not available");
            } else if (mode != 0 && !panel.faults.isEmpty() && !area.faultsShown) {
                area.faultsShown = true;
                List<String> parts = new ArrayList<>();
                for (String fault : panel.faults) {
                    parts.add("fault: " + fault);
                }
                refusal = error(ERR_REFUSED, String.join(";", parts));
            }
            if (refusal == null) {
                changed = true;
                area.mode = mode;
                area.armedAt = System.currentTimeMillis();
                area.faultsShown = false;
                if (mode == 0) {
                    area.alarmStatus = 0;
                }
                areas.add(areaMode(area, onPanel));
            } else {
                refusal.put("areaNo", area.areaNo);
                refusal.put("areaName", area.areaName);
                refusal.put("mode", area.mode);
                refusal.put("hasPIN", hasPin(onPanel));
                refusal.put("alarmStatus", area.alarmStatus);
                areas.add(refusal);
            }
        }
        if (areas.isEmpty() || (areaNo != null && !onPanel.areaNos.contains(toInt(areaNo)))) {
            return error(ERR_UNKNOWN, "no such area");
        }
        if (changed) {
            inform(panel, "getArmMode", state);
        }
        return areasReply(panel, areas);
    }

    /** alarmType1 / alarmType2: the alarm code to raise in area 1 / 2 (10 = panic). */
    static Map<String, Object> triggerAlarm(Map<String, Object> params, CloudState state) {
        CloudStandIn.Call call = call(params, state);
        if (call.error != null) {
            return call.error;
        }
        boolean raised = false;
        for (CloudState.Area area : areasOf(call.panel, call.onPanel())) {
            String type = str(params, "alarmType" + area.areaNo);
            if (type != null) {
                area.alarmStatus = toInt(type);
                raised = true;
            }
        }
        if (!raised) {
            return error(ERR_UNKNOWN, "no such area");
        }
        inform(call.panel, "getAlarmStatus", state);
        return ok();
    }

    /** Tells the terminals of the panel's users, through their long poll, to read the new state. */
    private static void inform(CloudState.Panel panel, String cmdName, CloudState state) {
        Map<String, Object> command = new LinkedHashMap<>();
        command.put("cmdName", cmdName);
        state.queueForPanel(panel, command);
    }

    static Map<String, Object> verifyDisarmPin(Map<String, Object> params, CloudState state) {
        CloudStandIn.Call call = call(params, state);
        if (call.error != null) {
            return call.error;
        }
        CloudState.PanelUser onPanel = call.onPanel();
        if (onPanel.pinFailures >= MAX_PIN_FAILURES) {
            return error(ERR_REFUSED, "too many attempts");
        }
        if (onPanel.pin == null || !onPanel.pin.equals(str(params, "currentPin"))) {
            onPanel.pinFailures++;
            return error(ERR_PIN_INCORRECT, "pin code incorrect");
        }
        onPanel.pinFailures = 0;
        return ok();
    }

    static Map<String, Object> getPanelCredential(Map<String, Object> params, CloudState state) {
        CloudStandIn.Call call = call(params, state);
        if (call.error != null) {
            return call.error;
        }
        CloudState.Panel panel = call.panel;
        Map<String, Object> reply = ok();
        reply.put("username", panel.credentialUsername);
        reply.put("password", panel.credentialPassword);
        reply.put("mac", panel.mac);
        return reply;
    }

    private static int toInt(String text) {
        try {
            return text == null ? -1 : (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
