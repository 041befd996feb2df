/*
 * Queues commands on this terminal's long-poll queue in the server state and waits for each one's
 * effect: a config value, an uploaded log, a listener callback or a further REST call. command
 * builds the command map. send records the call count before queuing and waits until it grows, so
 * it only passes once the command caused a new call. Both tests first wait for at least one poll,
 * so the app is reading the queue before anything is queued.
 */
package com.veltemex.eas.android.background;

import static com.veltemex.eas.android.background.Background.count;
import static com.veltemex.eas.android.background.Background.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.diagnostic.EasLogLevel;
import com.veltemex.eas.android.provider.CameraMediaProvider;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.AppTestRunner;

@RunWith(AppTestRunner.class)
public class CommandPollingTest {

    /**
     * fields alternate name and value. command("getCurrentMedia", "deviceId", 4) gives
     * {cmdName=getCurrentMedia, deviceId=4}, and LinkedHashMap keeps cmdName first. An odd count
     * of fields throws at fields[i + 1].
     */
    private static Map<String, Object> command(String name, Object... fields) {
        Map<String, Object> command = new LinkedHashMap<>();
        command.put("cmdName", name);
        for (int i = 0; i < fields.length; i += 2) {
            command.put((String) fields[i], fields[i + 1]);
        }
        return command;
    }

    /** Queues a command for this terminal's long poll and waits until the next call is made. */
    private static void send(Map<String, Object> command, String call) {
        // Counted before queuing, so a call made earlier cannot satisfy the wait.
        int before = count(call);
        state().queueCommand(Util.getTerminalId(), command);
        Wait.until(() -> count(call) > before);
    }

    @Test
    public void eachPolledCommandDoesItsWork() throws Exception {
        Background.openMain();
        Wait.until(() -> Background.terminal().polls > 0);

        // logLevel maps a module name to its level. Here only Panel is set.
        state().queueCommand(Util.getTerminalId(), command("setLogLevel", "logLevel", Map.of("Panel", 1)));
        Wait.until(() -> EasLogLevel.queryLevel("Panel") == 1);

        // Diagnostics are switched on first so that uploadLog actually sends the logs.
        EasCfg.getEasCfg().writeBoolean("send_diagnostic", true).apply();
        state().queueCommand(Util.getTerminalId(), command("uploadLog"));
        Wait.until(() -> Background.terminal().logs.size() == 1);

        // Both values are emptied so the waits below only pass on values the command fetched.
        EasCfg.getUserCfg().writeString("panel_credential", "").writeString("panel_mac_address", "").apply();
        send(command("getPanelCredential"), "v2/getPanelCredential");
        Wait.until(() -> !EasCfg.getUserCfg().readString("panel_credential", "").isEmpty());
        assertEquals("AA:BB:CC:DD:EE:01", EasCfg.getUserCfg().readString("panel_mac_address", ""));

        // getAlarmStatus is answered through v2/getArmMode, the same call getArmMode makes.
        send(command("getAlarmStatus"), "v2/getArmMode");
        send(command("getArmMode"), "v2/getArmMode");
        int devices = count("v2/getDevices");
        state().queueCommand(Util.getTerminalId(), command("getDevices"));
        // getDevices makes two v2/getDevices calls. send only waits for one, which is why the
        // count is checked directly.
        Wait.until(() -> count("v2/getDevices") == devices + 2);
        // The camera view showing device 4 listens for its media.
        AtomicBoolean mediaDone = new AtomicBoolean();
        // The listener for device 4 is added before the command, so getCurrentMediaDone(true) sets
        // the flag.
        CameraMediaProvider.getInstance().addListener(4, new CameraMediaProvider.MediaReadyListener() {
            @Override public void startGetMedia() {}
            @Override public void getCurrentMediaDone(boolean result) { mediaDone.set(result); }
            @Override public void refreshMediaDone() {}
        });
        send(command("getCurrentMedia", "deviceId", 4), "v2/getCurrentMedia");
        Wait.until(mediaDone::get);
        send(command("getFaultInfo"), "v2/getFaultInfo");
        send(command("getPanelList"), "v2/getPanelList");
        // panelSwitched makes the app read the panel list again.
        send(command("panelSwitched"), "v2/getPanelList");

        long start = System.currentTimeMillis();
        send(command("getControlDevices", "deviceId", 7, "momentary", 30, "startTime", start, "switch", "1"),
                "v2/getControlDevices");
        // Stored as startTime + "-" + momentary: with start 1000 the value under SWITCH_DEVICE_7
        // is "1000-30".
        assertEquals(start + "-30", EasCfg.getEasCfg().readString("SWITCH_DEVICE_7", ""));

        state().user(1).nickName = "Boss";
        state().files.put("avatar/1-9.jpg", new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        // The avatar URL points at the five bytes put in files above.
        state().user(1).avatar = RestApiManager.getInstance().EIGHT_SERVER + "avatar/1-9.jpg";
        send(command("getUserInfo"), "v2/getUserInfo");
        Wait.until(() -> "Boss".equals(EasCfg.getUserCfg().readString("nick_name", "")));
        Wait.until(() -> EasCfg.getUserCfg().readString("avatar", "").endsWith("/avatar.jpg"));
        // The saved avatar.jpg has the same five-byte length as the served file.
        assertEquals(5, new java.io.File(EasCfg.getUserCfg().readString("avatar", "")).length());
    }

    @Test
    public void logoutCommandEndsTheSessionAndShowsTheLoginForm() throws Exception {
        Background.openMain();
        Wait.until(() -> Background.terminal().polls > 0);
        // Clears queued starts so the next one can only come from the logout command.
        shadowOf(EasApplication.getInstance()).clearNextStartedActivities();

        state().queueCommand(Util.getTerminalId(), command("logout"));
        Wait.until(() -> !EasCfg.getEasCfg().readBoolean("logined", true));
        Intent next = shadowOf(EasApplication.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(EasCfg.getUserCfg().readString("access token", "").isEmpty());
        // The terminal's command queue is left empty after logout.
        assertFalse(Background.terminal().commands.size() > 0);
    }
}
