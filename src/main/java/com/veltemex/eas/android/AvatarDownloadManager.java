/*
 * Downloads avatar images over HTTPS on a fixed-size thread pool into a subdirectory of the app
 * cache, writing each to a temporary file and renaming it into place. downloadAvatar rejects a URL
 * already in flight, tracked in a shared list, then queues the work; the worker posts the outcome
 * to the main thread. The callback runs only if needCallback(true) has been set. The constructor
 * deletes leftover files whose names contain "downloading" from the avatar subdirectory.
 */
package com.veltemex.eas.android;

import android.os.Handler;
import android.os.Looper;

import com.veltemex.eas.android.diagnostic.EasLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class AvatarDownloadManager {
  private static final String TAG = "ContentValues";
  /**
   * Shared by all instances and increased once per accepted request.
   */
  private static int sCounter = 0;
  /**
   * Numbers temporary file names; read and advanced only under the class lock.
   */
  private static int sTmpCount = 0;
  private static final String sTmpFileSuffix = "downloading";
  private static final int KEEP_ALIVE_TIME = 1;
  private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
  private BlockingQueue<Runnable> mDownloadWorkQueue;
  private ThreadPoolExecutor mDownloadThreadPool;
  private File mAvatarCacheDir;
  private String mCacheDir;
  private Handler mUIHandler;
  /**
   * URLs currently queued or downloading, guarded by synchronizing on the list itself.
   */
  private List<String> mDownloadingAvatar = new ArrayList<>();
  /**
   * Read on the main thread when the result is delivered, so changing it after a download starts
   * still decides whether that download's callback runs.
   */
  private boolean mNeedCallback;

  public interface DownloadCallback {
    void downloadFinish(boolean ok, String url, String localPath);
  }

  public AvatarDownloadManager(final String dir) {
    int cores = Runtime.getRuntime().availableProcessors();
    mDownloadWorkQueue = new LinkedBlockingQueue<>();
    // Core and maximum size are both the processor count, and the queue is unbounded, so extra
    // requests wait in the queue instead of adding threads.
    mDownloadThreadPool = new ThreadPoolExecutor(cores, cores,
        KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mDownloadWorkQueue);
    mAvatarCacheDir = new File(EasApplication.sContext.getCacheDir().getAbsolutePath() + "/" + dir);
    mCacheDir = EasApplication.sContext.getCacheDir().getAbsolutePath();
    if (!mAvatarCacheDir.exists()) {
      mAvatarCacheDir.mkdirs();
    } else {
      String[] children = mAvatarCacheDir.list(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          return name.contains(sTmpFileSuffix);
        }
      });
      for (String child: children) {
        new File(mAvatarCacheDir, child).delete();
      }
    }
    mUIHandler = new Handler(Looper.getMainLooper());
  }

  public void needCallback(boolean ok) {
    mNeedCallback = ok;
  }

  public int downloadAvatar(final String url, final DownloadCallback callback) {
    synchronized (mDownloadingAvatar) {
      if (mDownloadingAvatar.contains(url)) {
        return -1;
      }
      mDownloadingAvatar.add(url);
    }
    StringBuilder sb = new StringBuilder(mAvatarCacheDir.getAbsolutePath());
    File f = new File(url);
    sb.append("/").append(f.getName());
    final String localPath = sb.toString();
    mDownloadThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        URL u = null;
        OutputStream stream = null;
        InputStream input = null;
        HttpsURLConnection conn = null;
        final int tmpIndex;
        // If the index handed out is Integer.MAX_VALUE, the counter resets to 0 and the next index
        // is 0.
        synchronized (AvatarDownloadManager.class) {
          tmpIndex = sTmpCount;
          if (sTmpCount++ == Integer.MAX_VALUE) sTmpCount = 0;
        }
        // Temporary files go in the cache root as downloading_<n>.tmp, not in the avatar
        // subdirectory.
        StringBuilder sb = new StringBuilder(EasApplication.sContext.getCacheDir().getAbsolutePath())
            .append("/downloading_").append(tmpIndex).append(".tmp");
        File tmpFile = new File(sb.toString());
        // set once the success callback has been posted, so the failure cleanup is skipped
        boolean done = false;
        try {
          u = new URL(url);
          EasLogger.i(TAG, "Downloading " + u);
          conn = (HttpsURLConnection) u.openConnection();
          conn.connect();
          conn.getContentLength();
          input = new BufferedInputStream(u.openStream(), 8192);
          stream = new FileOutputStream(tmpFile);
          byte data[] = new byte[1024];
          int count;
          while ((count = input.read(data)) != -1) {
            stream.write(data, 0, count);
          }
          stream.flush();
          stream.close();
          input.close();
          try {
            stream.close();
            input.close();
          } catch (IOException e) {
          }
          if (conn != null) conn.disconnect();
          // When the rename fails, the callback still runs, with ok false.
          final boolean ok = tmpFile.renameTo(new File(localPath));
          if (!ok) {
            EasLogger.e(TAG, "download ok, but fails when copying " + tmpFile.getAbsolutePath() + "-->" + localPath);
          } else {
            EasLogger.i(TAG, "Downloading " + url + " DONE");
          }
          // The result is delivered through the main-looper Handler, so the callback runs on the
          // UI thread.
          mUIHandler.post(new Runnable() {
            public void run() {
              if (mNeedCallback)
                callback.downloadFinish(ok, url, localPath);
            }
          });
          // Marks success so the finally block does not post a second, failing callback.
          done = true;
        } catch (Exception e) {
          EasLogger.e("Error: ", e.getMessage());
          // On any exception the partial temporary file is removed; the finally block then closes
          // streams and reports failure.
          tmpFile.delete();
        } finally {
          if (!done) {
            try {
              if (stream != null) stream.close();
              if (input != null) input.close();
            } catch (IOException e) {
            }
            if (conn != null) conn.disconnect();
            mUIHandler.post(new Runnable() {
              public void run() {
                if (mNeedCallback)
                  callback.downloadFinish(false, url, localPath);
              }
            });
          }
          // Runs on success and failure alike, so the same URL can be requested again afterwards.
          synchronized (mDownloadingAvatar) {
            mDownloadingAvatar.remove(url);
          }
        }
      }
    });
    return ++sCounter;
  }
}
