/*
 * Downloads a given list of media URLs for one event into a per-event folder in app storage,
 * reusing the folder when it already holds every file name, and reports progress to the listener
 * registered for that event id. getEventMedia marks the event as in progress, fetches each file in
 * the background and counts outstanding downloads in a shared list, so the last completion reports
 * the batch result through getMediaDone, which clears the mark.
 */
package com.veltemex.eas.android.provider;

import android.text.TextUtils;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.util.DownloadFileFromURL;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventMediaProvider {
    private static final String TAG =  EventMediaProvider.class.getSimpleName();
    private static EventMediaProvider sEventMediaProvider;
    public static final String MEDIA_DIR = "media_event";
    /**
     * One listener per event id; a later addListener for the same id replaces the earlier one.
     */
    private Map<String, MediaReadyListener> mListeners = new HashMap<>();
    private Set<String> mGettingMediaSet = new HashSet<>();
    /**
     * One entry per pending download of an event; removing one occurrence per completion and
     * checking contains tells when the event's last file is done.
     */
    private List<String> mDownloadingMedias = new LinkedList<>();
    private File mMediaDir = new File(EasApplication.sContext.getFilesDir().getAbsolutePath() + "/" + MEDIA_DIR);

    public static synchronized EventMediaProvider getInstance() {
        if (sEventMediaProvider == null) {
            sEventMediaProvider = new EventMediaProvider();
        }
        return sEventMediaProvider;
    }

    /**
     * Empty or null event ids and null listeners are ignored, so no entry is ever keyed by them.
     */
    public void addListener(String eventId, MediaReadyListener listener) {
        if (TextUtils.isEmpty(eventId) || listener == null) {
            return;
        }

        mListeners.put(eventId, listener);
    }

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

    public void notifyAsDone(String eventId, boolean result) {
        MediaReadyListener listener = mListeners.get(eventId);
        if (listener != null) {
            listener.getEventMediaDone(result);
        }
    }

    public void notifyAsStart(String eventId) {
        MediaReadyListener listener = mListeners.get(eventId);
        if (listener != null) {
            listener.startGetMedia();
        }
    }

    /**
     * While a download batch for the event is running, further calls are ignored, even with a
     * different URL list.
     */
    public void getEventMedia(final String eventId, List<String> mediaUrls) {
        if (mGettingMediaSet.contains(eventId)) {
            return;
        }

        mGettingMediaSet.add(eventId);

        notifyAsStart(eventId);

        // File names are the last URL segment, kept in URL order so index i pairs each URL with
        // its target file.
        List<String> filenames = new ArrayList<>();
        for (String media : mediaUrls) {
            File file = new File(media);
            filenames.add(file.getName());
        }

        //check if already exists
        File dir = new File(mMediaDir.getAbsolutePath() + "/" + eventId);
        String[] existFiles = dir.list();
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            // If any expected name is missing, every file in the folder is removed before the
            // whole list is downloaded again; if all are present, the event is reported done with
            // true without any download.
            if (!(Arrays.asList(existFiles)).containsAll(filenames)) {
                File[] files = dir.listFiles();
                for (File file : files) {
                    file.delete();
                }
            } else {
                getMediaDone(eventId, true);
                return;
            }
        }

        // An empty URL list starts no download, so the event is finished at once.
        if (mediaUrls.isEmpty()) {
            getMediaDone(eventId, true);
            return;
        }

        // Starts true and is set false by any failed file, so one failure in three makes the batch
        // result false.
        final boolean[] allDownloaded = {true};
        for (int i = 0; i < mediaUrls.size(); i++) {
            String mediaUrl = mediaUrls.get(i);
            String filename = filenames.get(i);
            final String fullName = dir.getAbsolutePath() + "/" + filename;

            mDownloadingMedias.add(eventId);
            new DownloadFileFromURL().execute(mediaUrl, fullName, new DownloadFileFromURL.ResultListener() {
                @Override
                public void onComplete(boolean result) {
                    mDownloadingMedias.remove(eventId);
                    if (!result) {
                        allDownloaded[0] = false;
                    }
                    // After the last download, the batch result is reported once: true only
                    // when every file succeeded.
                    if (!mDownloadingMedias.contains(eventId)) {
                        getMediaDone(eventId, allDownloaded[0]);
                    } else if (result) {
                        notifyAsDone(eventId, true);
                    }
                }
            });
        }
    }

    /**
     * Clears the in-progress mark before notifying, so a listener can start a new fetch for the
     * same event from its callback.
     */
    private void getMediaDone(String eventId, boolean result) {
        mGettingMediaSet.remove(eventId);
        notifyAsDone(eventId, result);
    }


    public interface MediaReadyListener {
        void startGetMedia();

        void getEventMediaDone(boolean result);
    }
}
