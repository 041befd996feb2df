package standin;

import static standin.CloudStandIn.error;
import static standin.CloudStandIn.ok;
import static standin.CloudStandIn.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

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

    /** The device named by "deviceId" (a number, or its text) in one of the caller's areas. */
    private static CloudState.Device device(Map<String, Object> params, CloudStandIn.Call call) {
        long id;
        try {
            id = (long) Double.parseDouble(str(params, "deviceId"));
        } catch (RuntimeException e) {
            return null;
        }
        for (CloudState.Device device : call.panel.devices) {
            if (device.deviceId == id && call.onPanel().areaNos.contains(device.areaNo)) {
                return device;
            }
        }
        return null;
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
        CloudStandIn.Call call = CloudStandIn.callOnSelectedPanel(params, state);
        if (call.error != null) {
            return call.error;
        }
        String filter = str(params, "filter");
        if (!"1".equals(filter) && !"2".equals(filter)) {
            return error(ERR_INVALID, "invalid filter");
        }
        Map<String, Object> reply = ok();
        reply.put("filter", Integer.parseInt(filter));
        reply.put("areas", CloudStandIn.byArea(call.panel, call.onPanel().areaNos, "devices", area -> {
            List<Object> devices = new ArrayList<>();
            for (CloudState.Device device : call.panel.devices) {
                if (device.areaNo == area.areaNo && (device.deviceClass == 0) == "1".equals(filter)) {
                    devices.add(device(device));
                }
            }
            return devices;
        }));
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

    /** Answers the caller's request with action, given the device of "deviceId" (null when none). */
    private static Map<String, Object> withDevice(Map<String, Object> params, CloudState state,
                                                  Function<CloudState.Device, Map<String, Object>> action) {
        CloudStandIn.Call call = CloudStandIn.callOnSelectedPanel(params, state);
        return call.error != null ? call.error : action.apply(device(params, call));
    }

    /** A camera's latest media: images for type 1, else videos (for type 3 the stream address). */
    static Map<String, Object> getCurrentMedia(Map<String, Object> params, CloudState state) {
        return withDevice(params, state, device -> {
            if (device == null || device.mediaType == 0) {
                return error(ERR_INVALID, "no such camera");
            }
            Map<String, Object> reply = ok();
            reply.put("mediaType", device.mediaType);
            reply.put(device.mediaType == 1 ? "images" : "videos", urls(device.media));
            reply.put("capturedTime", device.capturedTime);
            return reply;
        });
    }

    /** The camera takes two new snapshots now; they replace its media. */
    static Map<String, Object> requestMedia(Map<String, Object> params, CloudState state) {
        return withDevice(params, state, device -> {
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
        });
    }

    /** Runs edit on the device of "deviceId" with the parameter name's value when valid takes it. */
    private static Map<String, Object> editDevice(Map<String, Object> params, CloudState state, String name,
                                                  Predicate<String> valid, BiConsumer<CloudState.Device, String> edit) {
        return withDevice(params, state, device -> {
            String value = str(params, name);
            if (device == null || value == null || !valid.test(value)) {
                return error(ERR_INVALID, "invalid parameters");
            }
            edit.accept(device, value);
            return ok();
        });
    }

    static Map<String, Object> updateDeviceName(Map<String, Object> params, CloudState state) {
        return editDevice(params, state, "deviceName", name -> !name.trim().isEmpty(), (device, name) -> device.name = name);
    }

    /** newBypass "1" bypasses (disables) the device and "0" enables it. */
    static Map<String, Object> toggleDeviceBypass(Map<String, Object> params, CloudState state) {
        return editDevice(params, state, "newBypass", value -> value.equals("0") || value.equals("1"),
                (device, value) -> device.bypass = value.equals("1") ? 1 : 0);
    }

    /** iconName is a name of the icon catalogue; the device's icon1 becomes its picture's URL. */
    static Map<String, Object> updateDeviceIcon(Map<String, Object> params, CloudState state) {
        return editDevice(params, state, "iconName", state.iconTags::containsKey,
                (device, iconName) -> device.icon1 = HOST + "getIcon/grey/" + iconName + ".png");
    }

    /** Events of the caller's areas from startTimestamp (inclusive) to endTimestamp, by area. */
    static Map<String, Object> getEventHistory(Map<String, Object> params, CloudState state) {
        CloudStandIn.Call call = CloudStandIn.callOnSelectedPanel(params, state);
        if (call.error != null) {
            return call.error;
        }
        long start;
        long end;
        try {
            start = (long) Double.parseDouble(str(params, "startTimestamp"));
            end = (long) Double.parseDouble(str(params, "endTimestamp"));
        } catch (RuntimeException e) {
            return error(ERR_INVALID, "invalid time range");
        }
        if (start < call.panel.historyFrom) {
            return error(ERR_INVALID, "event history before " + new java.util.Date(call.panel.historyFrom) + " is not kept");
        }
        Map<String, Object> reply = ok();
        reply.put("areas", CloudStandIn.byArea(call.panel, call.onPanel().areaNos, "events", area -> {
            List<Object> events = new ArrayList<>();
            for (CloudState.Event event : call.panel.events) {
                if (event.areaNo == area.areaNo && event.time >= start && event.time < end) {
                    events.add(event(event, new java.util.LinkedHashMap<>()));
                }
            }
            return events;
        }));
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
        CloudStandIn.Call call = CloudStandIn.callOnSelectedPanel(params, state);
        if (call.error != null) {
            return call.error;
        }
        for (CloudState.Event event : call.panel.events) {
            if (String.valueOf(event.id).equals(str(params, "eventId")) && call.onPanel().areaNos.contains(event.areaNo)) {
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
