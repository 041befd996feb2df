/*
 * Shows the newest cached picture or video for one camera device inside a blurred dialog, and lets
 * the user refresh, replay, share or swipe it away. onStart shows any files already in the
 * device's media folder, registers with CameraMediaProvider and asks it for current media; the
 * provider answers through the MediaReadyListener methods, and getCurrentMediaDone ends a fetch.
 * During a fetch a Timer moves a circular progress ring forward, and a two-minute handler can show
 * a timeout note. onStop removes the listener and the pending callbacks that onStart and refresh
 * clicks set up.
 */
package com.veltemex.eas.android.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.provider.CameraMediaProvider;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for refresh and replay, as the video completion listener, and as
 * the provider's media listener for mDeviceId.
 */
public class CameraFragment
        extends EasBlurDialogFragment
        implements View.OnClickListener, MediaPlayer.OnCompletionListener, CameraMediaProvider.MediaReadyListener
{
    private CenteredDrawableButton mShare;

    /**
     * Set when the share chooser opens and cleared in onActivityResult or when no file could be
     * copied, so repeated taps start only one share.
     */
    private boolean isShareButtonBusy;
    /**
     * Makes the swipe-exit touch dismiss only once; onResume clears it again.
     */
    private boolean isSwipeExitButtonBusy;

    public static final String TAG = "CameraFragment";
    /**
     * Bundle keys read in onCreateView: an int device id and a display name.
     */
    public static final String ARG_DEVICE_ID = "Device ID";
    public static final String ARG_DEVICE_NAME = "Device Name";
    /**
     * Request code for the share chooser, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_SHARE = 9999;
    /**
     * Milliseconds each image stays on screen when several are cycled.
     */
    private static final int IMAGE_INTERVAL = 1500;

    private Unbinder mUnbinder;
    private int mDeviceId;
    /**
     * True while a media fetch is under way; it suppresses the replay prompt in onCompletion and
     * makes getCurrentMediaDone hide the spinner.
     */
    private boolean mGettingNew;
    private VideoView mVideoView;
    private ImageView mImageView;
    private ImageView mIndicatorImage;
    private ImageView mIndicatorImageBkg;
    private TextView mIndicatorText;
    private CenteredDrawableButton mRefresh;
    private TextView mDateTimeText;
    private TextView mTimeoutText;
    /**
     * Files in the device folder other than the .time file; every hasLocalMedia call refreshes
     * them for showLocalMedia and startShare.
     */
    private File[] mLocalMedias;
    private int mCurrentMediaIdx;
    /**
     * Decoded images in folder order; the cycling runnable indexes into them with
     * mCurrentMediaIdx.
     */
    private List<Drawable> mDrawables = new ArrayList<>();
    private File mMediaDir;
    /**
     * While true the cycling runnable keeps reposting itself; onStop sets it false.
     */
    private boolean mPlayImages;
    private Runnable mPlayImagesRunnable;
    private Handler mPlayImagesHandler;
    /**
     * Main-looper handler for the two-minute refresh timeout, created on the first refresh click.
     */
    private Handler mTimeoutHandler;

    private CircularProgressBar mProgressBar;

    private Timer timerUpdateProgress;
    /**
     * The Timer runs its task on its own thread, so each tick is posted here and the progress bar
     * is changed on the thread whose looper this handler took when the fragment was built.
     */
    private Handler handlerUpdateProgress = new Handler();
    private TimerTask timerTask;

    /**
     * Fills the ring to 100 percent and cancels the timer so no later tick changes it; purge drops
     * the cancelled task from the timer's queue.
     */
    private void stopTimer() {
        mProgressBar.setProgress(100f);
        if (timerUpdateProgress != null) {
            timerUpdateProgress.cancel();
            timerUpdateProgress.purge();
        }
    }

    /**
     * Starts a new Timer on every call after cancelling an earlier one, so only one timer ticks at
     * a time.
     */
    private void startTimer() {
        if (timerUpdateProgress != null) {
            timerUpdateProgress.cancel();
        }
        timerUpdateProgress = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                handlerUpdateProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        float progressInPercent;
                        progressInPercent = mProgressBar.getProgress();
                        // Ticks come every 100 ms after a 100 ms delay and add 0.67 percent while
                        // the ring is below 95, so from 0 it passes 95 after 142 ticks, about 14.2
                        // seconds, and then holds until stopTimer sets 100.
                        if (progressInPercent < 95) {
                            mProgressBar.setProgress(progressInPercent + 0.67f);
                        }
                    }
                });
            }
        };
        timerUpdateProgress.schedule(timerTask, 100, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);

        // Binds the share button and the swipe-exit area; mUnbinder releases them in
        // onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);

        // Lets a downward fling anywhere on the root view close the dialog.
        initGestureDetector(view);

        setAnimation(R.style.DialogAnimationInOut);
        setDialogContentLayout(R.layout.fragment_camera);

        mVideoView = view.findViewById(R.id.video_view);
        mImageView = view.findViewById(R.id.image_view);
        mIndicatorImage = view.findViewById(R.id.imageView_indicator);
        mIndicatorImageBkg = view.findViewById(R.id.imageView_indicator_bkg);
        mIndicatorText = view.findViewById(R.id.textView_indicator);
        mRefresh = view.findViewById(R.id.btn_refresh_image);
        mShare = view.findViewById(R.id.btn_share);
        mDateTimeText = view.findViewById(R.id.textView_datetime);
        mTimeoutText = view.findViewById(R.id.textView_timeout);
        mProgressBar = view.findViewById(R.id.circularProgressBar);
        mRefresh.setOnClickListener(this);
        mIndicatorImage.setOnClickListener(this);
        // The ring becomes clickable only after a video ends, and both action buttons stay
        // disabled until getCurrentMediaDone enables them.
        mProgressBar.setOnClickListener(this);
        mProgressBar.setClickable(false);
        mRefresh.setEnabled(false);
        mShare.setEnabled(false);

        // Without arguments mDeviceId stays 0 and the camera name keeps its layout text.
        Bundle argv = getArguments();
        if (null != argv) {
            mDeviceId = argv.getInt(ARG_DEVICE_ID);
            TextView cameraName = view.findViewById(R.id.textView_camera);
            cameraName.setText(argv.getString(ARG_DEVICE_NAME));
        }

        return view;
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // Cached media sit in files/media_camera/<device id>/, one folder per device.
        mMediaDir = new File(getActivity().getFilesDir().getAbsolutePath() + "/media_camera");
        showLocalMedia();
        CameraMediaProvider mp = CameraMediaProvider.getInstance();
        // Registers before asking so the reply reaches this fragment; with nothing cached the
        // spinner shows while it loads.
        mp.addListener(mDeviceId, this);
        mp.getCurrentMedia(mDeviceId, false);
        if (!hasLocalMedia()) {
            showSpinner();
        }
        Util.wipeOldMedia(getContext());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Lets a new swipe-exit touch dismiss again after the fragment returns.
        isSwipeExitButtonBusy = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Releases the video, stops image cycling, drops any pending timeout and unregisters from
        // the provider; the progress timer keeps running until onDestroyView.
        mVideoView.suspend();
        mPlayImages = false;
        if (null != mPlayImagesHandler) {
            if (null != mPlayImagesRunnable) {
                mPlayImagesHandler.removeCallbacks(mPlayImagesRunnable);
            }
        }
        if (null != mTimeoutHandler) {
            mTimeoutHandler.removeCallbacksAndMessages(null);
        }
        CameraMediaProvider.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (timerUpdateProgress != null) {
            timerUpdateProgress.cancel();
        }
        mUnbinder.unbind();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    private void startAnimation()
    {
        Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_spinner);
        View v = getView().findViewById(R.id.imageView_indicator);
        v.startAnimation(rotation);
    }

    private void stopAnimation()
    {
        getView().findViewById(R.id.imageView_indicator).clearAnimation();
    }

    /**
     * Decodes every file into a Drawable first, shows the first one at once and, for two or more
     * images, starts a runnable that reposts itself.
     */
    private void playImages(File[] medias)
    {
        if (null != medias && 0 != medias.length) {
            // Removes a pending cycle from an earlier call so two chains never run together.
            if (null != mPlayImagesHandler) {
                if (null != mPlayImagesRunnable) {
                    mPlayImagesHandler.removeCallbacks(mPlayImagesRunnable);
                }
            }
            mDrawables.clear();
            for (File image : medias) {
                mDrawables.add(Drawable.createFromPath(image.getAbsolutePath()));
            }
            mImageView.setImageDrawable(mDrawables.get(0));
            mCurrentMediaIdx++;
            // A single image stays on screen with no cycling.
            if (1 < medias.length) {
                if (null == mPlayImagesHandler) {
                    mPlayImagesHandler = new Handler();
                }
                // The handler and runnable are created once and reused by later calls.
                if (null == mPlayImagesRunnable) {
                    mPlayImagesRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!mPlayImages) {
                                return;
                            } else {
                                // Steps through mDrawables and wraps back to index 0 after the
                                // last one.
                                if (++mCurrentMediaIdx >= mDrawables.size()) {
                                    mCurrentMediaIdx = 0;
                                }
                                mImageView.setImageDrawable(mDrawables.get(mCurrentMediaIdx));
                                mPlayImagesHandler.postDelayed(this, IMAGE_INTERVAL);
                            }
                        }
                    };
                }
                mPlayImages = true;
                mPlayImagesHandler.postDelayed(mPlayImagesRunnable, IMAGE_INTERVAL);
            }
        }
    }

    /**
     * Returns false if the device folder is missing or holds only the .time file; as a side effect
     * it refreshes mLocalMedias.
     */
    private boolean hasLocalMedia()
    {
        File photoDir = new File(mMediaDir.getAbsolutePath() + "/" + mDeviceId);
        if (!photoDir.exists()) {
            return false;
        }
        mLocalMedias = photoDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return !name.contains(".time"); // ignore the time file
            }
        });
        return 0 != mLocalMedias.length;
    }

    /**
     * The first file picks the mode: if it is an image every file is cycled as an image, otherwise
     * only that file plays as a video and onCompletion handles its end.
     */
    private void showLocalMedia()
    {
        if (!hasLocalMedia()) {
            return;
        }
        mDateTimeText.setText(getDateTime());
        if (isImage(mLocalMedias[0])) {
            mVideoView.setVisibility(View.GONE);
            playImages(mLocalMedias);
        } else {
            mImageView.setVisibility(View.GONE);
            mVideoView.setVideoPath(mLocalMedias[0].getAbsolutePath());
            mVideoView.start();
            mVideoView.setOnCompletionListener(this);
        }
    }

    /**
     * Reads the capture time from the .time file's name, taking the text between the first
     * underscore and the first dot as epoch milliseconds, so a_123.time gives 123; returns an
     * empty string when no such file exists.
     */
    private String getDateTime()
    {
        File photoDir = new File(mMediaDir.getAbsolutePath() + "/" + mDeviceId);
        File[] dtFiles = photoDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.contains(".time");
            }
        });
        if (dtFiles.length == 0) {
            return "";
        }
        String dt = dtFiles[0].getName();
        long dateTime = Long.parseLong(dt.substring(dt.indexOf("_") + 1, dt.indexOf(".")));

        // e.g., SATURDAY 21ST MARCH AT 3:55 PM
        Date date = new Date(dateTime);
        String dateString = new SimpleDateFormat("d").format(date).toString();
        // The day of the month is formatted alone so Util.getDaySuffix can supply the text that
        // follows the day number.
        String suffix = Util.getDaySuffix(Integer.valueOf(dateString));
        SimpleDateFormat format = new SimpleDateFormat();
        // Captures from today show only the time; older ones also get weekday, day with suffix and
        // month.
        if (DateUtils.isToday(dateTime)) {
            format.applyPattern("'TODAY AT' h:mm a");    // TODO: localization
        } else {
            format.applyPattern("EEEE d'" + suffix + "' MMMM 'AT' h:mm a");    // TODO: localization
        }

        return format.format(date).toUpperCase();
    }

    /**
     * Takes the text after the last dot, or the whole name if there is none, and counts it as an
     * image if it contains jpg, jpeg or png; the match is case-sensitive, so anything else,
     * upper-case extensions included, takes the video path.
     */
    private boolean isImage(File media)
    {
        boolean isImage = false;
        String fileName = media.getName();
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        if (ext.contains("jpg") || ext.contains("jpeg") || ext.contains("png")) {
            isImage = true;
        }
        return isImage;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            // Refresh disables itself until getCurrentMediaDone, shows the spinner and asks the
            // provider for new media with this fragment as listener.
            case R.id.btn_refresh_image:
                mRefresh.setEnabled(false);
                mGettingNew = true;
                showSpinner();
                CameraMediaProvider cmp = CameraMediaProvider.getInstance();
                cmp.requestMedia(mDeviceId, this);
                // An earlier pending timeout is dropped, so only the latest refresh can show the
                // timeout note, 120 * 1000 ms or two minutes later, unless getCurrentMediaDone
                // cancels it first.
                if (null == mTimeoutHandler) {
                    mTimeoutHandler = new Handler(Looper.getMainLooper());
                } else {
                    mTimeoutHandler.removeCallbacksAndMessages(null);
                }
                mTimeoutHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mTimeoutText.setVisibility(View.VISIBLE);
                    }
                }, 120 * 1000);
                break;
            case R.id.imageView_indicator:
            // Tapping the indicator, or the ring once onCompletion made it clickable, starts the
            // video again and hides the overlay.
            case R.id.circularProgressBar:
                mVideoView.start();
                mIndicatorImage.setVisibility(View.GONE);
                mIndicatorText.setVisibility(View.GONE);
                mIndicatorImageBkg.setVisibility(View.GONE);
                mTimeoutText.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The share chooser has returned, so the share button may start another share.
        if (requestCode == REQUEST_CODE_SHARE) {
            isShareButtonBusy = false;
            Util.checkShareTimeout();
        }
    }

    private void initGestureDetector(View container)
    {
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener()
                {

                    // Returning true from onDown keeps the detector receiving the rest of the
                    // gesture, which onFling needs.
                    @Override
                    public boolean onDown(MotionEvent e)
                    {
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY)
                    {
                        final int SWIPE_MIN_DISTANCE = 120;
                        final int SWIPE_THRESHOLD_VELOCITY = 200;

                        // Dismisses only on a downward fling longer than 120 px with vertical
                        // speed above 200 px per second; 150 px at 300 px/s closes, 150 px at 100
                        // px/s does not.
                        if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                            //Top to bottom
                            dismiss();
                        }

                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                });
        container.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The detector's result decides whether the root view consumes the touch.
                return gesture.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // During a fetch the spinner overlay stays; otherwise the ring turns into a clickable
        // replay prompt.
        if (!mGettingNew) {
            mProgressBar.setClickable(true);
            mProgressBar.setVisibility(View.VISIBLE);
            mIndicatorText.setVisibility(View.VISIBLE);
            mIndicatorImageBkg.setVisibility(View.GONE);
            mTimeoutText.setVisibility(View.GONE);
            mIndicatorText.setText(R.string.video_replay);
        }
    }

    @Override
    public void getCurrentMediaDone(boolean updated)
    {
        // Any reply ends the wait, so the two-minute timeout is cancelled and its note hidden.
        if (null != mTimeoutHandler) {
            mTimeoutHandler.removeCallbacksAndMessages(null);
        }
        mTimeoutText.setVisibility(View.GONE);
        if (mGettingNew) {
            mGettingNew = false;
            // Fills the ring to 100 percent, then after one second hides the overlay and reloads
            // the cached files only when the provider reports new media.
            stopTimer();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    mIndicatorText.setVisibility(View.GONE);
                    mIndicatorImageBkg.setVisibility(View.GONE);
                    if (updated) {
                        showLocalMedia();
                    }
                }
            }, 1000);

        }

        // we've gotten a response to the request so re-enable the buttons
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mRefresh.setEnabled(true);
                mShare.setEnabled(true);
            }
        }, 1000);
    }

    @Override
    public void startGetMedia()
    {
        // Marks a fetch the provider started itself, so the next completion keeps the overlay and
        // getCurrentMediaDone later hides it.
        mGettingNew = true;
    }

    @Override
    public void refreshMediaDone()
    {
        // Repeats the request onStart makes for this device, with this fragment still registered
        // as listener.
        CameraMediaProvider cmp = CameraMediaProvider.getInstance();
        cmp.getCurrentMedia(mDeviceId, false);
    }

    /**
     * Resets the ring to 0 and starts the timer that moves it toward 95 percent; the ring is not
     * clickable while loading.
     */
    private void showSpinner()
    {
        mProgressBar.setClickable(false);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        mIndicatorText.setVisibility(View.VISIBLE);
        mIndicatorText.setText(R.string.getting_picture);
        mIndicatorImageBkg.setVisibility(View.VISIBLE);
        startTimer();
    }

    @OnTouch(R.id.swipe_exit_container)
    protected boolean exitButtonTouched(View view, MotionEvent event)
    {
        // Closes the dialog on the first touch only, and consumes every touch.
        if (!isSwipeExitButtonBusy) {
            dismiss();
            isSwipeExitButtonBusy = true;
        }
        return true;
    }

    @OnClick(R.id.btn_share)
    protected void startShare()
    {
        // Needs cached media and no share in progress; hasLocalMedia also refreshes mLocalMedias
        // for the copy loop.
        if (hasLocalMedia()) {
            if (!isShareButtonBusy) {
                isShareButtonBusy = true;
                ArrayList<Uri> uris = new ArrayList<>();
                // Copy the files to the cache folder and share from there
                File shareDir = new File(getContext().getExternalCacheDir() + "/sharedfile");
                shareDir.delete();
                shareDir.mkdirs();
                // A file whose copy fails is skipped, so the share can carry fewer files than are
                // cached.
                for (File file : mLocalMedias) {
                    File copiedFile = new File(shareDir.getAbsolutePath() + "/" + file.getName());
                    try {
                        Util.copyFile(file, copiedFile);
                        uris.add(FileProvider.getUriForFile(getContext(),
                                "com.veltemex.eas.android.fileprovider",
                                copiedFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // If nothing was copied the busy flag is cleared and no chooser opens.
                if (uris.isEmpty()) {
                    isShareButtonBusy = false;
                    return;
                }
                // Stores when this share started in the user configuration under share_timestamp.
                EasCfg.getUserCfg().writeLong("share_timestamp", new Date().getTime()).apply();

                Intent intent = new Intent();
                // Two or more files go out as ACTION_SEND_MULTIPLE, a single file as ACTION_SEND.
                if (uris.size() > 1) {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                } else {
                    intent.setAction(Intent.ACTION_SEND);
                    // uris holds at least one item here.
                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                }
                // The MIME type comes from the first cached file's name and applies to every
                // shared file.
                intent.setType(URLConnection.getFileNameMap().getContentTypeFor(mLocalMedias[0].getName()));
                // Grants the receiving app read access to the content URIs of the copies.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(Intent.createChooser(intent, "Share media"), REQUEST_CODE_SHARE);
            }
        }
    }
}
