/*
 * Sends one local file as the raw body of an HTTP POST and reports progress and the outcome to a
 * listener supplied by the caller. Callers get the lazily created singleton and call upload, with
 * either an explicit address or the one from RestApiManager; the listener is kept in a shared
 * field and an UploadTask is started on the AsyncTask thread pool. The task streams the file in
 * chunks on a background thread, publishing byte counts and stage markers, then reads the whole
 * response as a JSON object whose boolean "success" decides the result.
 */
package com.veltemex.eas.android.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Upload {

    private static final String TAG = Upload.class.getSimpleName();
    private static Upload instance;
    /**
     * Shared by every UploadTask of this instance; each upload call overwrites it, so tasks still
     * running report to the most recently supplied listener.
     */
    private ProgressListener mProgressListener = null;

    /**
     * The listener sees Start, then zero or more InProgress, then Success or Failure; None is
     * never set by this class.
     */
    public enum UploadStatus {
        None, // no status
        Start, // marks the start of the upload process 
        InProgress,
        Success,
        Failure;
    }

    public interface ProgressListener {
        /**
         * For the final event, messages holds an empty string on Success and the response body or
         * a short reason on Failure.
         */
        void onProgressUpdate(UploadStatus status, String... messages);
    }

    /**
     * Returns the singleton instance
     */
    public static synchronized Upload getInstance() {
        // The synchronized method makes the null check and the creation atomic, so concurrent
        // first calls still share one instance.
        if (instance == null) {
            instance = new Upload();
        }

        return instance;
    }

    /**
     * Public method to initiate file upload
     * @param  fileName name of the file/dir to be uploaded
     */
    public void upload(String fileName, ProgressListener progressListener) {

        String serverAddress = RestApiManager.getInstance().uploadLog();
        upload(serverAddress, fileName, progressListener);
    }

    public void upload(String destinationAddress, String sourceFileName, ProgressListener progressListener) {

        if (TextUtils.isEmpty(destinationAddress) || TextUtils.isEmpty(sourceFileName)) {
            throw new IllegalArgumentException("illegal argument for upload task");
        } else if (!new File(sourceFileName).exists()) {
            EasLogger.e(TAG, "upload failure. local file does not exist");
        }

        mProgressListener = progressListener;
        // The thread pool executor lets several uploads run at the same time instead of queueing
        // on the serial executor.
        new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destinationAddress, sourceFileName);
    }

    /**
     * AsyncTask to upload given file to the attached host server address
     */
    private class UploadTask extends AsyncTask<Object, String, UploadResult> {

        String serverAddress;
        String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground, so the listener sees Start with "0"
            // first.
            updateProgress(UploadStatus.Start, Integer.toString(0));
        }

        @Override
        protected UploadResult doInBackground(Object... params) {
            
            serverAddress = (String) params[0];
            fileName = (String) params[1];

            if (params.length > 2) {
                Object obj = params[2];
                if (obj instanceof ProgressListener) {
                    mProgressListener = (ProgressListener) obj;
                }
            }

            UploadResult result = doUpload(serverAddress, fileName);

            return result;
        }

        @Override
        protected void onPostExecute(UploadResult result) {
            super.onPostExecute(result);

            // Runs on the UI thread with the result from doUpload, where the success path and
            // every catch set a status.
            updateProgress(result.status, result.message);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Only the first value is forwarded, so for byte progress the listener gets the
            // running total but not the "of N bytes" text.
            updateProgress(UploadStatus.InProgress, values[0]);
        }

        /**
         * Nothing is logged when no listener is set, because the logging sits inside the null
         * check.
         */
        private void updateProgress(UploadStatus status, String... message) {
            if (mProgressListener != null) {
                mProgressListener.onProgressUpdate(status, message);

                StringBuilder logBuilder = new StringBuilder();
                logBuilder.append(status.toString())
                        .append(" ");
                for (String str : message) {
                    logBuilder.append(str)
                            .append(" ");
                }

                EasLogger.i(TAG, logBuilder.toString());
            }
        }

        private UploadResult doUpload(String uploadServerUri, String sourceFileUri) {

            HttpURLConnection connection = null;
            InputStream is = null;
            UploadResult uploadResult = new UploadResult();
            try {

                URL url = new URL(uploadServerUri);
                connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(false);
                // Output enables the request body; the connection is established when
                // getOutputStream is called.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                DataOutputStream dataOutputStream = new DataOutputStream(connection
                        .getOutputStream());

                File file = new File(sourceFileUri);
                long size = file.length();
                FileInputStream fileInputStream = new FileInputStream(file);

                int bytesRead;
                long totalSent = 0;

                // 256 KiB chunks; each written chunk publishes the running total, e.g. a
                // 600000-byte file read in full chunks reports 262144, 524288 and then 600000.
                byte[] buffer = new byte[262144];
                while ((bytesRead = fileInputStream.read(buffer)) > 0) {
                    dataOutputStream.write(buffer, 0, bytesRead);
                    totalSent += bytesRead;
                    publishProgress(totalSent + "", "of " + size + " bytes");
                }
                fileInputStream.close();

                dataOutputStream.flush();
                dataOutputStream.close();

                // Stage markers go out as the first progress value, so they reach the listener in
                // place of a byte count.
                publishProgress("UPLOAD_DATA_SENT");

                is = new BufferedInputStream(connection.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String inputLine = "";

                publishProgress("UPLOAD_WAIT_FOR_RESPONSE");

                StringBuilder builder = new StringBuilder();
                // readLine strips line endings, so each line is rejoined with a newline before
                // parsing.
                while ((inputLine = br.readLine()) != null) {
                    builder.append(inputLine).append("\n");
                }
                br.close();

                String responseStr = builder.toString();

                EasLogger.i(TAG, "upload response = " + responseStr);
                publishProgress("UPLOAD_RESPONSE_OBTAINED");
                // A body that is not a JSON object, or has no boolean success, throws
                // JSONException and yields "response failure".
                JSONObject jsonObject = new JSONObject(responseStr);
                boolean success = jsonObject.getBoolean("success");

                is.close();
                connection.disconnect();

                if (success) {
                    uploadResult.status = UploadStatus.Success;
                    uploadResult.message = "";
                } else {
                    uploadResult.status = UploadStatus.Failure;
                    uploadResult.message = responseStr;
                }

            } catch (MalformedURLException e) {
                EasLogger.w(TAG, "URL format exception" + e.toString());
                uploadResult.status = UploadStatus.Failure;
                uploadResult.message = "URL format error";
            } catch (IOException e) {
                EasLogger.w(TAG, "IO exception" + e.toString());
                uploadResult.status = UploadStatus.Failure;
                uploadResult.message = "Network failure";
            } catch (JSONException e) {
                EasLogger.w(TAG, "Upload Server Response error" + e.toString());
                uploadResult.status = UploadStatus.Failure;
                uploadResult.message = "response failure";
            } catch (Exception e) {
                EasLogger.w(TAG, "Upload unknown error" + e.toString());
                uploadResult.status = UploadStatus.Failure;
                uploadResult.message = "unknown failure";
            } finally {
                // Runs on every path, including after the explicit disconnect on success.
                if (connection != null) connection.disconnect();
            }

            return uploadResult;
        }

    }

    private class UploadResult {

        UploadStatus status;
        String message; // reason for the failure if there is

    }
}
