/*
 * Zips the log files in EasLogger's directory and uploads them, triggered by a daily alarm, by new
 * files appearing in that directory, or directly by callers. A single shared instance holds the
 * alarm and the directory watcher. dailyUpload stores the last upload time in EasCfg and sets a
 * one-shot alarm whose AlarmReceiver calls dailyUpload again, which keeps the cycle going. Uploads
 * are skipped without a network, or when diagnostics are off outside a beta build; a failed upload
 * is retried every 30 s up to three times, and a success deletes the rotated logs.
 */
package com.veltemex.eas.android.diagnostic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Network;
import com.veltemex.eas.android.util.Upload;
import com.veltemex.eas.android.util.Util;
import com.veltemex.eas.android.util.Zip;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashSet;

public class LogUploader {
    private static final String TAG = "LogUploader";
    private static final String PREFERANCE_NAME = "EAS.pref";
    /**
     * 30 × 1000 ms = 30 000 ms between retry attempts.
     */
    private static final long RETRY_DELAY = 30 * DateUtils.SECOND_IN_MILLIS;
    private static final int MAX_RETRY = 3;

    /**
     * The failure count is kept per thread and starts at 0 on each thread that first reads it.
     */
    private ThreadLocal<Integer> mRetryTime = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return Integer.valueOf(0);
        }
    };
    /**
     * Resolved when the instance is built, so the application context must exist before
     * getInstance is first called.
     */
    private File mLogDir = new File(EasLogger.getLogFilePath());
    private LogFileObserver mFileObserver;
    private AlarmManager mAlarmMgr;
    private PendingIntent mAlarmIntent;

    private static LogUploader sLogUploader;

    public synchronized static LogUploader getInstance() {
        if (sLogUploader == null) {
            sLogUploader = new LogUploader();
        }
        return sLogUploader;
    }

    /**
     * First run only records the current time and waits a day. Without a network the next check is
     * a day later and the stored time is kept. Otherwise, after more than a day it uploads, stores
     * the time and waits a day; else it waits the rest of the day: last upload 20 h ago gives
     * delta 72 000 000 ms and an alarm in 4 h. The stored time is updated when the upload starts,
     * not when it succeeds.
     */
    public void dailyUpload() {
        EasCfg easCfg = EasCfg.getEasCfg();
        long lastUploadTime = easCfg.readLong("logUploadTime", 0);
        if (lastUploadTime == 0) {
            easCfg.writeLong("logUploadTime", System.currentTimeMillis()).apply();
            scheduleNextUpload(DateUtils.DAY_IN_MILLIS);
            return;
        }

        if (!Network.isNetworkConnected(EasApplication.sContext)) {
            scheduleNextUpload(DateUtils.DAY_IN_MILLIS);
            return;
        }

        long delta = System.currentTimeMillis() - lastUploadTime;
        if (delta > DateUtils.DAY_IN_MILLIS) {
            uploadLog();
            easCfg.writeLong("logUploadTime", System.currentTimeMillis()).apply();
            scheduleNextUpload(DateUtils.DAY_IN_MILLIS);
        } else {
            scheduleNextUpload(DateUtils.DAY_IN_MILLIS - delta);
        }
    }

    /**
     * Returns null when no log file matches; otherwise all matching files go into log.zip in the
     * same directory.
     */
    private File getZipFile() {
        final String zipFileName = EasLogger.getLogFilePath() + "/log.zip";
        final File[] files = getLogFiles();
        if (files.length == 0) {
            return null;
        }
        // The HashSet removes duplicate paths and does not keep the listing order.
        String[] filenames = new HashSet<String>(){{
            for (File file : files) {
                add(file.getAbsolutePath());
            }
        }}.toArray(new String[0]);

        try {
            Zip.zip(filenames, zipFileName);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return new File(zipFileName);
    }

    private File[] getLogFiles() {
        // Keeps names containing "log" but neither "lck" nor "zip": error.log.0 to error.log.2
        // pass, while the lock file and log.zip are excluded.
        File[] files = mLogDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.contains("log") && !name.contains("lck") && !name.contains("zip");
            }
        });
        return files;
    }

    public void uploadLog() {
        if (!Network.isNetworkConnected(EasApplication.sContext)) {
            return;
        }
        if (EasCfg.getEasCfg().readBoolean("send_diagnostic", false) == false
                && !Util.getBuildType().equals("beta")) {
            EasLogger.i(TAG, "skip log upload as Diagnostic is disabled in setting");
            return;
        }
        final File zipFile = getZipFile();
        if (zipFile == null) {
            return;
        }
        // Each retry calls uploadLog again, which repeats the network and setting checks and
        // rebuilds the zip from the files present at that time.
        Upload.getInstance().upload(zipFile.getAbsolutePath(), new Upload.ProgressListener() {
            @Override
            public void onProgressUpdate(Upload.UploadStatus status, String... msgs) {
                if (status == Upload.UploadStatus.Success) {
                    mRetryTime.set(0);
                    // Deletes what was uploaded; the file the logger writes and its lock stay.
                    clearLogDir();
                } else if (status == Upload.UploadStatus.Failure) {
                    // The first three failures schedule a retry; the fourth makes the count 4 >
                    // MAX_RETRY, so the count resets and the zip is deleted with no further retry.
                    mRetryTime.set(mRetryTime.get() + 1);
                    if (mRetryTime.get() > MAX_RETRY) {
                        mRetryTime.set(0);
                        zipFile.delete();
                        return;
                    }
                    // Try to resend if failed.
                    Handler handler = new Handler(EasApplication.sContext.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadLog();
                        }
                    }, RETRY_DELAY);
                }
            }
        });
    }

    public void setUploadIfFull() {
        // More than two matching files means all three generations exist, as COUNT is 3.
        if (getLogFiles().length > 2) {
            uploadLog();
        }
        // The observer is created only once and kept in a field so it stays referenced; it calls
        // back here on each new non-zip file.
        if (mFileObserver == null) {
            String logDir = mLogDir.getAbsolutePath();
            mFileObserver = new LogFileObserver(logDir);
            mFileObserver.startWatching();
        }
    }

    private void scheduleNextUpload(long delay) {
        // Cancels the alarm this instance set earlier; the PendingIntent is rebuilt with the same
        // request code and target, so the new alarm replaces the old one.
        if (mAlarmMgr != null && mAlarmIntent != null) {
            mAlarmMgr.cancel(mAlarmIntent);
        }

        final Context context = EasApplication.sContext;
        mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_MUTABLE);
        // A one-shot alarm on elapsed realtime, so wall-clock changes do not move it, and the
        // WAKEUP type lets it fire while the device sleeps.
        mAlarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay,
                mAlarmIntent);
    }

    private void clearLogDir() {
        // Removes log.zip and the older generations; only error.log.0 and lock files survive.
        File[] files = mLogDir.listFiles();
        for (File file : files) {
            // FileHandler writes generation 0 of "error.log" (see EasLogger.init).
            if (!file.getName().equals("error.log.0") && !file.getName().endsWith(".lck")) {
                file.delete();
            }
        }
    }

    private class LogFileObserver extends FileObserver {
        public LogFileObserver(String path) {
            super(path);
        }

        @Override
        public void onEvent(int event, String path) {
            // Only CREATE events count, and zip names are ignored so writing log.zip does not
            // trigger another check.
            if (event == CREATE && !path.endsWith("zip")) {
                setUploadIfFull();
            }
        }
    }

    public static class AlarmReceiver extends BroadcastReceiver {
        public AlarmReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs dailyUpload, which always sets the next alarm, so every alarm leads to another.
            LogUploader.getInstance().dailyUpload();
        }
    };
}
