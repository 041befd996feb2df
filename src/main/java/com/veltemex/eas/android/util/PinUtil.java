/*
 * Keeps one PIN per panel in the user config, stored as a JSON object under PANEL_PIN and keyed by
 * the panel id as a string. The public methods first look up the active panel id in the user
 * config, where -1 means there is no active panel. Save and clear read the whole map, change one
 * entry, write it back and call apply, which rewrites the user config file. EasCfg.initUserCfg
 * must have run first.
 */
package com.veltemex.eas.android.util;

import java.util.HashMap;

public class PinUtil {
    public static void savePin(String pin) {
        int activePanelId = EasCfg.getUserCfg().readInt(EasCfg.ACTIVE_PANEL_ID, EasCfg.DEFAULT_ACTIVE_PANEL_ID);
        savePin(activePanelId, pin);
    }

    private static void savePin(int panelId, String password) {
        // -1 is DEFAULT_ACTIVE_PANEL_ID, meaning no panel is active, so nothing is stored.
        if (panelId == -1) {
            return;
        }
        HashMap<String, String> map;
        // Null when no PIN has been saved yet, so a fresh map is started.
        map = EasCfg.getUserCfg().readHashMap(EasCfg.PANEL_PIN, String.class);
        if (map == null) {
            map = new HashMap<>();
        }
        map.remove(String.valueOf(panelId));
        map.put(String.valueOf(panelId), password);
        EasCfg.getUserCfg().writeHashMap(EasCfg.PANEL_PIN, map).apply();
    }

    public static void clearPin() {
        int activePanelId = EasCfg.getUserCfg().readInt(EasCfg.ACTIVE_PANEL_ID, EasCfg.DEFAULT_ACTIVE_PANEL_ID);
        if (activePanelId == -1) {
            return;
        }

        HashMap<String, String> map = EasCfg.getUserCfg().readHashMap(EasCfg.PANEL_PIN, String.class);
        if (map == null) {
            map = new HashMap<>();
        }
        map.remove(String.valueOf(activePanelId));
        // Writes the map back even when nothing was removed, so the file is rewritten anyway.
        EasCfg.getUserCfg().writeHashMap(EasCfg.PANEL_PIN, map).apply();
    }

    public static String readPin() {
        int activePanelId = EasCfg.getUserCfg().readInt(EasCfg.ACTIVE_PANEL_ID, EasCfg.DEFAULT_ACTIVE_PANEL_ID);

        // With no active panel this looks up "-1", which is never stored, so it returns an empty
        // string.
        return readPin(activePanelId);
    }

    private static String readPin(int panelId) {
        HashMap<String, String> map = EasCfg.getUserCfg().readHashMap(EasCfg.PANEL_PIN, String.class);

        // Example: with {"2":"4321"} stored and panel 3 asked for, no entry exists and "" is
        // returned.
        String result = "";
        if (map != null && map.size() > 0) {
            if (map.get(String.valueOf(panelId)) != null) {
                result = map.get(String.valueOf(panelId));
            }
        }

        return result;
    }
}
