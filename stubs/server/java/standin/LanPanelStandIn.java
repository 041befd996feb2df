package standin;

import static standin.CloudStandIn.str;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The panel on the home network: the panel CloudState.lanPanelId names (0: none). It answers the
 * app's UDP finder (same XOR/NOT coding and key as panel.Finder) with its MAC and IP, and serves
 * the panel's HTTPS actions under /action/ on the cloud stand-in's address and port 443, with
 * HTTP Basic auth from the panel's credential (v2/getPanelCredential). It commands the same
 * in-memory panel as the cloud.
 *
 * The finder sends to 255.255.255.255:55030 unless the app's common setting "finder_address"
 * ("host:port") points it elsewhere; tests point it at {@link #finderAddress()}, which starts
 * the UDP answerer on first use (an ephemeral port on the stand-in's address).
 */
public final class LanPanelStandIn {

    private static final byte[] KEY = "ENCRYPT_KEY_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);
    private static final String SEARCH = "SEARCH /panel FINDER/1.0\r\n";

    private static DatagramSocket sSocket;

    private LanPanelStandIn() {
    }

    static void register(CloudStandIn s) {
        s.endpoints.put("/action/panelCondGet", LanPanelStandIn::panelCondGet);
        s.endpoints.put("/action/areaGet", LanPanelStandIn::areaGet);
        s.endpoints.put("/action/panelCondPost", LanPanelStandIn::panelCondPost);
        s.endpoints.put("/action/deviceSwitchDimmerPost", LanPanelStandIn::deviceSwitchDimmerPost);
    }

    /** "host:port" of the UDP answerer; starts it on first use. */
    public static synchronized String finderAddress() throws IOException {
        if (sSocket == null) {
            sSocket = new DatagramSocket(new InetSocketAddress(CloudStandIn.bindAddress(), 0));
            Thread thread = new Thread(LanPanelStandIn::answer, "lan-panel-finder");
            thread.setDaemon(true);
            thread.start();
        }
        return sSocket.getLocalAddress().getHostAddress() + ":" + sSocket.getLocalPort();
    }

    private static void answer() {
        byte[] buf = new byte[1024];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                sSocket.receive(packet);
                byte[] message = code(packet.getData(), packet.getLength(), false);
                if (!SEARCH.equals(new String(message, StandardCharsets.US_ASCII))) {
                    continue;
                }
                CloudState state = CloudStandIn.get().state;
                String mac;
                synchronized (state) {
                    CloudState.Panel panel = state.panel(state.lanPanelId);
                    if (panel == null) {
                        continue;
                    }
                    mac = panel.mac;
                    state.calls.add("finder");
                }
                String text = "MAC: " + mac + "\r\nIP: " + CloudStandIn.bindAddress() + "\r\n";
                byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
                byte[] reply = code(bytes, bytes.length, true);
                sSocket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Finder's coding: encode b = ~(b ^ key[i]), decode b = ~b ^ key[i]. */
    private static byte[] code(byte[] data, int len, boolean encode) {
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            byte k = KEY[i % KEY.length];
            out[i] = encode ? (byte) ~(data[i] ^ k) : (byte) (~data[i] ^ k);
        }
        return out;
    }

    /** The panel on the network if the request carries its credential; else null. */
    private static CloudState.Panel panel(CloudState state) {
        CloudState.Panel panel = state.panel(state.lanPanelId);
        String auth = CloudStandIn.EXCHANGE.get().getRequestHeaders().getFirst("Authorization");
        if (panel == null || auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String login;
        try {
            login = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return login.equals(panel.credentialUsername + ":" + panel.credentialPassword) ? panel : null;
    }

    /** No panel on the network: nothing answers; wrong credential: 401. */
    private static Map<String, Object> refused(CloudState state) {
        return CloudStandIn.status(state.panel(state.lanPanelId) == null ? 404 : 401);
    }

    static Map<String, Object> panelCondGet(Map<String, Object> params, CloudState state) {
        CloudState.Panel panel = panel(state);
        if (panel == null) {
            return refused(state);
        }
        Map<String, Object> updates = new LinkedHashMap<>();
        for (CloudState.Area area : panel.areas) {
            updates.put("mode_a" + area.areaNo, area.mode == 1 ? "Full Arm" : area.mode == 2 ? "Home Arm 1" : "Disarmed");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("updates", updates);
        return reply;
    }

    /** Body area=<n>: the area's exit delays. */
    static Map<String, Object> areaGet(Map<String, Object> params, CloudState state) {
        CloudState.Panel panel = panel(state);
        if (panel == null) {
            return refused(state);
        }
        CloudState.Area area = area(panel, str(params, "area"));
        if (area == null) {
            return CloudStandIn.status(404);
        }
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("exit_time_1", area.fullArmExitDelay);
        form.put("exit_time_2", area.sleepArmExitDelay);
        Map<String, Object> forms = new LinkedHashMap<>();
        forms.put("areaform", form);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("forms", forms);
        return reply;
    }

    /**
     * Body area=<n or empty>&mode=<0|1|2>; disarm adds pin=<sha256 hex of mac + PIN> and
     * areaNo=<n>. An empty area (or no areaNo on disarm) means every area.
     */
    static Map<String, Object> panelCondPost(Map<String, Object> params, CloudState state) {
        CloudState.Panel panel = panel(state);
        if (panel == null) {
            return refused(state);
        }
        String mode = str(params, "mode");
        if (!"0".equals(mode) && !"1".equals(mode) && !"2".equals(mode)) {
            return result(false, "invalid mode");
        }
        String areaNo = str(params, "0".equals(mode) ? "areaNo" : "area");
        List<CloudState.Area> areas = new ArrayList<>();
        if (areaNo == null || areaNo.isEmpty()) {
            areas.addAll(panel.areas);
        } else if (area(panel, areaNo) != null) {
            areas.add(area(panel, areaNo));
        } else {
            return result(false, "invalid area");
        }
        if ("0".equals(mode) && !pinMatches(panel, areas, str(params, "pin"))) {
            return result(false, "wrong PIN");
        }
        for (CloudState.Area area : areas) {
            area.mode = Integer.parseInt(mode);
            if (area.mode == 0) {
                area.alarmStatus = 0;
            }
        }
        return result(true, "");
    }

    /** Body id=<deviceId>&level=<0-100>. */
    static Map<String, Object> deviceSwitchDimmerPost(Map<String, Object> params, CloudState state) {
        CloudState.Panel panel = panel(state);
        if (panel == null) {
            return refused(state);
        }
        int level;
        try {
            level = Integer.parseInt(str(params, "level"));
        } catch (NumberFormatException e) {
            level = -1;
        }
        for (CloudState.Device device : panel.devices) {
            if (device.controlType == 2 && String.valueOf(device.deviceId).equals(str(params, "id"))
                    && level >= 0 && level <= 100) {
                device.dimLevel = level;
                device.outputState = level > 0 ? 1 : 0;
                device.onSince = level > 0 ? System.currentTimeMillis() : 0;
                device.status = level > 0 ? "ON" : "OFF";
                return result(true, "");
            }
        }
        return result(false, "invalid parameters");
    }

    private static CloudState.Area area(CloudState.Panel panel, String areaNo) {
        for (CloudState.Area area : panel.areas) {
            if (String.valueOf(area.areaNo).equals(areaNo)) {
                return area;
            }
        }
        return null;
    }

    /** Whether the proof is that of the PIN of a panel user of all the areas. */
    private static boolean pinMatches(CloudState.Panel panel, List<CloudState.Area> areas, String proof) {
        for (CloudState.PanelUser user : panel.users) {
            boolean allAreas = true;
            for (CloudState.Area area : areas) {
                allAreas &= user.areaNos.contains(area.areaNo);
            }
            if (allAreas && user.pin != null && sha256Hex(panel.mac + user.pin).equals(proof)) {
                return true;
            }
        }
        return false;
    }

    private static String sha256Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> result(boolean success, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", success);
        reply.put("message", message);
        return reply;
    }
}
