package standin;

import static standin.CloudStandIn.error;
import static standin.CloudStandIn.ok;
import static standin.CloudStandIn.str;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * What the app does in the background: the long poll of server commands, log uploads and the
 * device-icon catalogue (static files from the server root). The panel on the home network is
 * {@link LanPanelStandIn}; its credential (v2/getPanelCredential) is in SecurityEndpoints.
 */
final class BackgroundEndpoints {

    static final String POLLING = "/eas/polling";

    private BackgroundEndpoints() {
    }

    static void register(CloudStandIn s) {
        s.endpoints.put(POLLING, BackgroundEndpoints::polling);
        s.api("v2/uploadLog", BackgroundEndpoints::uploadLog);
        s.endpoints.put("/data/icon_tag.json", BackgroundEndpoints::iconTag);
        s.endpoints.put("/data/icon_tag_2.json", BackgroundEndpoints::iconTagIndex);
        s.endpoints.put("/getIcon/grey/", BackgroundEndpoints::greyIcon);
        LanPanelStandIn.register(s);
    }

    /**
     * GET ?mobileId=terminalId: answers the terminal's oldest queued command (cmdName and its
     * fields), else holds the request up to state.pollHoldMillis and answers plain success.
     * A poll also ends early when the state is replaced (CloudStandIn.reset()) or goes offline.
     */
    static Map<String, Object> polling(Map<String, Object> params, CloudState state) {
        String terminalId = str(params, "mobileId");
        CloudState.Terminal caller = state.terminals.get(terminalId);
        if (caller != null) {
            caller.polls++;
        }
        long end = System.currentTimeMillis() + state.pollHoldMillis;
        while (true) {
            CloudState.Terminal terminal = state.terminals.get(terminalId);
            if (terminal != null && !terminal.commands.isEmpty()) {
                Map<String, Object> reply = ok();
                reply.putAll(terminal.commands.remove(0));
                return reply;
            }
            long left = end - System.currentTimeMillis();
            if (state.offline) {
                return CloudStandIn.status(503);
            }
            if (left <= 0 || CloudStandIn.get().state != state) {
                return ok();
            }
            try {
                state.wait(Math.min(left, 200));
            } catch (InterruptedException e) {
                return ok();
            }
        }
    }

    /** POST ?terminalId=: the body is the raw log archive. */
    static Map<String, Object> uploadLog(Map<String, Object> params, CloudState state) {
        CloudState.Terminal terminal = state.terminals.get(str(params, "terminalId"));
        if (terminal == null) {
            return error(CloudStandIn.ERR_TERMINAL_NOT_REGISTERED, "terminal not registered");
        }
        byte[] archive = CloudStandIn.BODY.get();
        // A zip archive starts with "PK".
        if (archive == null || archive.length < 4 || archive[0] != 'P' || archive[1] != 'K') {
            return error(ERR_INVALID_FILE, "not a zip archive");
        }
        terminal.logs.add(archive);
        return ok();
    }

    /** Code for an upload that is not a zip archive (chosen here). */
    static final int ERR_INVALID_FILE = 1119;

    /** data/icon_tag.json: icon name -> tags. */
    static Map<String, Object> iconTag(Map<String, Object> params, CloudState state) {
        return json(state.iconTags);
    }

    /** data/icon_tag_2.json: tag -> icon names, built from the catalogue. */
    static Map<String, Object> iconTagIndex(Map<String, Object> params, CloudState state) {
        Map<String, List<String>> index = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> icon : state.iconTags.entrySet()) {
            for (String tag : icon.getValue()) {
                index.computeIfAbsent(tag, t -> new ArrayList<>()).add(icon.getKey());
            }
        }
        return json(index);
    }

    /** getIcon/grey/<name>.png: a grey square for each icon of the catalogue, else 404. */
    static Map<String, Object> greyIcon(Map<String, Object> params, CloudState state) {
        String path = CloudStandIn.PATH.get();
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (!file.endsWith(".png") || !state.iconTags.containsKey(file.substring(0, file.length() - 4))) {
            return CloudStandIn.status(404);
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(8, 8, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return CloudStandIn.file(out.toByteArray(), "image/png");
    }

    private static Map<String, Object> json(Object value) {
        return CloudStandIn.file(CloudStandIn.Json.write(value).getBytes(StandardCharsets.UTF_8), "application/json");
    }
}
