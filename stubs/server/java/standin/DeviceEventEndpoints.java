package standin;

import static standin.CloudStandIn.error;
import static standin.CloudStandIn.ok;
import static standin.CloudStandIn.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Security tab's second page: the caller's current panel's devices by area, camera media
 * (snapshots stored as files under /media/, served from this host), device name, bypass and icon,
 * and the panel's event history. Sensors are the devices with deviceClass 0.
 */
final class DeviceEventEndpoints {

    static final int ERR_INVALID = 1102;
    /** Media URLs point at this stand-in (every host name of the app resolves to it). */
    static final String HOST = "https://api.panelhost.example/";

    private DeviceEventEndpoints() {
    }

    static void register(CloudStandIn s) {
        s.api("v2/getDevices", DeviceEventEndpoints::getDevices);
        s.api("v2/getCurrentMedia", DeviceEventEndpoints::getCurrentMedia);
        s.api("v2/requestMedia", DeviceEventEndpoints::requestMedia);
        s.api("v2/updateDeviceName", DeviceEventEndpoints::updateDeviceName);
        s.api("v2/toggleDeviceBypass", DeviceEventEndpoints::toggleDeviceBypass);
        s.api("v2/updateDeviceIcon", DeviceEventEndpoints::updateDeviceIcon);
        s.api("v2/getEventHistory", DeviceEventEndpoints::getEventHistory);
        s.api("v2/getEventDetail", DeviceEventEndpoints::getEventDetail);
        s.endpoints.put("/media/", DeviceEventEndpoints::media);
    }

    /** The caller's current panel, or null when the session is unknown or not on it. */
    private static CloudState.Panel panel(Map<String, Object> params, CloudState state) {
        CloudState.Session session = CloudStandIn.session(params, state);
        if (session == null) {
            return null;
        }
        CloudState.Panel panel = state.panel(state.user(session.userId).selectedPanelId);
        return panel == null || panel.user(session.userId) == null ? null : panel;
    }

    private static List<Integer> areaNos(Map<String, Object> params, CloudState state, CloudState.Panel panel) {
        return panel.user(CloudStandIn.session(params, state).userId).areaNos;
    }

    /** The device named by "deviceId" (a number, or its text) in one of the caller's areas. */
    private static CloudState.Device device(Map<String, Object> params, CloudState state, CloudState.Panel panel) {
        long id;
        try {
            id = (long) Double.parseDouble(str(params, "deviceId"));
        } catch (RuntimeException e) {
            return null;
        }
        for (CloudState.Device device : panel.devices) {
            if (device.deviceId == id && areaNos(params, state, panel).contains(device.areaNo)) {
                return device;
            }
        }
        return null;
    }

    private static Map<String, Object> tokenError() {
        return error(CloudStandIn.ERR_TOKEN_INVALID, "access token invalid");
    }

    private static List<String> urls(List<String> paths) {
        List<String> urls = new ArrayList<>();
        for (String path : paths) {
            urls.add(path.contains("://") ? path : HOST + path);
        }
        return urls;
    }

    /** filter 1: sensors; filter 2: home-automation devices. */
    static Map<String, Object> getDevices(Map<String, Object> params, CloudState state) {
        CloudState.Panel panel = panel(params, state);
        if (panel == null) {
            return tokenError();
        }
        String filter = str(params, "filter");
        if (!"1".equals(filter) && !"2".equals(filter)) {
            return error(ERR_INVALID, "invalid filter");
        }
        List<Integer> areaNos = areaNos(params, state, panel);
        List<Object> areas = new ArrayList<>();
        for (CloudState.Area area : panel.areas) {
            if (!areaNos.contains(area.areaNo)) {
                continue;
            }
            List<Object> devices = new ArrayList<>();
            for (CloudState.Device device : panel.devices) {
                if (device.areaNo == area.areaNo && (device.deviceClass == 0) == "1".equals(filter)) {
                    devices.add(device(device));
                }
            }
            Map<String, Object> entry = ok();
            entry.put("areaNo", area.areaNo);
            entry.put("areaName", area.areaName);
            entry.put("devices", devices);
            areas.add(entry);
        }
        Map<String, Object> reply = ok();
        reply.put("filter", Integer.parseInt(filter));
        reply.put("areas", areas);
        return reply;
    }

    private static Map<String, Object> device(CloudState.Device device) {
        Map<String, Object> d = new java.util.LinkedHashMap<>();
        d.put("deviceId", device.deviceId);
        d.put("deviceId1", device.deviceId1);
        d.put("deviceType", device.deviceType);
        d.put("name", device.name);
        d.put("icon", device.icon);
        d.put("icon1", device.icon1);
        d.put("extIcon", device.extIcon);
        d.put("backgroundColour", device.backgroundColour);
        d.put("status", device.status);
        d.put("statusList", device.statusList);
        d.put("bypass", device.bypass);
        d.put("isIPCamera", device.isIPCamera);
        d.put("signal", device.signal);
        d.put("battery", device.battery);
        return d;
    }

    /** A camera's latest media: images for type 1, else videos (for type 3 the stream address). */
    static Map<String, Object> getCurrentMedia(Map<String, Object> params, CloudState state) {
        CloudState.Panel panel = panel(params, state);
        if (panel == null) {
            return tokenError();
        }
        CloudState.Device device = device(params, state, panel);
        if (device == null || device.mediaType == 0) {
            return error(ERR_INVALID, "no such camera");
        }
        Map<String, Object> reply = ok();
        reply.put("mediaType", device.mediaType);
        reply.put(device.mediaType == 1 ? "images" : "videos", urls(device.media));
        reply.put("capturedTime", device.capturedTime);
        return reply;
    }

