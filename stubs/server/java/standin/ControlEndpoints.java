package standin;

import static standin.CloudStandIn.error;
import static standin.CloudStandIn.ok;
import static standin.CloudStandIn.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Control tab: home-automation devices (deviceClass 1-4) of the caller's current panel, by
 * area, switched on/off or dimmed. A device is on while Device.outputState is 1; Device.status
 * holds its status name (ON/OFF, OPEN/CLOSED, LOCKED/UNLOCKED). A momentary device switches
 * itself off again after Device.momentary seconds. A switch queues the long-poll command
 * getControlDevices {deviceId, momentary, startTime, switch} for the panel's logged-in terminals.
 */
final class ControlEndpoints {

    static final int ERR_INVALID = 1102;
    static final int ERR_OFFLINE = 1111;

    private ControlEndpoints() {
    }

    static void register(CloudStandIn s) {
        s.api("v2/getControlDevices", ControlEndpoints::getControlDevices);
        s.api("v2/switchDevicePSS", ControlEndpoints::switchDevicePSS);
        s.api("v2/switchDimmer", ControlEndpoints::switchDimmer);
    }

    static Map<String, Object> getControlDevices(Map<String, Object> params, CloudState state) {
        CloudStandIn.Call call = CloudStandIn.callOnSelectedPanel(params, state);
        if (call.error != null) {
            return call.error;
        }
        Map<String, Object> reply = ok();
        reply.put("areas", CloudStandIn.byArea(call.panel, call.onPanel().areaNos, "devices", area -> {
            List<Object> devices = new ArrayList<>();
            for (CloudState.Device device : call.panel.devices) {
                if (device.areaNo == area.areaNo && device.deviceClass > 0) {
                    expireMomentary(device);
                    devices.add(spec(device));
                }
            }
            return devices;
        }));
        return reply;
    }

    static Map<String, Object> switchDevicePSS(Map<String, Object> params, CloudState state) {
        CloudStandIn.Call call = CloudStandIn.callOnSelectedPanel(params, state);
        if (call.error != null) {
            return call.error;
        }
        CloudState.Device device = device(call.panel, str(params, "deviceId"));
        String sw = str(params, "switch");
        if (device == null || !("0".equals(sw) || "1".equals(sw))) {
            return error(ERR_INVALID, "invalid parameters");
        }
        if (call.panel.online != 1) {
            return error(ERR_OFFLINE, "system offline");
        }
        setOn(device, sw.equals("1"));
        // The panel's terminals hear of the switch (and a momentary countdown) through their long poll.
        Map<String, Object> command = new LinkedHashMap<>();
        command.put("cmdName", "getControlDevices");
        command.put("deviceId", device.deviceId);
        command.put("momentary", device.momentary);
        command.put("startTime", device.onSince);
        command.put("switch", sw);
        state.queueForPanel(call.panel, command);
        return ok();
    }

    static Map<String, Object> switchDimmer(Map<String, Object> params, CloudState state) {
        CloudStandIn.Call call = CloudStandIn.callOnSelectedPanel(params, state);
        if (call.error != null) {
            return call.error;
        }
        CloudState.Device device = device(call.panel, str(params, "deviceId"));
        int level;
        try {
            level = Integer.parseInt(str(params, "level"));
        } catch (NumberFormatException e) {
            level = -1;
        }
        if (device == null || device.controlType != 2 || level < 0 || level > 100) {
            return error(ERR_INVALID, "invalid parameters");
        }
        if (call.panel.online != 1) {
            return error(ERR_OFFLINE, "system offline");
        }
        device.dimLevel = level;
        setOn(device, level > 0);
        return ok();
    }

    private static CloudState.Device device(CloudState.Panel panel, String deviceId) {
        for (CloudState.Device device : panel.devices) {
            if (device.deviceClass > 0 && String.valueOf(device.deviceId).equals(deviceId)) {
                return device;
            }
        }
        return null;
    }

    private static void setOn(CloudState.Device device, boolean on) {
        device.outputState = on ? 1 : 0;
        device.onSince = on ? System.currentTimeMillis() : 0;
        switch (device.status) {
            case "OPEN":
            case "CLOSED":
                device.status = on ? "OPEN" : "CLOSED";
                break;
            case "LOCKED":
            case "UNLOCKED":
                device.status = on ? "LOCKED" : "UNLOCKED";
                break;
            default:
                device.status = on ? "ON" : "OFF";
        }
    }

    private static void expireMomentary(CloudState.Device device) {
        if (device.momentary > 0 && device.outputState == 1
                && System.currentTimeMillis() >= device.onSince + device.momentary * 1000L) {
            setOn(device, false);
        }
    }

    private static Map<String, Object> spec(CloudState.Device device) {
        Map<String, Object> spec = new LinkedHashMap<>();
        spec.put("deviceId", device.deviceId);
        spec.put("deviceId1", device.deviceId1);
        spec.put("deviceType", device.deviceType);
        spec.put("deviceClass", device.deviceClass);
        spec.put("name", device.name);
        spec.put("icon", device.icon);
        spec.put("status", device.outputState);
        spec.put("statusName", device.status);
        spec.put("controlType", device.controlType);
        spec.put("dimLevel", device.dimLevel);
        spec.put("bypass", device.bypass);
        spec.put("signal", device.signal);
        spec.put("battery", device.battery);
        spec.put("momentary", device.momentary);
        spec.put("outputState", device.outputState);
        return spec;
    }
}
