/*
 * Tests that EasCfg keeps per-user settings in a file named after the config id in the private
 * "settings" directory, that written values survive a reload without their keys showing in plain
 * text, and that readable lines still load when another line cannot be read.
 */
package com.veltemex.eas.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.veltemex.eas.android.EasApplication;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.AppTestRunner;

@RunWith(AppTestRunner.class)
public class EasCfgTest {

    /**
     * Builds the path the tests expect EasCfg to use, so they can read or prepare the file
     * directly.
     */
    private File file(String cfgId) {
        return new File(EasApplication.sContext.getDir("settings", Context.MODE_PRIVATE), cfgId + ".cfg");
    }

    @Test
    public void encryptedSettingsComeBackWhenTheFileIsLoadedAnew() throws Exception {
        EasCfg.initUserCfg("alice").writeString("access token", "a=b c").writeInt("user_role", 5).apply();

        String onDisk = new String(Files.readAllBytes(file("alice").toPath()), StandardCharsets.UTF_8);
        assertFalse(onDisk.contains("access token"));
        // Two values written give two lines once trailing whitespace is trimmed.
        assertEquals(2, onDisk.trim().split("\n").length);

        // A fresh initUserCfg call reads the file again, so matching values prove the round trip.
        EasCfg again = EasCfg.initUserCfg("alice");
        assertEquals("a=b c", again.readString("access token", ""));
        assertEquals(5, again.readInt("user_role", 0));
    }

    @Test
    public void plainLinesLoadAndABadLineIsSkipped() throws Exception {
        // The middle line is not valid ciphertext; the plain lines on either side must still load.
        Files.write(file("bob").toPath(), "nick_name=Bob\nE1:not-a-cipher\nmobile=021555\n".getBytes(StandardCharsets.UTF_8));

        EasCfg cfg = EasCfg.initUserCfg("bob");
        assertEquals("Bob", cfg.readString("nick_name", ""));
        assertEquals("021555", cfg.readString("mobile", ""));
    }
}