    /** The camera takes two new snapshots now; they replace its media. */
    static Map<String, Object> requestMedia(Map<String, Object> params, CloudState state) {
        CloudState.Panel panel = panel(params, state);
        if (panel == null) {
            return tokenError();
        }
        CloudState.Device device = device(params, state, panel);
        if (device == null || device.mediaType != 1) {
            return error(ERR_INVALID, "no such camera");
        }
        device.capturedTime = System.currentTimeMillis();
        device.media.clear();
        for (int k = 1; k <= 2; k++) {
            String path = "media/cam" + device.deviceId + "-" + device.capturedTime + "-" + k + ".png";
            state.picture(path, (int) (device.capturedTime * k) & 0xffffff);
            device.media.add(path);
        }
        return ok();
    }

    static Map<String, Object> updateDeviceName(Map<String, Object> params, CloudState state) {
        CloudState.Panel panel = panel(params, state);
        if (panel == null) {
            return tokenError();
        }
        CloudState.Device device = device(params, state, panel);
        String name = str(params, "deviceName");
        if (device == null || name == null || name.trim().isEmpty()) {
            return error(ERR_INVALID, "invalid parameters");
        }
        device.name = name;
        return ok();
    }

    /**
     * The app (EditDeviceActivity) sends newBypass "1" to enable the device and "0" to disable
     * it; the device is bypassed while disabled.
     */
    static Map<String, Object> toggleDeviceBypass(Map<String, Object> params, CloudState state) {
        CloudState.Panel panel = panel(params, state);
        if (panel == null) {
            return tokenError();
        }
        CloudState.Device device = device(params, state, panel);
        String value = str(params, "newBypass");
        if (device == null || !("0".equals(value) || "1".equals(value))) {
            return error(ERR_INVALID, "invalid parameters");
        }
        device.bypass = "1".equals(value) ? 0 : 1;
        return ok();
    }

    /** iconName is a name of the icon catalogue; the device's icon1 becomes its picture's URL. */
    static Map<String, Object> updateDeviceIcon(Map<String, Object> params, CloudState state) {
        CloudState.Panel panel = panel(params, state);
        if (panel == null) {
            return tokenError();
        }
        CloudState.Device device = device(params, state, panel);
        String iconName = str(params, "iconName");
        if (device == null || iconName == null || !state.iconTags.containsKey(iconName)) {
            return error(ERR_INVALID, "invalid parameters");
        }
        device.icon1 = HOST + "getIcon/grey/" + iconName + ".png";
        return ok();
    }

    /** Events of the caller's areas from startTimestamp (inclusive) to endTimestamp, by area. */
    static Map<String, Object> getEventHistory(Map<String, Object> params, CloudState state) {
        CloudState.Panel panel = panel(params, state);
        if (panel == null) {
            return tokenError();
        }
        long start;
        long end;
        try {
            start = (long) Double.parseDouble(str(params, "startTimestamp"));
            end = (long) Double.parseDouble(str(params, "endTimestamp"));
        } catch (RuntimeException e) {
            return error(ERR_INVALID, "invalid time range");
        }
        if (start < panel.historyFrom) {
            return error(ERR_INVALID, "event history before " + new java.util.Date(panel.historyFrom) + " is not kept");
        }
        List<Integer> areaNos = areaNos(params, state, panel);
        List<Object> areas = new ArrayList<>();
        for (CloudState.Area area : panel.areas) {
            if (!areaNos.contains(area.areaNo)) {
                continue;
            }
            List<Object> events = new ArrayList<>();
            for (CloudState.Event event : panel.events) {
                if (event.areaNo == area.areaNo && event.time >= start && event.time < end) {
                    events.add(event(event, new java.util.LinkedHashMap<>()));
                }
            }
            Map<String, Object> entry = ok();
            entry.put("areaNo", area.areaNo);
            entry.put("areaName", area.areaName);
            entry.put("events", events);
            areas.add(entry);
        }
        Map<String, Object> reply = ok();
        reply.put("areas", areas);
        return reply;
    }

    private static Map<String, Object> event(CloudState.Event event, Map<String, Object> e) {
        e.put("id", event.id);
        e.put("type", event.type);
        e.put("title", event.title);
        e.put("time", event.time);
        e.put("deviceName", event.deviceName);
        e.put("images", urls(event.images));
        e.put("videos", urls(event.videos));
        return e;
    }

    /** One event of the caller's areas, its fields next to success. */
    static Map<String, Object> getEventDetail(Map<String, Object> params, CloudState state) {
        CloudState.Panel panel = panel(params, state);
        if (panel == null) {
            return tokenError();
        }
        List<Integer> areaNos = areaNos(params, state, panel);
        for (CloudState.Event event : panel.events) {
            if (String.valueOf(event.id).equals(str(params, "eventId")) && areaNos.contains(event.areaNo)) {
                return event(event, ok());
            }
        }
        return error(ERR_INVALID, "no such event");
    }

    /** A GET of a media file (a camera snapshot, an event picture or video). */
    static Map<String, Object> media(Map<String, Object> params, CloudState state) {
        String path = CloudStandIn.PATH.get().substring(1);
        byte[] bytes = state.files.get(path);
        return bytes == null ? null : CloudStandIn.file(bytes, path.endsWith(".png") ? "image/png" : "video/mp4");
    }
}
