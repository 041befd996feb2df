/*
 * Plays a live stream from a network camera and lets the user switch between portrait and
 * landscape. The stream address comes from the launching intent or saved state; when still
 * missing, a POST request fetches the device's current media. Whichever comes second, the address
 * or a created surface, calls startVideo. One MediaPlayer is reused across attempts: its error
 * listener schedules delayed retries on mRetryTimer and onPrepared starts playback. While the
 * orientation is locked, an accelerometer listener feeds rotation events to stateChange, so the
 * lock returns to sensor control once the device is turned to match it.
 */
package com.veltemex.eas.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.GetCurrentMediaResponse;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class IpCameraActivity extends BaseActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener {
    /**
     * Extra and saved-state keys. ARG_DEVICE_ID is read as an int from the intent but stored as a
     * String in saved state.
     */
    public static final String ARG_DEVICE_NAME = "Device Name";
    public static final String ARG_DEVICE_ID = "Device ID";
    public static final String ARG_VIDEO_ADDRESS = "Video_Address";
    public static final String ARG_ORIENTATION = "orientation";
    private static final String TAG = "IpCameraActivity";

    /**
     * Milliseconds that retry waits before calling startVideo again.
     */
    private static final int RETRY_DELAY = 3000;
    /**
     * Because retry pre-increments the counter, at most nine retries are scheduled before the
     * error toast; see retry.
     */
    private static final int MAX_RETRY = 10;
    /**
     * Static, so it outlives any one instance. onResume shows it as the root background in
     * portrait, and finish clears it.
     */
    public static Bitmap sBackgroundBitmap;

    private String mVideoAddress;
    private String mDeviceName;
    private String mDeviceId;
    private SurfaceHolder mVideoHolder;
    private BusySpinner mSpinnerView;
    private SensorManager mSensorManager;
    /**
     * Configuration orientation, read once in onCreate. stateChange and the sensor listener
     * compare against this value, not the live configuration.
     */
    private int mDisplay;
    /**
     * Requested orientation: sensor, portrait or landscape. It is kept across recreation through
     * onSaveInstanceState and ARG_ORIENTATION.
     */
    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. The download callback starts video
     * only while it is true, so playback begins only when there is a surface for setDisplay.
     */
    private boolean isSurfaceViewCreated;
    private MediaPlayer mMediaPlayer;
    /**
     * Stops repeated touch events on the swipe container from calling finish more than once.
     */
    private boolean isSwipeExitButtonBusy;
    private View mRootView;
    /**
     * Set by startVideo; it lets the info listener reveal the live label.
     */
    private boolean isMediaTypeLive;
    private Timer mRetryTimer;
    /**
     * True while a retry task is pending on mRetryTimer, so several errors in a row schedule only
     * one retry.
     */
    private boolean isRetryTimerBusy;
    private int mRetryCounter;

    /**
     * Runs on player errors and, while the app is in the foreground, asks retry for another
     * attempt. Returning false reports the error to MediaPlayer as unhandled.
     */
    MediaPlayer.OnErrorListener mMediaPlayerErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            EasLogger.w(TAG, "MediaPlayer error: what = " + what + ", extra = " + extra);
            if (!EasApplication.isAppAtBackground()) {
                retry();
            }
            return false;
        }
    };

    MediaPlayer.OnInfoListener mMediaPlayerInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
            // Buffering start shows the spinner. Any other info code, such as buffering end or
            // rendering start, hides it.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                mSpinnerView.show(true);
            } else {
                TextView view = findViewById(R.id.cameraLiveStatus);
                // The live label appears with the first info event after startVideo and stays
                // visible afterwards.
                if (isMediaTypeLive && view.getVisibility() == View.INVISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                mSpinnerView.show(false);

            }
            return false;
        }
    };

    /**
     * Turns the device's physical position into rotation events for stateChange. A y-axis reading
     * between -6.5 and 6.5 m/s² counts as landscape, anything else as portrait. For example, an
     * upright phone reads about 9.8 on y and is portrait; one turned on its side reads near 0 and
     * is landscape. Work is done only when the position differs from the last one seen.
     */
    SensorEventListener mSensorEventListener = new SensorEventListener() {
        // last detected device position: -1 unknown, 1 landscape, 0 portrait
        int orientation = -1;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.values[1] < 6.5 && event.values[1] > -6.5) {
                if (orientation != 1) {
                    EasLogger.i(TAG, "onSensorChanged() Landscape");
                    // Acts only when the display already shows landscape. The sensor is stopped
                    // first so no further readings arrive, and a Timer sends the event two seconds
                    // later through the UI thread.
                    if (mDisplay == Configuration.ORIENTATION_LANDSCAPE) {
                        stopSensor();
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                Util.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stateChange(Event.ROTATION_TO_LANDSCAPE);
                                    }
                                });
                            }
                        };
                        timer.schedule(task, 2000);
                    }
                }
                orientation = 1;
            } else {
                if (orientation != 0) {
                    EasLogger.i(TAG, "onSensorChanged() Portrait");
                    // Portrait has no delay: the sensor is stopped and the event goes to
                    // stateChange straight away.
                    if (mDisplay == Configuration.ORIENTATION_PORTRAIT) {
                        stopSensor();
                        stateChange(Event.ROTATION_TO_PORTRAIT);
                    }
                }
                orientation = 0;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private enum Event {
        ROTATION_TO_PORTRAIT,
        ROTATION_TO_LANDSCAPE,
        BUTTON_CLICK_TO_LANDSCAPE,
        BUTTON_CLICK_TO_PORTRAIT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EasLogger.i(TAG, "onCreate");
        // Runs before super.onCreate, so the fields, mOrientation included, already hold intent
        // and saved values while the base class's onCreate runs.
        initParams(savedInstanceState);

        super.onCreate(savedInstanceState);
        // Captured once here and not updated elsewhere in this class.
        mDisplay = getResources().getConfiguration().orientation;
        setContentView(R.layout.activity_ipcamera);
        mRootView = findViewById(R.id.root_view);
        initGestureDetector(mRootView);

        mSpinnerView = findViewById(R.id.spinner_view);

        TextView deviceName = findViewById(R.id.cameraName);
        deviceName.setText(mDeviceName);

        final TextView cameraLiveStatus = findViewById(R.id.cameraLiveStatus);
        cameraLiveStatus.setVisibility(View.INVISIBLE); //default not visible until media type live

        // In landscape the video is shown without status and navigation bars.
        if (!isPortrait()) {
            enableFullScreen();
        }

        initListener();
        isSurfaceViewCreated = false;
        SurfaceView videoSurface = findViewById(R.id.video_view);
        mVideoHolder = videoSurface.getHolder();
        mVideoHolder.addCallback(this);
        // One Timer serves all retries. cleanUp cancels it, and after that it cannot accept new
        // tasks.
        mRetryTimer = new Timer();
        isRetryTimerBusy = false;  //must not blocked logic to initiate startVideo()
        mRetryCounter = 0;
        isMediaTypeLive = false;
    }

    @Override
    protected void onStop() {
        EasLogger.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EasLogger.i(TAG, "onDestroy");
        // Releases the player, the retry timer and the sensor before the base class tears down.
        cleanUp();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_change_y, R.anim.slide_down_animation);//no change in Y-axis, slide down animation
        sBackgroundBitmap = null;
    }

    /**
     * State machine over mDisplay and mOrientation. In sensor mode, a button press locks the
     * opposite orientation. With landscape locked, a button press locks portrait; with portrait
     * locked, it returns to sensor mode. A rotation event matching the locked display also returns
     * to sensor mode. Example: with the display portrait and mOrientation sensor, the button sends
     * BUTTON_CLICK_TO_LANDSCAPE and locks landscape. Later, with the display landscape and
     * landscape locked, ROTATION_TO_LANDSCAPE sets sensor again. Pairs not listed, such as
     * rotation events in sensor mode, change nothing.
     */
    private void stateChange(Event event) {
        EasLogger.i(TAG, "stateChanage event = " + event
                + ",display = " + displayToString(mDisplay)
                + ", orientation="
                + orientationToString(mOrientation));
        if (mDisplay == Configuration.ORIENTATION_PORTRAIT
                && mOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            if (event == Event.BUTTON_CLICK_TO_LANDSCAPE) {
                setOrientationSetting(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (mDisplay == Configuration.ORIENTATION_LANDSCAPE
                && mOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            if (event == Event.BUTTON_CLICK_TO_PORTRAIT) {
                setOrientationSetting(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (mDisplay == Configuration.ORIENTATION_LANDSCAPE
                && mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (event == Event.BUTTON_CLICK_TO_PORTRAIT) {
                setOrientationSetting(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (event == Event.ROTATION_TO_LANDSCAPE) {
                setOrientationSetting(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } else if (mDisplay == Configuration.ORIENTATION_PORTRAIT
                && mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (event == Event.BUTTON_CLICK_TO_LANDSCAPE) {
                setOrientationSetting(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else if (event == Event.ROTATION_TO_PORTRAIT) {
                setOrientationSetting(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    /**
     * Stores the request before applying it so onSaveInstanceState keeps it across recreation.
     */
    private void setOrientationSetting(int orientation) {
        EasLogger.i(TAG, "setOrientationSetting: " + orientationToString(orientation));
        mOrientation = orientation;
        setRequestedOrientation(mOrientation);
    }

    /**
     * Intent extras fill the fields first, and saved state fills only those still empty; a saved
     * orientation replaces the default sensor value. getInt returns 0 for a missing id, so any
     * extras bundle gives mDeviceId at least "0". The saved id is therefore used only when the
     * intent had no extras.
     */
    private void initParams(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mDeviceName = bundle.getString(ARG_DEVICE_NAME);
                mDeviceId = String.valueOf(bundle.getInt(ARG_DEVICE_ID));
                mVideoAddress = bundle.getString(ARG_VIDEO_ADDRESS);

                if (TextUtils.isEmpty(mDeviceName)) {
                    mDeviceName = "";
                }
                if (TextUtils.isEmpty(mDeviceId)) {
                    mDeviceId = "";
                }
            }
        }
        if (savedInstanceState != null) {
            if (TextUtils.isEmpty(mDeviceId)) {
                mDeviceId = savedInstanceState.getString(ARG_DEVICE_ID);
            }
            if (TextUtils.isEmpty(mDeviceName)) {
                mDeviceName = savedInstanceState.getString(ARG_DEVICE_NAME);
            }
            if (TextUtils.isEmpty(mVideoAddress)) {
                mVideoAddress = savedInstanceState.getString(ARG_VIDEO_ADDRESS);
            }
            if (savedInstanceState.containsKey(ARG_ORIENTATION)) {
                mOrientation = savedInstanceState.getInt(ARG_ORIENTATION);
            }
        }
    }

    /**
     * Applies mOrientation. Registering the sensor while locked lets a matching physical rotation
     * unlock again through stateChange; in sensor mode nothing is registered here.
     */
    @Override
    protected void setOrientation() {
        EasLogger.i(TAG, "setOrientation = " + orientationToString(mOrientation));
        setRequestedOrientation(mOrientation);
        //start sensor because some orientation manually set but still need sensor
        if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            startSensor();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Persists the resolved values, orientation included, so initParams can restore them when
        // the intent lacks them.
        outState.putString(ARG_DEVICE_ID, mDeviceId);
        outState.putString(ARG_DEVICE_NAME, mDeviceName);
        outState.putString(ARG_VIDEO_ADDRESS, mVideoAddress);
        outState.putInt(ARG_ORIENTATION, mOrientation);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        EasLogger.i(TAG, "onResume");
        super.onResume();
        // With no address from the intent or saved state, it is fetched. The callback or
        // surfaceCreated then starts playback.
        if (!isAddressAvailable()) {
            downloadMediaDetail();
        }

        // In portrait, the static bitmap, when set, becomes the root background.
        if (isPortrait() && sBackgroundBitmap != null) {
            mRootView.setBackground(new BitmapDrawable(getResources(), sBackgroundBitmap));
        }

        // The spinner stays up until the info listener or onPrepared hides it.
        if (mMediaPlayer == null) {
            mSpinnerView.show(true);
        } else if (!mMediaPlayer.isPlaying()) {
            mSpinnerView.show(true);
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Touch-to-exit is wired only when the activity starts in portrait. Any touch event on the
     * container, not only a swipe, ends the activity.
     */
    private void initListener() {
        if (isPortrait()) {
            findViewById(R.id.swipe_exit_container).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isSwipeExitButtonBusy) {
                        finish();
                        isSwipeExitButtonBusy = true;
                    }
                    return true;
                }
            });
        }

        View switchOrientation = findViewById(R.id.btn_switch_orientation);
        // The button picks its event from the live configuration, while stateChange compares
        // against mDisplay.
        switchOrientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPortrait()) {
                    stateChange(Event.BUTTON_CLICK_TO_LANDSCAPE);
                } else {
                    stateChange(Event.BUTTON_CLICK_TO_PORTRAIT);
                }
            }
        });
    }

    /**
     * Posts the stored access token and device id. On a successful reply with the expected media
     * type and at least one video, it takes the first URL. Playback starts right away only if the
     * surface exists; otherwise surfaceCreated later finds the address. Every failure, whether
     * network, server or content, shows the same retry toast and hides the spinner.
     */
    private void downloadMediaDetail() {
        mSpinnerView.show(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
            jsonObject.put("deviceId", mDeviceId);
        } catch (JSONException e) {
            //ignore this
        }
        RestApiCaller.callApi(RestApiCaller.Method.POST,
                RestApiManager.getInstance().getCurrentMedia(),
                jsonObject,
                new RestResult(GetCurrentMediaResponse.class) {
                    @Override
                    public void postResult(Object resp, Throwable error) {
                        if (resp != null) {
                            GetCurrentMediaResponse _resp = (GetCurrentMediaResponse) resp;
                            if (_resp.isSuccess()) {
                                int mediaType = _resp.getMediaType();
                                // only check for the mediaType == 3 (IPAddress)
                                if (mediaType == 3
                                        && _resp.getVideos() != null
                                        && !_resp.getVideos().isEmpty()) {
                                    mVideoAddress = _resp.getVideos().get(0);
                                    if (isSurfaceViewCreated) {
                                        startVideo();
                                    }
                                } else {
                                    //problem on  mediaType !=3 (IP) or/and videoAddress not found
                                    EasLogger.e(TAG, "unknown problem. Wrong Mediatype, or video address unavailable");
                                    ToastUtil.showToast(getString(R.string.network_error_retry), 1);
                                    mSpinnerView.show(false);
                                }
                            } else {
                                EasLogger.e(TAG, "downloadMediaDetail Failed -- resp = " + _resp.toString());
                                ToastUtil.showToast(getString(R.string.network_error_retry), 1);
                                mSpinnerView.show(false);
                            }

                        } else {
                            EasLogger.e(TAG, "downloadMediaDetail Failed -- network failure");
                            ToastUtil.showToast(getString(R.string.network_error_retry), 1);
                            mSpinnerView.show(false);
                        }
                    }
                }
        );
    }

    /**
     * The timer is cancelled first so scheduled retry tasks no longer run. The player is reset,
     * then released, and an IllegalStateException from either call is swallowed.
     */
    private void cleanUp() {
        EasLogger.i(TAG, "cleanUp");
        //clean all activity's resources
        mRetryTimer.cancel();

        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (IllegalStateException e) {
                //ignore
            }
        }
        stopSensor();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        EasLogger.i(TAG, "surfaceCreated");
        isSurfaceViewCreated = true;
        // Starts playback only when an address is already known; otherwise the download callback
        // starts it.
        if (isAddressAvailable()) {
            startVideo();
        }
    }

    /**
     * Sets the live flag even when it then returns early in the background. A new player gets the
     * three listeners, while an existing one is reset to idle, so setDisplay, setDataSource and
     * prepareAsync run in the order MediaPlayer needs. Any exception, such as a bad address, is
     * logged and shown as a toast, and no retry is scheduled from here.
     */
    private void startVideo() {
        isMediaTypeLive = true; //flagged video type Live
        EasLogger.i(TAG, "startVideo()");
        if (EasApplication.isAppAtBackground()) return;

        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnErrorListener(mMediaPlayerErrorListener);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnInfoListener(mMediaPlayerInfoListener);
            } else {
                mMediaPlayer.reset();
            }

            mMediaPlayer.setDisplay(mVideoHolder);
            mMediaPlayer.setDataSource(mVideoAddress);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            //playback starts in onPrepared once the player is ready
            mMediaPlayer.prepareAsync();

        } catch (Exception e) {
            EasLogger.e(TAG, "can't play video for ipcamera. e = " + e.toString());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(getString(R.string.play_live_video_error), 1);
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Counts every error, even while a retry is already pending. Starting from 0, errors one to
     * nine may each schedule startVideo three seconds later. The tenth gives 10 < 10, false, and
     * shows the error toast instead. onPrepared resets the counter, so the limit applies to
     * consecutive failures.
     */
    private void retry() {
        EasLogger.i(TAG, "start retry to play live video");

        if (++mRetryCounter < MAX_RETRY) {

            if (!isRetryTimerBusy) {
                isRetryTimerBusy = true;
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // The flag is cleared before startVideo so an immediate new error can
                        // schedule the next retry. The player is used on the UI thread only,
                        // where its callbacks and cleanUp run, and not after destroy.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isRetryTimerBusy = false;
                                if (!isDestroyed()) {
                                    startVideo();
                                }
                            }
                        });
                    }
                };
                mRetryTimer.schedule(task, RETRY_DELAY);
            }

        } else {
            ToastUtil.showToast(getString(R.string.play_live_video_error), 1);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without a surface, a later download result no longer starts playback; the next
        // surfaceCreated does.
        isSurfaceViewCreated = false;
    }

    /**
     * A successful prepare starts playback, hides the spinner and clears the retry count, so later
     * errors get the full set of retries.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        EasLogger.i(TAG, "MediaPlayer onPrepared");
        //get ready to start video
        mMediaPlayer.start();
        mSpinnerView.show(false);

        mRetryCounter = 0; //reset retry counter
    }

    private boolean isAddressAvailable() {
        return !TextUtils.isEmpty(mVideoAddress);
    }

    /**
     * A downward fling of more than 120 pixels, with vertical speed above 200 pixels per second in
     * either direction, closes the activity. onDown returns true so the detector keeps receiving
     * the rest of the gesture; otherwise no fling would be seen.
     */
    private void initGestureDetector(View rootView) {
        final GestureDetector gesture = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (e2.getY() - e1.getY() > 120
                                && Math.abs(velocityY) > 200) {
                            finish();
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }
                });

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });
    }

    /**
     * Creates the manager on first use. stopSensor checks for null, so it works before the first
     * start.
     */
    private void startSensor() {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    private void stopSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    /**
     * Hide status bar and navigation bar
     */
    private void enableFullScreen() {
        View decor = getWindow().getDecorView();
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly, after which they hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decor.setSystemUiVisibility(uiOptions);
    }

    /**
     * Both converters serve log messages only, and unknown values print as "other".
     */
    private String displayToString(int display) {
        if (display == Configuration.ORIENTATION_PORTRAIT) {
            return "portrait";
        } else if (display == Configuration.ORIENTATION_LANDSCAPE) {
            return "landscape";
        }
        return "other";
    }

    private String orientationToString(int orientation) {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            return "sensor";
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return "landscape";
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return "portrait";
        }
        return "other";
    }
}
