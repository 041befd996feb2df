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

    /** The picture of users who have none, served at https://host/avatar/default.png. */
    static final String DEFAULT_AVATAR = "avatar/default.png";

    public static class User {
        public int userId;
        public String username;   // e-mail, used to log in
        public String password;
        public String nickName;
        public String mobile;
        /** A user without a picture gets the server's default one (the app looks for "default"). */
        public String avatar = DeviceEventEndpoints.HOST + DEFAULT_AVATAR;
        public int userRole;      // 5 master user, 6 user, 7 PIN-only
        public int selectedPanelId;
        public int userStatus;    // 1 invitation pending
    }

    /** A user's membership of a panel. */
    public static class PanelUser {
        public int userId;
        public int userRoleOnPanel;
        public List<Integer> areaNos = new ArrayList<>();
        public String pin;        // disarm PIN, null when not set
        public int pinFailures;   // wrong PINs in a row (verifyDisarmPin)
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
        public long armedAt;      // epoch ms of the last arm; the exit delay runs from here
        public boolean sleepArmRefused;  // sleep arm is refused ("operation error")
        public boolean faultsShown;      // faults were reported; the next arm goes ahead anyway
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
        public int momentary;     // seconds a momentary device stays on, 0 none
        public long onSince;      // epoch ms it was switched on
        /** Camera media: 1 images, 2 video, 3 live stream; media are paths in files or stream URLs. */
        public int mediaType;
        public List<String> media = new ArrayList<>();
        public long capturedTime;  // epoch ms of the media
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
        public boolean learningMode;
        /** Open faults, e.g. "Front door open"; arming is refused once while any are open. */
        public List<String> faults = new ArrayList<>();
        public List<Area> areas = new ArrayList<>();
        public List<Device> devices = new ArrayList<>();
        public List<Event> events = new ArrayList<>();
        /** Events before this time (epoch ms) are no longer kept; older history is refused. */
        public long historyFrom;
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
        /** Long polls the terminal made (tests tell this install's poller from an earlier app's). */
        public int polls;
        /** Commands waiting for the terminal's long poll (see queueCommand). */
        public final List<Map<String, Object>> commands = new ArrayList<>();
        /** Log archives the terminal uploaded (v2/uploadLog), oldest first. */
        public final List<byte[]> logs = new ArrayList<>();
    }

    /** A password reset under way: the account and, for a new account, the e-mail it gets. */
    public static class ResetToken {
        public int userId;
        public String username;   // null when the account keeps its name (forgotten password)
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
    /** The icon catalogue: icon name -> tags (data/icon_tag.json; getIcon/grey/<name>.png). */
    public final Map<String, List<String>> iconTags = new LinkedHashMap<>();
    /** While true the cloud answers every request with HTTP 503 (the LAN panel still answers). */
    public volatile boolean offline;
    /** The panel on the app's home network (LanPanelStandIn), 0 none. */
    public int lanPanelId;
    /** How long the long poll holds a request that has no command to answer. */
    public long pollHoldMillis = 20_000;
    /** SMS verification codes sent, by userId (6 digits; the SMS shows them as "123-456"). */
    public final Map<Integer, String> verificationCodes = new LinkedHashMap<>();
    /** Invitation tokens (the app's "t" extra) -> userId of the invited account. */
    public final Map<String, Integer> invitationTokens = new LinkedHashMap<>();
    /** passwordResetToken -> the reset it allows. */
    public final Map<String, ResetToken> resetTokens = new LinkedHashMap<>();
    /** Endpoint names in the order they were called (e.g. "v2/login"). */
    public final List<String> calls = new ArrayList<>();
    /** Files served by GET at https://host/<path>: help pages, uploaded avatars. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** While set, arm/disarm requests fail with 1001 (server restarting). */
    public boolean rebooting;
    /** Messages the server sent to people, e.g. "sms +64211234567 invitation". */
    public final List<String> messages = new ArrayList<>();

    /** Queues a command (cmdName and its fields) for the terminal's long poll and wakes it. */
    public synchronized void queueCommand(String terminalId, Map<String, Object> command) {
        Terminal terminal = terminals.get(terminalId);
        if (terminal == null) {
            throw new IllegalArgumentException("unknown terminal " + terminalId);
        }
        terminal.commands.add(command);
        notifyAll();
    }

    /** Queues the command for the long poll of every terminal where a user of the panel is logged in. */
    public synchronized void queueForPanel(Panel panel, Map<String, Object> command) {
        for (Terminal terminal : terminals.values()) {
            if (terminal.userId != 0 && panel.user(terminal.userId) != null) {
                queueCommand(terminal.terminalId, command);
            }
        }
    }

    /** Stores a plain one-colour PNG (a placeholder picture) among the files. */
    public void picture(String path, int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        files.put(path, out.toByteArray());
    }

    public User userByName(String username) {
        for (User user : users) {
            if (user.username != null && user.username.equalsIgnoreCase(username == null ? "" : username.trim())) {
                return user;
            }
        }
        return null;
    }

    private static String digits(String mobile) {
        return mobile == null ? "" : mobile.replaceAll("[^0-9]", "");
    }

    /** The account of a mobile number, whatever its spelling ("+64 21 ..." or "6421..."). */
    public User userByMobile(String mobile) {
        String wanted = digits(mobile);
        for (User user : users) {
            if (!wanted.isEmpty() && wanted.equals(digits(user.mobile))) {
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

    /** The user's selected panel, else the first of theirs; null when they have none. */
    public Panel currentPanel(User user) {
        Panel panel = panel(user.selectedPanelId);
        if (panel != null && panel.user(user.userId) != null) {
            return panel;
        }
        List<Panel> panels = panelsOf(user.userId);
        return panels.isEmpty() ? null : panels.get(0);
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
     * areas 1 "House" and 2 "Garage", a door sensor, a motion sensor, a smoke detector, a camera
     * with two snapshots, an IP camera, a dimmable light, a plug, a momentary gate opener (30 s),
     * a bypassed heat pump, a lock, and a few events of the last hours (one with pictures). The
     * icon catalogue holds the app's bundled icons and one more ("sprinkler", tags
     * sprinkler/garden/water).
     */
    public static CloudState seed() {
        CloudState state = new CloudState();
        state.logLevel.put("ALL", 2);
        state.picture(DEFAULT_AVATAR, 0x90A4AE);
        icon(state, "door", "door", "entrance", "front");
        icon(state, "window", "window", "glass");
        icon(state, "motion", "motion", "pir", "sensor");
        icon(state, "smoke", "smoke", "fire", "sensor");
        icon(state, "light", "light", "lamp", "bulb");
        icon(state, "plug", "plug", "power", "socket");
        icon(state, "lock", "lock", "door", "security");
        icon(state, "thermostat", "thermostat", "climate", "temperature");
        icon(state, "garage", "garage", "door", "car");
        icon(state, "camera", "camera", "video", "security");
        icon(state, "sprinkler", "sprinkler", "garden", "water");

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
        camera.extIcon = "camera";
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
        panel.devices.add(control(6, 1, "Kettle plug", 2, "OFF"));
        Device gate = control(7, 2, "Gate opener", 2, "OFF");
        gate.momentary = 30;
        panel.devices.add(gate);
        Device heater = control(8, 1, "Heat pump", 3, "OFF");
        heater.bypass = 1;
        panel.devices.add(heater);
        Device lock = control(9, 2, "Side door lock", 4, "LOCKED");
        lock.outputState = 1;
        panel.devices.add(lock);

        long now = System.currentTimeMillis();
        panel.events.add(event(1, 1, 1, "Disarmed", now - 5 * 3600_000L, "Master"));
        panel.events.add(event(2, 2, 1, "Door opened", now - 4 * 3600_000L, "Front door"));
        panel.events.add(event(3, 3, 1, "Motion captured", now - 3 * 3600_000L, camera.name));
        panel.events.add(event(4, 4, 2, "Full armed", now - 2 * 3600_000L, "Master"));
        // The camera's last snapshots (taken with event 3) and an IP camera with a live stream.
        camera.mediaType = 1;
        camera.capturedTime = now - 3 * 3600_000L;
        for (int k = 1; k <= 2; k++) {
            state.picture("media/cam4-0-" + k + ".png", 0x4080c0 * k);
            camera.media.add("media/cam4-0-" + k + ".png");
            state.picture("media/event3-" + k + ".png", 0x40c080 * k);
            panel.events.get(2).images.add("media/event3-" + k + ".png");
        }
        Device porch = sensor(10, 1, "Porch camera", "camera", 4, "Live");
        porch.extIcon = "camera";
        porch.isIPCamera = 1;
        porch.mediaType = 3;
        porch.media.add("rtsp://api.panelhost.example/live/porch");
        panel.devices.add(porch);
        state.panels.add(panel);

        state.files.put("help/osl_android.html", ("<html><body><h3>Open source licences</h3><ul>"
                + "<li>AndroidX, Material Components: Apache License 2.0</li>"
                + "<li>ButterKnife, Glide, Gson, Jackson, EventBus, Calligraphy: Apache License 2.0</li>"
                + "<li>CountryCodePicker, libphonenumber: Apache License 2.0</li>"
                + "</ul></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        help(state, "help_security", "Security", "Tap the circle to arm or disarm; hold it to choose"
                + " full arm, sleep arm or disarm. Hold the red button for 3 seconds to raise a panic alarm.");
        help(state, "help_sensors_screen", "Sensors", "Each sensor shows its state; tap one to edit it.");
        help(state, "help_password", "Password", "Enter your current password, then the new one twice.");
        help(state, "help_security_level", "Disarm method", "Choose how you confirm a disarm: PIN,"
                + " fingerprint or nothing.");
        help(state, "help_change_mobile_number", "Mobile number", "Enter the new number and the code"
                + " sent to it.");
        help(state, "help", "Help", "Change the setting and go back to save it.");
        help(state, "help_change_disarm_pin", "Disarm PIN", "Enter the current PIN, then the new PIN twice.");
        help(state, "help_control_screen", "Control", "Tap a device to switch it; slide to dim a light.");
        return state;
    }

    /** A plain help page at help/<name>.html. */
    private static void help(CloudState state, String name, String title, String text) {
        state.files.put("help/" + name + ".html", ("<html><body><h3>" + title + "</h3><p>" + text
                + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static void icon(CloudState state, String name, String... tags) {
        state.iconTags.put(name, new ArrayList<>(java.util.Arrays.asList(tags)));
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

    private static Device control(int id, int areaNo, String name, int deviceClass, String status) {
        Device device = new Device();
        device.deviceId = id;
        device.deviceId1 = String.format("%08d", id);
        device.deviceType = 30;
        device.areaNo = areaNo;
        device.name = name;
        device.icon = "";
        device.status = status;
        device.deviceClass = deviceClass;
        device.signal = 4;
        device.battery = 100;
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
