/*
 * Checks the log levels and log uploads. Test one waits for the server-wide level to apply. It
 * then shows that a connectivity broadcast schedules the daily alarm without sending anything
 * while send_diagnostic is off, and that firing the alarm's saved Intent with diagnostics on
 * uploads a zip holding error.log. Test two writes two extra log files and calls setUploadIfFull.
 * It expects both in the upload and the folder cleared except error.log.0. entries lists the file
 * names in an uploaded zip.
 */
package com.veltemex.eas.android.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.diagnostic.EasLogLevel;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.diagnostic.LogUploader;
import com.veltemex.eas.android.util.EasCfg;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.AppTestRunner;
import standin.CloudState;

@RunWith(AppTestRunner.class)
public class DiagnosticsTest {

    /**
     * Milliseconds in a day: 24 × 3,600,000 = 86,400,000. The L keeps the product a long.
     */
    private static final long DAY = 24L * 3600_000L;

    private static List<String> entries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Keeps only the file name, so "logs/error.log.0" becomes "error.log.0".
                names.add(new File(entry.getName()).getName());
            }
        }
        return names;
    }

    @Test
    public void levelsComeFromTheServerAndLogsAreUploadedDailyWhenAllowed() throws Exception {
        // The seed's server-wide level (ALL: 2) replaces the built-in INFO (3) at start.
        Wait.until(() -> EasLogLevel.queryLevel("Security") == EasLogLevel.WARNING);
        CloudState.Terminal terminal = Background.terminal();
        EasApplication app = EasApplication.getInstance();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // A day after the last upload, but diagnostics are off: nothing is sent.
        EasCfg.getEasCfg().writeLong("logUploadTime", System.currentTimeMillis() - DAY - 60_000).apply();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast leads to the daily alarm being scheduled. The settle then gives a wrong
        // upload time to show.
        Wait.until(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        Wait.settle(300);
        assertEquals(0, terminal.logs.size());

        // The next daily alarm, with diagnostics on, sends the zipped logs.
        EasCfg.getEasCfg().writeBoolean("send_diagnostic", true)
                .writeLong("logUploadTime", System.currentTimeMillis() - DAY - 60_000).apply();
        // Takes the Intent saved in the alarm's PendingIntent and broadcasts it directly, instead
        // of waiting for the alarm.
        Intent alarm = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LogUploader.AlarmReceiver.class.getName(), alarm.getComponent().getClassName());
        app.sendBroadcast(alarm);
        Wait.until(() -> terminal.logs.size() == 1);
        List<String> sent = entries(terminal.logs.get(0));
        // The upload holds at least one file whose name begins with error.log.
        assertTrue(sent.toString(), sent.stream().anyMatch(name -> name.startsWith("error.log")));
    }

    @Test
    public void logsAreUploadedEarlyWhenTheFolderIsFull() throws Exception {
        CloudState.Terminal terminal = Background.terminal();
        EasCfg.getEasCfg().writeBoolean("send_diagnostic", true).apply();
        for (String name : new String[]{"older1.log", "older2.log"}) {
            // Writes two extra files into the log folder, which setUploadIfFull should then find.
            try (FileWriter out = new FileWriter(new File(EasLogger.getLogFilePath(), name))) {
                out.write("older log\n");
            }
        }
        // What the log folder's observer does when a file is created (it may also have run).
        LogUploader.getInstance().setUploadIfFull();
        Wait.until(() -> !terminal.logs.isEmpty());
        List<String> sent = entries(terminal.logs.get(0));
        // Both extra files are in the first upload.
        assertTrue(sent.toString(), sent.containsAll(List.of("older1.log", "older2.log")));
        // An upload that arrived clears the folder, but for the file the logger still writes.
        Wait.until(() -> !new File(EasLogger.getLogFilePath(), "older1.log").exists());
        // error.log.0 survives the clearing.
        assertTrue(new File(EasLogger.getLogFilePath(), "error.log.0").exists());
    }
}
