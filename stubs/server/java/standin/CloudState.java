package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in cloud server's in-memory state. Tests may read and change it between calls
 * (CloudStandIn.get().state); CloudStandIn.reset() replaces it with a fresh seed.
 */
public class CloudState {

    public static class User {
        public int userId;
        public String username;   // e-mail, used to log in
        public String password;
        public String nickName;
        public String mobile;
        public String avatar = "";
        public int userRole;      // 5 master user, 6 user, 7 PIN-only
        public int selectedPanelId;
    }

    /** A user's membership of a panel. */
    public static class PanelUser {
        public int userId;
        public int userRoleOnPanel;
        public List<Integer> areaNos = new ArrayList<>();
        public String pin;        // disarm PIN, null when not set
        public boolean notifyAlarm = true;
        public boolean notifyArm = true;
        public boolean notifyArmByMe = false;
    }

    public static class Area {
        public int areaNo;
        public String areaName;
        public int mode;          // 0 disarmed, 1 full, 2 sleep, 3 alarm, 4 offline
        public int alarmStatus;   // 0 no alarm
        public int fullArmExitDelay;   // seconds
        public int sleepArmExitDelay;  // seconds
    }

    public static class Device {
        public int deviceId;
        public String deviceId1;
        public int deviceType;
        public int areaNo;
        public String name;
        public String icon;       // sensor_door, sensor_PIR, sensor_smoke_detector, sensor_window, camera
        public String icon1 = "";
        public String extIcon = "";
        public String backgroundColour = "green";  // green/orange/red/blue/grey
        public String status;
        public List<String> statusList = new ArrayList<>();
        public int bypass;
        public int isIPCamera;
        public int signal;
        public int battery;
        /** 0 sensor; 1 lights, 2 plugs, 3 climate, 4 locks (home automation). */
        public int deviceClass;
        public int controlType;   // 2 dimmer
        public int dimLevel;
        public int outputState;   // on/off of a home-automation device
    }

    public static class Event {
        public int id;
        public int type;
        public int areaNo;
        public String title;
        public long time;         // epoch ms
        public String deviceName;
        public List<String> images = new ArrayList<>();
        public List<String> videos = new ArrayList<>();
    }

    public static class Panel {
        public int panelId;
        public String panelSN;
        public String panelName;
        public String panelIcon = "";
        public int online = 1;
        public int faulty;
        public String mac;
        public String credentialUsername;
        public String credentialPassword;
        public List<Area> areas = new ArrayList<>();
        public List<Device> devices = new ArrayList<>();
        public List<Event> events = new ArrayList<>();
        public List<PanelUser> users = new ArrayList<>();

        public PanelUser user(int userId) {
            for (PanelUser panelUser : users) {
                if (panelUser.userId == userId) {
                    return panelUser;
                }
            }
            return null;
        }
    }

    public static class Terminal {
        public String terminalId;
        public String notificationToken;
        public int userId;        // logged-in user, 0 none
        public Map<String, Object> info = new LinkedHashMap<>();
        public Map<String, Integer> logLevel = new LinkedHashMap<>();
    }

    public static class Session {
        public String accessToken;
        public String refreshToken;
        public int userId;
        public String terminalId;
    }

    public final List<User> users = new ArrayList<>();
    public final List<Panel> panels = new ArrayList<>();
    public final Map<String, Terminal> terminals = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Levels given to terminals not reported yet, and the start value for new ones. */
    public final Map<String, Integer> logLevel = new LinkedHashMap<>();
    /** Endpoint names in the order they were called (e.g. "v2/login"). */
    public final List<String> calls = new ArrayList<>();

    public User userByName(String username) {
        for (User user : users) {
            if (user.username.equalsIgnoreCase(username == null ? "" : username.trim())) {
                return user;
            }
        }
        return null;
    }

    public User user(int userId) {
        for (User user : users) {
            if (user.userId == userId) {
                return user;
            }
        }
        return null;
    }

    public Panel panel(int panelId) {
        for (Panel panel : panels) {
            if (panel.panelId == panelId) {
                return panel;
            }
        }
        return null;
    }

