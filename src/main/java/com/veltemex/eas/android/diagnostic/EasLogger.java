/*
 * Static logging facade: each e, w or i call always writes to Android logcat, then also writes to
 * a rotating file through the root java.util.logging logger when the module's EasLogLevel
 * threshold allows it or the build type is "beta". Overloads without a module use the shared
 * sModule. init must run once the application context is set; it swaps the root logger's handlers
 * for a file handler using EasLogFormatter, and before that file records go to whatever handlers
 * the root logger already had.
 */
package com.veltemex.eas.android.diagnostic;

import android.util.Log;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EasLogger {
    // Max total size is 3M.
    private static final int COUNT = 3;
    /**
     * Each file is capped at 1 MiB (1 048 576 bytes), and COUNT generations are kept before the
     * oldest is overwritten.
     */
    private static final int LIMIT = 1024 * 1024;

    /**
     * With the default empty module the logcat tag becomes "/tag".
     */
    public static String sModule = "";

    /**
     * The empty name gives the root logger, so the handler installed by init also receives records
     * from other loggers that pass them up to the root.
     */
    private static final Logger sLogger = Logger.getLogger("");

    /**
     * Returns silently when there is no context or the handler cannot be created, leaving the
     * existing handlers in place.
     */
    public static void init() {
        if (EasApplication.sContext == null) {
            return;
        }

        File dir = new File(getLogFilePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String path = dir.getAbsolutePath() + "/error.log";
        FileHandler fileHandler = null;
        try {
            // Append mode keeps earlier content across restarts; since the pattern has no %g and
            // COUNT is above 1, FileHandler adds a generation suffix, giving error.log.0 to
            // error.log.2 plus a .lck lock file, the names LogUploader filters on.
            fileHandler = new FileHandler(path, LIMIT, COUNT, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileHandler == null) {
            return;
        }

        fileHandler.setFormatter(new EasLogFormatter());
        // Clearing every handler first means a repeated init leaves exactly one file handler and
        // drops the default console handler.
        for (Handler handler : sLogger.getHandlers()) {
            sLogger.removeHandler(handler);
        }
        sLogger.addHandler(fileHandler);
    }

    /**
     * Dereferences EasApplication.sContext, so the context must already be set.
     */
    public static String getLogFilePath() {
        return EasApplication.sContext.getFilesDir().getAbsolutePath() + "/eas/log";
    }

    public static void e(String tag, String msg) {
        e(sModule, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        w(sModule, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        i(sModule, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        e(sModule, tag, msg, throwable);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        w(sModule, tag, msg, throwable);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        i(sModule, tag, msg, throwable);
    }

    public static void e(String module, String tag, String msg) {
        e(module, tag, msg, null);
    }

    public static void w(String module, String tag, String msg) {
        w(module, tag, msg, null);
    }

    public static void i(String module, String tag, String msg) {
        i(module, tag, msg, null);
    }

    /**
     * Logcat always gets the message without the throwable; only the file record carries the stack
     * trace.
     */
    public static void e(String module, String tag, String msg, Throwable throwable) {
        Log.e(concatenatedTag(module, tag), msg);
        // E.g. a module at NONE gives 0 >= 1, false, so the record reaches the file only in a beta
        // build.
        if (EasLogLevel.queryLevel(module) >= EasLogLevel.ERROR || forceLog()) {
            sLogger.log(Level.SEVERE, concatenatedMsg(module, tag, msg), throwable);
        }
    }

    public static void w(String module, String tag, String msg, Throwable throwable) {
        Log.w(concatenatedTag(module, tag), msg);
        if (EasLogLevel.queryLevel(module) >= EasLogLevel.WARNING || forceLog()) {
            sLogger.log(Level.WARNING, concatenatedMsg(module, tag, msg), throwable);
        }
    }

    public static void i(String module, String tag, String msg, Throwable throwable) {
        Log.i(concatenatedTag(module, tag), msg);
        if (EasLogLevel.queryLevel(module) >= EasLogLevel.INFO || forceLog()) {
            sLogger.log(Level.INFO, concatenatedMsg(module, tag, msg), throwable);
        }
    }

    private static String concatenatedTag(String module, String tag) {
        return new StringBuilder(module).append("/")
                .append(tag).toString();
    }

    /**
     * Produces "module/tag: msg", the text EasLogFormatter places after the level prefix.
     */
    private static String concatenatedMsg(String module, String tag, String msg) {
        return new StringBuilder(module).append("/").append(tag).append(": ")
                .append(msg).toString();
    }

    private static Boolean forceLog() {
        return Util.getBuildType().equals("beta");
    }
}
