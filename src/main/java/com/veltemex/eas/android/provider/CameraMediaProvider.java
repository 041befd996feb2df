/*
 * Fetches the latest camera images or videos for a device from the REST service, caches them in a
 * per-device folder in app storage, and tells that device's registered listener when a fetch
 * starts and ends. getCurrentMedia posts the request, compares the returned file names with the
 * cached folder, clears and re-downloads when any name is missing, and counts outstanding
 * downloads per device to know when the batch is over. The device id, as a string key, links a
 * listener, a running fetch and any queued forced refetch across the shared maps, sets and lists.
 * requestMedia separately asks the server for new media and reports back through refreshMediaDone.
 */
package com.veltemex.eas.android.provider;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.GetCurrentMediaResponse;
import com.veltemex.eas.android.util.DownloadFileFromURL;
import com.veltemex.eas.android.util.EasCfg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraMediaProvider {
    private static final String TAG = CameraMediaProvider.class.getSimpleName();
    /**
     * Created lazily by getInstance and then shared, so every caller sees the same listeners and
     * in-progress state.
     */
    private static CameraMediaProvider sCameraMediaProvider;
    public static final String MEDIA_DIR = "media_camera";
    /**
     * One listener per device id; adding again for the same id replaces the earlier one, and
     * getCurrentMedia does nothing for a device without a listener.
     */
    private Map<String, MediaReadyListener> mListeners = new HashMap<>();
    /**
     * Device ids with a fetch in progress, from the request until getMediaDone runs or the last
     * download completes; further calls for the same id are held off meanwhile.
     */
    private Set<String> mGettingCurrentSet = new HashSet<>();
    private Set<String> mRequestingMediaSet = new HashSet<>();
    /**
     * Holds one entry per pending download, so a device with three files in flight appears three
     * times; each completion removes one occurrence, and contains then tells whether any are still
     * pending.
     */
    private List<String> mDownloadingMedias = new LinkedList<>();
    /**
     * Device ids whose forced fetch arrived while one was running; each entry causes one more
     * non-forced fetch when the running fetch finishes.
     */
    private List<String> mForceGettingCurrentList = new LinkedList<>();
    private File mMediaDir = new File(EasApplication.sContext.getFilesDir().getAbsolutePath() + "/" + MEDIA_DIR);

    public static synchronized CameraMediaProvider getInstance() {
        if (sCameraMediaProvider == null) {
            sCameraMediaProvider = new CameraMediaProvider();
        }
        return sCameraMediaProvider;
    }

    public void addListener(int deviceId, MediaReadyListener listener) {
        if (listener == null) {
            return;
        }

        mListeners.put(String.valueOf(deviceId), listener);
    }

    /**
     * Removes only the first entry holding this same object; when none matches, key stays null and
     * HashMap.remove(null) changes nothing.
     */
    public void removeListener(MediaReadyListener listener) {
        String key = null;
        for (Map.Entry<String, MediaReadyListener> entry : mListeners.entrySet()) {
            if (entry.getValue() == listener) {
                key = entry.getKey();
                break;
            }
        }

        mListeners.remove(key);
    }

    public void notifyAsDone(int deviceId, boolean result) {
        MediaReadyListener listener = mListeners.get(String.valueOf(deviceId));
        if (listener != null) {
            listener.getCurrentMediaDone(result);
        }
    }

    public void notifyAsStart(int deviceId) {
        MediaReadyListener listener = mListeners.get(String.valueOf(deviceId));
        if (listener != null) {
            listener.startGetMedia();
        }
    }

    /**
     * Only one fetch per device runs at a time, and a forced call made during it is queued rather
     * than dropped, so the listener ends up with media fetched after the forced request.
     */
    public void getCurrentMedia(final int deviceId, boolean isForceGet) {
        boolean hasListener = mListeners.containsKey(String.valueOf(deviceId));
        if (!hasListener) {
            return;
        }

        if (mGettingCurrentSet.contains(String.valueOf(deviceId))) {
            //如果正在获取，继续获取
            if (isForceGet) {
                // A non-forced call during a running fetch is simply ignored.
                mForceGettingCurrentList.add(String.valueOf(deviceId));
            }

            return;
        }

        mGettingCurrentSet.add(String.valueOf(deviceId));

        notifyAsStart(deviceId);

        // A JSONException here is swallowed, so the request is still sent with whatever was put
        // before it.
        JSONObject params = new JSONObject();
        try {
            params.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
            params.put("deviceId", deviceId);
        } catch (JSONException e) {
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().getCurrentMedia(),
                params,
                new RestResult(GetCurrentMediaResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable error) {
                        if (result != null) {
                            GetCurrentMediaResponse resp = (GetCurrentMediaResponse) result;
                            if (resp.isSuccess()) {
                                // Images win: videos are used only when the image list is null, so
                                // an empty but non-null image list leads to no downloads.
                                List<String> medias = resp.getImages();
                                if (medias == null) {
                                    medias = resp.getVideos();
                                    if (medias == null) {
                                        getMediaDone(deviceId);
                                        return;
                                    }
                                }

                                // Keeps only the last path segment of each URL, e.g. a/b/pic1.jpg
                                // becomes pic1.jpg, in the same order as medias so index i pairs a
                                // URL with its file name.
                                List<String> filenames = new ArrayList<>();
                                for (String media : medias) {
                                    File file = new File(media);
                                    filenames.add(file.getName());
                                }

                                //check if already exists
                                File dir = new File(mMediaDir.getAbsolutePath() + "/" + deviceId);
                                // Only read in the else branch below, where the folder already
                                // exists.
                                String[] existFiles = dir.list();
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                } else {
                                    // Example: folder holds x.jpg and y.jpg, server sends x.jpg,
                                    // so the cache is reused; if the server sends x.jpg and z.jpg,
                                    // every file in the folder is deleted and both are fetched
                                    // again.
                                    if (!(Arrays.asList(existFiles)).containsAll(filenames)) {
                                        File[] files = dir.listFiles();
                                        for (File file : files) {
                                            file.delete();
                                        }
                                    } else {
                                        getMediaDone(deviceId);
                                        return;
                                    }
                                }

                                StringBuilder name = new StringBuilder(dir.getAbsolutePath());
                                // Marker file named deviceId_capturedTime.time inside the device
                                // folder, e.g. 7_<capturedTime>.time; it is created only once a
                                // download succeeds.
                                final File timeFile = new File((name.append("/")
                                        .append(deviceId)
                                        .append("_")
                                        .append(resp.getCapturedTime())
                                        .append(".time")).toString());
                                timeFile.delete(); //delete previous file on create

                                // If the list is empty, no download starts, so the fetch ends here.
                                if (medias.isEmpty()) {
                                    getMediaDone(deviceId);
                                    return;
                                }
                                // A one-element array so the download callbacks, which can only
                                // capture final locals, can record that some file arrived.
                                final boolean[] anySucceeded = {false};
                                for (int i = 0; i < medias.size(); i++) {
                                    String media = medias.get(i);
                                    String filename = filenames.get(i);
                                    final String fullName = dir.getAbsolutePath() + "/" + filename;
                                    // Added before each download starts, so the count reaches its
                                    // full size before a fast completion could make the batch look
                                    // finished.
                                    mDownloadingMedias.add(String.valueOf(deviceId));
                                    new DownloadFileFromURL().execute(media, fullName, new DownloadFileFromURL.ResultListener() {
                                        @Override
                                        public void onComplete(boolean result) {
                                            mDownloadingMedias.remove(String.valueOf(deviceId));
                                            if (result) {
                                                anySucceeded[0] = true;
                                            }
                                            // Runs only for the last pending download of this
                                            // device: it ends the fetch and, if no file of the
                                            // batch succeeded, reports false.
                                            if (!mDownloadingMedias.contains(String.valueOf(deviceId))) {
                                                mGettingCurrentSet.remove(String.valueOf(deviceId));
                                                if (!anySucceeded[0]) {
                                                    notifyAsDone(deviceId, false);
                                                }

                                                // A forced request queued during this fetch now
                                                // starts a new non-forced fetch; one queued entry is
                                                // consumed per finished fetch.
                                                if (mForceGettingCurrentList.contains(String.valueOf(deviceId))) {
                                                    mForceGettingCurrentList.remove(String.valueOf(deviceId));
                                                    getCurrentMedia(deviceId, false);
                                                }
                                            }

                                            // Each successful file notifies done(true), so a
                                            // listener can hear it once per file. Failed files
                                            // send no notification of their own; if every file
                                            // failed, the last one reports false.
                                            if (result) {
                                                if (!timeFile.exists()) {
                                                    try {
                                                        timeFile.createNewFile();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                notifyAsDone(deviceId, true);
                                            }
                                        }
                                    });
                                }
                            } else {
                                EasLogger.e(TAG, "getCurrentMedia Failed -- resp = " + resp.toString());
                                getMediaDone(deviceId);
                            }
                        } else {
                            EasLogger.e(TAG, "getCurrentMedia Failed -- network failure");
                            getMediaDone(deviceId);
                        }
                    }
                });
    }

    /**
     * Ends a fetch that started no downloads or failed: clears the in-progress mark, reports false
     * to the listener, then runs one queued forced refetch if there is one.
     */
    private void getMediaDone(int deviceId) {
        mGettingCurrentSet.remove(String.valueOf(deviceId));
        notifyAsDone(deviceId, false);

        if (mForceGettingCurrentList.contains(String.valueOf(deviceId))) {
            mForceGettingCurrentList.remove(String.valueOf(deviceId));
            getCurrentMedia(deviceId, false);
        }
    }

    /**
     * Asks the server to produce new media for the device; repeated calls while one is pending are
     * ignored, and the outcome reaches the device's registered listener rather than the listener
     * argument.
     */
    public void requestMedia(final int deviceId, MediaReadyListener listener) {
        if (mRequestingMediaSet.contains(String.valueOf(deviceId))) {
            return;
        }

        mRequestingMediaSet.add(String.valueOf(deviceId));

        JSONObject params = new JSONObject();
        try {
            params.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
            params.put("deviceId", deviceId);
        } catch (JSONException e) {
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().requestMedia(),
                params,
                new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object result, Throwable error) {
                        // Cleared on every response, including a null result, so a later call can
                        // send again.
                        mRequestingMediaSet.remove(String.valueOf(deviceId));
                        if (result != null) {
                            CommonResponse resp = (CommonResponse) result;
                            if (resp.isSuccess()) {
                                MediaReadyListener listener = mListeners.get(String.valueOf(deviceId));
                                if (listener != null) {
                                    listener.refreshMediaDone();
                                }
                                EasLogger.i(TAG, "requestMedia succeed");
                            } else {
                                EasLogger.i(TAG, "requestMedia failed");
                            }
                        }
                    }
                });
    }

    /**
     * Callbacks for one device: startGetMedia when a fetch begins, getCurrentMediaDone with its
     * outcome, refreshMediaDone after a successful requestMedia.
     */
    public interface MediaReadyListener {
        void startGetMedia();

        void getCurrentMediaDone(boolean result);

        void refreshMediaDone();
    }
}
