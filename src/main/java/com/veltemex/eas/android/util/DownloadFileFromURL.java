/*
 * Downloads one URL on a background thread into a temp file in the app cache, renames it onto the
 * target path, and then reports the outcome on the main thread. doInBackground takes the URL, the
 * target path and the listener as params in that order, and keeps the listener in a field for
 * onPostExecute. A non-2xx status, an IOException or a failed rename all give false. The finally
 * block closes the streams, disconnects and deletes the temp file.
 */
package com.veltemex.eas.android.util;

import android.os.AsyncTask;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.diagnostic.EasLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a local file. Run as execute(url, targetPath, listener); the listener is
 * called exactly once, on the main thread, with the outcome.
 */
public class DownloadFileFromURL extends AsyncTask<Object, String, Boolean> {

    private static final String TAG = DownloadFileFromURL.class.getSimpleName();
    /**
     * Thirty seconds, used for both the connect and the read timeout.
     */
    private static final int CONNECTION_TIMEOUT = 30 * 1000;

    public interface ResultListener {
        void onComplete(boolean success);
    }

    /**
     * Set in doInBackground and read in onPostExecute.
     */
    private ResultListener mListener;

    @Override
    protected Boolean doInBackground(Object... params) {
        String urlStr = (String) params[0];
        String targetPath = (String) params[1];
        // When this is null, onPostExecute skips the callback.
        mListener = (ResultListener) params[2];

        File target = new File(targetPath);
        File parent = target.getParentFile();
        // Creates the target folder so the final rename has a folder to land in.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Written to a temp file in the cache folder and renamed into place, so a media folder
        // holds finished files only and readers never see or count a partial file.
        File tmpFile = null;
        HttpURLConnection conn = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(CONNECTION_TIMEOUT);
            int code = conn.getResponseCode();
            // For example, a 404 or a 304 returns false before any temp file exists, so there is
            // nothing to clean up.
            if (code < 200 || code >= 300) {
                EasLogger.w(TAG, "download " + urlStr + " failed, HTTP " + code);
                return false;
            }
            input = new BufferedInputStream(conn.getInputStream(), 8192);
            tmpFile = File.createTempFile(target.getName(), ".download", EasApplication.sContext.getCacheDir());
            output = new FileOutputStream(tmpFile);
            byte[] data = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            // Closed before the rename so all bytes are written; setting it to null keeps the
            // finally block from closing it again.
            output.close();
            output = null;
            // Removes an older copy so the new download takes its place.
            if (target.exists()) {
                target.delete();
            }
            if (!tmpFile.renameTo(target)) {
                EasLogger.e(TAG, "download ok, but rename failed: " + tmpFile + " --> " + target);
                return false;
            }
            return true;
        } catch (IOException e) {
            EasLogger.w(TAG, "download " + urlStr + " failed: " + e);
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                // ignore
            }
            if (conn != null) {
                conn.disconnect();
            }
            // After a successful rename the temp file no longer exists, so this delete only cleans
            // up after failed runs.
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mListener != null) {
            // A null result counts as failure.
            mListener.onComplete(result != null && result);
        }
    }
}