    public List<Panel> panelsOf(int userId) {
        List<Panel> result = new ArrayList<>();
        for (Panel panel : panels) {
            if (panel.user(userId) != null) {
                result.add(panel);
            }
        }
        return result;
    }

    /**
     * The seed: master user master@home.example / Master123! (PIN 1234) on panel 1001 "Home" with
     * areas 1 "House" and 2 "Garage", a door sensor, a motion sensor, a smoke detector, a camera,
     * a dimmable light, and a few events of the last hours.
     */
    public static CloudState seed() {
        CloudState state = new CloudState();
        state.logLevel.put("ALL", 2);

        User master = new User();
        master.userId = 1;
        master.username = "master@home.example";
        master.password = "Master123!";
        master.nickName = "Master";
        master.mobile = "+64211234567";
        master.userRole = 5;
        master.selectedPanelId = 1001;
        state.users.add(master);

        Panel panel = new Panel();
        panel.panelId = 1001;
        panel.panelSN = "SN00001001";
        panel.panelName = "Home";
        panel.mac = "AA:BB:CC:DD:EE:01";
        panel.credentialUsername = "panel";
        panel.credentialPassword = "panel1001";
        panel.areas.add(area(1, "House", 30, 15));
        panel.areas.add(area(2, "Garage", 20, 10));

        PanelUser masterOnPanel = new PanelUser();
        masterOnPanel.userId = master.userId;
        masterOnPanel.userRoleOnPanel = 5;
        masterOnPanel.areaNos.add(1);
        masterOnPanel.areaNos.add(2);
        masterOnPanel.pin = "1234";
        panel.users.add(masterOnPanel);

        panel.devices.add(sensor(1, 1, "Front door", "sensor_door", 1, "Closed"));
        panel.devices.add(sensor(2, 1, "Living room", "sensor_PIR", 2, "No motion"));
        panel.devices.add(sensor(3, 2, "Garage smoke", "sensor_smoke_detector", 3, "Normal"));
        Device camera = sensor(4, 1, "Hall camera", "camera", 4, "Ready");
        panel.devices.add(camera);
        Device light = new Device();
        light.deviceId = 5;
        light.deviceId1 = "00000005";
        light.deviceType = 30;
        light.areaNo = 1;
        light.name = "Lounge light";
        light.icon = "";
        light.status = "OFF";
        light.deviceClass = 1;
        light.controlType = 2;
        light.dimLevel = 60;
        light.signal = 4;
        light.battery = 100;
        panel.devices.add(light);

        long now = System.currentTimeMillis();
        panel.events.add(event(1, 1, 1, "Disarmed", now - 5 * 3600_000L, "Master"));
        panel.events.add(event(2, 2, 1, "Door opened", now - 4 * 3600_000L, "Front door"));
        panel.events.add(event(3, 3, 1, "Motion captured", now - 3 * 3600_000L, camera.name));
        panel.events.add(event(4, 4, 2, "Full armed", now - 2 * 3600_000L, "Master"));
        state.panels.add(panel);
        return state;
    }

    private static Area area(int areaNo, String name, int fullDelay, int sleepDelay) {
        Area area = new Area();
        area.areaNo = areaNo;
        area.areaName = name;
        area.fullArmExitDelay = fullDelay;
        area.sleepArmExitDelay = sleepDelay;
        return area;
    }

    private static Device sensor(int id, int areaNo, String name, String icon, int type, String status) {
        Device device = new Device();
        device.deviceId = id;
        device.deviceId1 = String.format("%08d", id);
        device.deviceType = type;
        device.areaNo = areaNo;
        device.name = name;
        device.icon = icon;
        device.status = status;
        device.statusList.add(status);
        device.signal = 4;
        device.battery = 90;
        return device;
    }

    private static Event event(int id, int type, int areaNo, String title, long time, String deviceName) {
        Event event = new Event();
        event.id = id;
        event.type = type;
        event.areaNo = areaNo;
        event.title = title;
        event.time = time;
        event.deviceName = deviceName;
        return event;
    }
}
