/*
 * Shows one event in a dialog: an icon, a title, a subtitle with time and device, and the event's
 * media played either as an image slideshow or as a video. The event comes as a parcel in the
 * arguments, or, when only an "eventId" is given, it is fetched over REST and the text and media
 * download start from that callback. In onStart, media already stored under
 * filesDir/media_event/<eventId> are played if the file count matches the event's lists. Otherwise
 * the fragment registers with EventMediaProvider, whose startGetMedia and getEventMediaDone
 * callbacks drive the spinner overlay and then re-read the folder. Sharing copies those files to
 * the external cache and opens a chooser. A downward fling or a touch on the exit container
 * dismisses the dialog.
 */
package com.veltemex.eas.android.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.provider.EventMediaProvider;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.Event;
import com.veltemex.eas.android.rest.entity.GetEventDetailResponse;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailFragment extends EasBlurDialogFragment implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, EventMediaProvider.MediaReadyListener,
        MediaPlayer.OnErrorListener {

    /**
     * Argument key for the parcelled Event. If it is absent, isFromNotification treats the
     * arguments as carrying an "eventId" to fetch instead.
     */
    public static final String KEY_EVENT_DATA = "event_data";
    private static final String TAG = EventDetailFragment.class.getSimpleName();
    /**
     * Milliseconds between slideshow frames.
     */
    private static final int IMAGE_INTERVAL = 1500;
    /**
     * onActivityResult matches this code to release mShareButtonBusy after the chooser returns.
     */
    public static final int REQUEST_CODE_SHARE = 9999;

    @BindView(R.id.imageView_icon)
    ImageView mIcon;

    @BindView(R.id.textView_title)
    TextView mTitle;

    @BindView(R.id.video_view)
    VideoView mVideoView;

    /**
     * This view, the indicator image and its background form one overlay, shown as a spinner while
     * media download and as a replay control after a video ends.
     */
    @BindView(R.id.textView_indicator)
    TextView mIndicatorText;

    @BindView(R.id.imageView_indicator)
    ImageView mIndicatorImage;

    @BindView(R.id.imageView_indicator_bkg)
    ImageView mIndicatorImageBkg;

    @BindView(R.id.image_view)
    ImageView mImageView;

    @BindView(R.id.textView_subtitle)
    TextView mSubtitle;

    @BindView(R.id.textView_camera)
    TextView mCamera;

    /**
     * Made visible in onCompletion so a finished or failed video is covered.
     */
    @BindView(R.id.video_view_background)
    View mVideoViewBackground;

    /**
     * Null in the notification path until the REST response arrives, so onStart skips media in
     * that case.
     */
    private Event mEvent;
    /**
     * Used both as the media subfolder name and as the key under which this fragment listens to
     * EventMediaProvider.
     */
    private String mEventId;
    /**
     * Checked by the slideshow runnable on every tick; onStop clears it so the loop stops
     * re-posting itself.
     */
    private boolean mPlayImages;
    /**
     * Index of the next drawable the slideshow shows; the runnable wraps it to 0 once it reaches
     * the list size.
     */
    private int mCurrentMediaIdx;
    /**
     * Filled as a side effect of hasLocalMedia; showLocalMedia and the share handler read it right
     * after calling that method.
     */
    private File[] mLocalMedias;
    private Handler mPlayImagesHandler;
    private Runnable mPlayImagesRunnable;
    private List<Drawable> mDrawables = new ArrayList<>();
    private Unbinder mUnbinder;
    /**
     * Applied only in onCreateView, so setBackground must be called before the view is created.
     */
    private Drawable mBackground;
    private File mMediaDir;
    /**
     * Set by onError and reset before each start; onCompletion reads it to decide whether to offer
     * a replay.
     */
    private boolean mVideoError;
    /**
     * Makes the exit container dismiss only once per touch stream; reset in onResume.
     */
    private boolean isSwipeExitButtonBusy;
    /**
     * Blocks repeat share taps from the moment copying starts until the chooser result comes back
     * or nothing could be copied.
     */
    private boolean mShareButtonBusy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStateBundle) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_event_detail, container, false);

        // Binding comes first because the listeners below and updateTextView use the bound fields.
        mUnbinder = ButterKnife.bind(this, view);
        initGestureDetector(view);

        setAnimation(R.style.DialogAnimationInOut);
        setDialogContentLayout(R.layout.fragment_event_detail);

        mIndicatorImage.setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {
            // Notification path: text and media are filled in later by the REST callback in
            // getEventDetail.
            if (isFromNotification()) {
                mEventId = args.getString("eventId");
                getEventDetail(mEventId);
            } else {
                // Parcel path: the text is shown at once, and media are handled in onStart.
                mEvent = args.getParcelable(KEY_EVENT_DATA);
                mEventId = String.valueOf(mEvent.getId());
                updateTextView();
            }
        }

        if (mBackground != null) {
            view.setBackground(mBackground);
        }

        return view;
    }

    /**
     * Requires mEvent to be set. The subtitle is the event_at string and the formatted time,
     * followed by event_from and the device name only when the device name is not empty.
     */
    protected void updateTextView() {
        mIcon.setImageResource(Util.getEventIcon(mEvent.getType()));
        mTitle.setText(mEvent.getTitle());

        StringBuilder subtitle = new StringBuilder(getString(R.string.event_at))
                .append(" ")
                .append(getTimeString(mEvent.getTime()));
        if (!TextUtils.isEmpty(mEvent.getDeviceName())) {
            subtitle.append(" ")
                    .append(getString(R.string.event_from))
                    .append(" ")
                    .append(mEvent.getDeviceName());
        }
        mSubtitle.setText(subtitle.toString());
        mCamera.setText(mEvent.getDeviceName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both guards are cleared on every resume, so share and exit work again after the user
        // returns from the chooser or another screen.
        isSwipeExitButtonBusy = false;
        mShareButtonBusy = false;
        Util.wipeOldMedia(getContext());
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The overlay starts hidden; startGetMedia shows it only if a download begins.
        mIndicatorImage.setVisibility(View.GONE);
        mIndicatorText.setVisibility(View.GONE);
        mIndicatorImageBkg.setVisibility(View.GONE);
        mVideoViewBackground.setVisibility(View.GONE);
        // Must be set before hasLocalMedia, which builds the event folder path from it.
        mMediaDir = new File(getActivity().getFilesDir().getAbsolutePath() + "/media_event");

        if (mEvent != null) {
            showLocalMedia();

            // A download starts only when the folder is missing or its file count does not match
            // the event's lists.
            if (!TextUtils.isEmpty(mEventId) && !hasLocalMedia()) {
                downloadMediaFromServer();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the video, stops the slideshow loop and unregisters from the provider, so
        // callbacks stop reaching a stopped fragment.
        mVideoView.suspend();
        mPlayImages = false;
        if (mPlayImagesHandler != null && mPlayImagesRunnable != null)
            mPlayImagesHandler.removeCallbacks(mPlayImagesRunnable);

        EventMediaProvider.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    /**
     * Spins the indicator image, which is the same view as mIndicatorImage and is found here by
     * id.
     */
    private void startAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_spinner);
        getView().findViewById(R.id.imageView_indicator).startAnimation(anim);
    }

    private void stopAnimation() {
        getView().findViewById(R.id.imageView_indicator).clearAnimation();
    }

    /**
     * Decodes every file up front and shows the first one at once. With more than one file, it
     * posts a runnable every IMAGE_INTERVAL that cycles through the list. For example, with three
     * drawables and the index at 0: the first is shown and the index becomes 1, the ticks then
     * show 1 and 2, and at 3 the index resets to 0.
     */
    private void playImages(File[] files) {
        if (files == null || files.length == 0)
            return;

        // Drops any pending tick before the list is rebuilt, so repeated calls do not run two
        // loops.
        if (mPlayImagesHandler != null && mPlayImagesRunnable != null) {
            mPlayImagesHandler.removeCallbacks(mPlayImagesRunnable);
        }

        mDrawables.clear();
        for (File file : files) {
            Drawable d = Drawable.createFromPath(file.getAbsolutePath());
            // Files that fail to decode are skipped, so mDrawables can be shorter than files.
            if (d != null) {
                mDrawables.add(d);
            }
        }

        if (!mDrawables.isEmpty()) {
            mImageView.setImageDrawable(mDrawables.get(0));
            mCurrentMediaIdx++;
        }

        if (files.length > 1) {
            if (mPlayImagesHandler == null) {
                mPlayImagesHandler = new Handler();
            }

            // Created once and reused. It re-posts itself only while mPlayImages is true and the
            // list is not empty.
            if (mPlayImagesRunnable == null) {
                mPlayImagesRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayImages && mDrawables != null && !mDrawables.isEmpty()) {
                            if (mCurrentMediaIdx >= mDrawables.size())
                                mCurrentMediaIdx = 0;

                            mImageView.setImageDrawable(mDrawables.get(mCurrentMediaIdx));
                            mCurrentMediaIdx++;
                            mPlayImagesHandler.postDelayed(this, IMAGE_INTERVAL);
                        }
                    }
                };
            }

            mPlayImages = true;
            mPlayImagesHandler.postDelayed(mPlayImagesRunnable, IMAGE_INTERVAL);
        }


    }

    /**
     * The folder <mMediaDir>/<mEventId> must exist, and for each non-empty list (images, videos)
     * the file count must equal the list size. For example, 3 listed images with 2 files present
     * gives false, which triggers a download. If the event has neither list, an existing folder
     * counts as complete.
     */
    private boolean hasLocalMedia() {
        File mediaDir = new File(mMediaDir.getAbsolutePath() + "/" + mEventId);
        if (!mediaDir.exists()) {
            return false;
        }
        mLocalMedias = mediaDir.listFiles();
        int imgCount = mEvent.getImages() == null ? 0 : mEvent.getImages().size();
        if (imgCount > 0 && mLocalMedias.length != imgCount) {
            return false;
        }

        int vidCount = mEvent.getVideos() == null ? 0 : mEvent.getVideos().size();
        if (vidCount > 0 && mLocalMedias.length != vidCount) {
            return false;
        }

        return true;
    }

    /**
     * The first file decides the mode: an image starts a slideshow of all files, and anything else
     * plays only the first file as a video.
     */
    private void showLocalMedia() {
        if (!hasLocalMedia()) {
            return;
        }

        if (isImage(mLocalMedias[0])) {
            mVideoView.setVisibility(View.INVISIBLE);
            playImages(mLocalMedias);
        } else {
            mImageView.setVisibility(View.INVISIBLE);
            mVideoView.setVideoPath(mLocalMedias[0].getAbsolutePath());
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnErrorListener(this);
            // Reset before each start so that an earlier failure does not hide the replay control.
            mVideoError = false;
            mVideoView.start();
        }
    }

    /**
     * Takes the text after the last dot, lowercases it and tests for substrings. For example,
     * "a.JPG" gives "jpg", which is true, and a name with no dot is tested as a whole.
     */
    private boolean isImage(File firstFile) {
        String imgFilename = firstFile.getName();
        String ext = imgFilename.substring(imgFilename.lastIndexOf(".") + 1).toLowerCase();
        return (ext.contains("jpg") || ext.contains("jpeg") || ext.contains("png"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The indicator is clickable only in the replay state (onCompletion makes it
            // clickable, startGetMedia does not). A tap restarts the video and hides the overlay.
            case R.id.imageView_indicator:
                mVideoView.start();
                mIndicatorImage.setVisibility(View.GONE);
                mIndicatorText.setVisibility(View.GONE);
                mIndicatorImageBkg.setVisibility(View.GONE);
                mVideoViewBackground.setVisibility(View.GONE);
                break;

            case R.id.btn_share:
                // hasLocalMedia also refreshes mLocalMedias, so the copies below come from the
                // current folder contents.
                if (mEvent != null && hasLocalMedia() && !mShareButtonBusy) {
                    mShareButtonBusy = true;
                    ArrayList<Uri> uris = new ArrayList<>();
                    // The copies go to a "sharedfile" folder in the external cache, so receiving
                    // apps read copies rather than the files under filesDir.
                    File dir = new File(getContext().getExternalCacheDir() + "/sharedfile");
                    dir.delete();
                    dir.mkdirs();
                    for (File file : mLocalMedias) {
                        File f = new File(dir.getAbsolutePath() + "/" + file.getName());
                        try {
                            Util.copyFile(file, f);
                            // Below API 24 a file Uri is used. From API 24 a content Uri comes
                            // from FileProvider, and this authority must match the one declared
                            // for the provider.
                            if (Build.VERSION.SDK_INT < 24) {
                                uris.add(Uri.fromFile(f));
                            } else {
                                uris.add(FileProvider.getUriForFile(getContext(),
                                        "com.veltemex.eas.android.fileprovider", f));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Nothing was copied, so the flag is released and no chooser opens.
                    if (uris.isEmpty()) {
                        mShareButtonBusy = false;
                        break;
                    }

                    EasCfg.getUserCfg().writeLong("share_timestamp", new Date().getTime()).apply();
                    Intent share = new Intent();
                    // Several Uris go as a list with SEND_MULTIPLE; a single one goes with plain
                    // SEND.
                    if (uris.size() > 1) {
                        share.setAction(Intent.ACTION_SEND_MULTIPLE);
                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    } else {
                        share.setAction(Intent.ACTION_SEND);
                        // The list holds at least one uri here.
                        share.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                    }

                    // The MIME type is guessed from the first file name only and applied to the
                    // whole share.
                    share.setType(URLConnection.getFileNameMap().getContentTypeFor(mLocalMedias[0].getName()));
                    // Lets the receiving app open the content Uris.
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(Intent.createChooser(share, "Share media"), REQUEST_CODE_SHARE);
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the share chooser's result releases the busy flag.
        if (requestCode == REQUEST_CODE_SHARE) {
            mShareButtonBusy = false;
            Util.checkShareTimeout();
        }
    }

    /**
     * A fling dismisses when the finger moves down more than 120 px with a vertical speed over 200
     * px/s. For example, going from y=300 to y=450 gives 150 and dismisses, while an upward swipe
     * gives a negative difference and never does. onDown returns true so the detector keeps
     * receiving the gesture; otherwise onFling would not fire.
     */
    private void initGestureDetector(View view) {
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            private static final int SWIPE_MIN_DISTANCE = 120;
            private static final int SWIPE_THRESHOLD_VELOCITY = 200;

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE &&
                        Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    dismiss();
                }

                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * After a failed playback mVideoError is true, so only the background is shown and no replay
     * control appears.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!mVideoError) {
            mIndicatorImage.setClickable(true);
            mIndicatorImage.setVisibility(View.VISIBLE);
            mIndicatorText.setVisibility(View.VISIBLE);
            mIndicatorImage.setImageResource(R.drawable.replay);
            mIndicatorText.setText(R.string.video_replay);
        }
        mIndicatorImageBkg.setVisibility(View.GONE);
        mVideoViewBackground.setVisibility(View.VISIBLE);
    }

    /**
     * The overlay is hidden whatever the outcome. On success the folder is read again and playback
     * starts.
     */
    @Override
    public void getEventMediaDone(boolean success) {
        stopAnimation();
        mIndicatorImage.setVisibility(View.GONE);
        mIndicatorText.setVisibility(View.GONE);
        mIndicatorImageBkg.setVisibility(View.GONE);
        mVideoViewBackground.setVisibility(View.GONE);
        if (success) {
            showLocalMedia();
        }
    }

    @Override
    public void startGetMedia() {
        // Not clickable while loading, so a tap on the spinner cannot start the video.
        mIndicatorImage.setClickable(false);
        mIndicatorImage.setVisibility(View.VISIBLE);
        mIndicatorText.setVisibility(View.VISIBLE);
        mIndicatorImage.setImageResource(R.drawable.spinner_green);
        mIndicatorText.setText(R.string.event_getting_picture);
        mIndicatorImageBkg.setVisibility(View.VISIBLE);
        mVideoViewBackground.setVisibility(View.GONE);
        startAnimation();
    }

    /**
     * A 12-hour clock with an AM/PM marker in the default locale; for example, 15:05 gives "03:05
     * PM" in an English locale.
     */
    private String getTimeString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        return sdf.format(new Date(time));
    }

    /**
     * Every event of a touch stream (down, moves, up) arrives here; the flag makes only the first
     * one call dismiss. Returning true consumes the stream.
     */
    @OnTouch(R.id.swipe_exit_container)
    protected boolean exitButtonTouched(View v, MotionEvent event) {
        if (!isSwipeExitButtonBusy) {
            dismiss();
            isSwipeExitButtonBusy = true;
        }

        return true;
    }

    /**
     * The body carries the stored access token (empty if none) and the event id.
     */
    private void getEventDetail(String eventId) {
        JSONObject body = new JSONObject();
        try {
            body.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
            body.put("eventId", eventId);
        } catch (JSONException e) {
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getEventDetail(), body, new RestResult(GetEventDetailResponse.class) {
            @Override
            public void postResult(Object object, Throwable throwable) {
                // The response can arrive after the fragment is detached, and getString and the
                // views need it to be attached.
                if (!isAdded())
                    return;

                if (object != null) {
                    GetEventDetailResponse res = (GetEventDetailResponse) object;
                    if (res.isSuccess()) {
                        mEvent = res.toEvent();
                        // The download starts here because onStart ran while mEvent was still
                        // null.
                        downloadMediaFromServer();
                        updateTextView();
                    } else {
                        Util.logException(TAG, throwable, "network error");
                        ToastUtil.showToast(res.getErrorMessage());
                    }
                } else {
                    ToastUtil.showToast(getString(R.string.network_error));
                    Util.logException(TAG, throwable, "network error");
                }
            }
        });
    }

    /**
     * Registers this fragment under mEventId before requesting, so the provider's callbacks reach
     * it. Images are preferred over videos. If both lists are empty, the listener is registered
     * but no request is made.
     */
    protected void downloadMediaFromServer() {
        EventMediaProvider mediaProvider = EventMediaProvider.getInstance();
        mediaProvider.addListener(mEventId, this);
        List<String> images = mEvent.getImages();
        List<String> videos = mEvent.getVideos();
        if (images != null && images.size() > 0) {
            mediaProvider.getEventMedia(mEventId, images);
        } else if (videos != null && videos.size() > 0) {
            mediaProvider.getEventMedia(mEventId, videos);
        }
    }

    /**
     * Relies on getArguments being non-null, which onCreateView checks before calling it.
     */
    private boolean isFromNotification() {
        return !getArguments().containsKey(KEY_EVENT_DATA);
    }

    /**
     * Returning false leaves the error handling to VideoView. The flag tells onCompletion not to
     * offer a replay.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mVideoError = true;
        return false;
    }
}
