/*
 * Shows one controllable device as a bar: setData binds a ControlDeviceSpec to the child views,
 * status text, dimmer slider, countdown and icon. A touch listener tells a tap from a held press.
 * A tap flips the on/off state at once, shows a spinner and sends a switch command through
 * PanelCommandManager. A held press opens EditDeviceActivity over a blurred screenshot. Command
 * results come back through commandFinished, which keeps or reverts the flipped state, and
 * allCommandFinished, which hides the spinner. Momentary devices share countdown state through
 * EasCfg keys "SWITCH_DEVICE_<id>", and setData must run before any tap because child views are
 * looked up there.
 */
package com.veltemex.eas.android.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.renderscript.RenderScript;

import com.bumptech.glide.Glide;
import com.veltemex.eas.android.AvatarDownloadManager;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.EditDeviceActivity;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.panel.PanelCommand;
import com.veltemex.eas.android.panel.PanelCommandManager;
import com.veltemex.eas.android.panel.PanelCommandResultListener;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.ControlDeviceSpec;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.RSBlurProcessor;
import com.veltemex.eas.android.util.Util;

/**
 * The view for the device bar. The device bars may display the information about a device or
 * a sensor.
 */
public class DeviceBarView extends ConstraintLayout implements PanelCommandResultListener {

    private static final String TAG = "DeviceBarView";
    /**
     * Compared against spec.getStatus(); only STATUS_ON sets mStatus, while only STATUS_OFF
     * selects the grey background.
     */
    public static final int STATUS_OFF = 0;
    public static final int STATUS_ON = 1;
    private static final int STATUS_TOGGLE = 2;

    /**
     * Displayed as a normal device, with a switcher to turn it on or off.
     */
    private static final int TYPE_NORMAL = 1;
    /**
     * Displayed as a normal device, with a slider on the background showing the dim level.
     */
    private static final int TYPE_DIMMER = 2;

    private TextView mViewStatus;

    /**
     * True from a tap until allCommandFinished arrives for this device; while set, further taps
     * are ignored.
     */
    private boolean mStatusChanging;
    /**
     * Local on/off state, flipped before the panel answers and flipped back if the command fails.
     */
    private boolean mStatus;

    private Drawable mDrawableOn;
    private Drawable mDrawableOff;

    private ControlDeviceSpec mSpec;

    private ImageView mSpinnerView;
    private TextView mViewName;

    private ImageView mCountDownIcon;
    private CountDownTimer mCountDownTimer;

    /**
     * Milliseconds a finger must stay down before the long press fires; mPressed is shared between
     * the touch events and the delayed runnable that checks it.
     */
    private static final int LONG_PRESS_DURATION = 1000;
    private boolean mPressed = false;

    public DeviceBarView(Context context) {
        super(context);
        initClickListener();
        initData();
    }

    public DeviceBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
        initData();
    }

    public DeviceBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener();
        initData();
    }

    private void initData() {
        mDrawableOn = getResources().getDrawable(R.drawable.sensor_blue);
        mDrawableOff = getResources().getDrawable(R.drawable.device_grey);
    }

    /**
     * Look up the child views.
     */
    private void findViews() {
        // Views are cached on first call, which happens in setData; until then the fields used by
        // taps, spinner and countdown are null.
        if (mViewStatus == null) {
            mViewStatus = (TextView) findViewById(R.id.textView_status);
        }
        if (mSpinnerView == null) {
            mSpinnerView = (ImageView) findViewById(R.id.spinner_view);
        }
        if (mViewName == null) {
            mViewName = (TextView) findViewById(R.id.textView_name);
        }
        if (mCountDownIcon == null) {
            mCountDownIcon = (ImageView) findViewById(R.id.count_down_icon);
        }
    }

    private void initClickListener() {
        // Detect the long pressed action manually by using Handler,
        // so the action fires before the finger is up.
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    // Each press posts its own delayed runnable, which acts only if mPressed is
                    // still true when it runs; clearing mPressed after the long press stops the
                    // later ACTION_UP from also firing a click.
                    case MotionEvent.ACTION_DOWN:
                        mPressed = true;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (mPressed) {
                                    onLongClick();
                                    mPressed = false;
                                }
                            }
                        }, LONG_PRESS_DURATION);
                        break;

                    // An up within LONG_PRESS_DURATION counts as a tap; after a long press
                    // mPressed is already false.
                    case MotionEvent.ACTION_UP:
                        if (mPressed)
                        {
                            onClick();
                        }
                        mPressed = false;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        mPressed = false;
                        break;

                    default:
                        break;
                }

                // Consuming every event keeps the rest of the gesture arriving at this listener.
                return true;
            }
        });
    }

    /**
     * When clicked on the normal device bar, it needs to be toggled, so it turns off or on.
     * Setting the status here requires sending a switch command to the panel.
     */
    private void onClick() {
        // Blocks a second command for the same bar while one is still in flight.
        if (isStatusChanging()) {
            return;
        }

        setStatusChanging(true);

        // A non-empty string means a momentary countdown is active; tapping drops its stored start
        // time and cancels the timer.
        String txt_value = getCountDownString(mSpec);
        EasCfg.getEasCfg().remove("SWITCH_DEVICE_TEST_TR");
        if (!txt_value.equals("")) {
            EasCfg.getEasCfg()
                    .remove("SWITCH_DEVICE_" + mSpec.getDeviceId());

            // hide the countdown icon, then stop the countdown timer
            mCountDownIcon.setVisibility(View.GONE);
            stopCountDownTimer();
        }

        // The new state is shown optimistically; commandFinished reverts it if the panel reports
        // failure.
        mStatus = !mStatus;
        invertBarStatus();

        // The command carries the device id so commandFinished and allCommandFinished can match
        // results to this bar; "switch" is "1" for on and "0" for off.
        PanelCommand cmd = new PanelCommand("v2/switchDevicePSS", mSpec.getDeviceId(),
                CommonResponse.class);
        cmd.addParam("switch", mStatus ? "1" : "0");
        cmd.addParam("deviceId", String.valueOf(mSpec.getDeviceId()));
        PanelCommandManager.getInstance().sendCommand(cmd);

    }

    /**
     * Also drives the spinner, so mSpinnerView must already be found by setData.
     */
    public void setStatusChanging(boolean status) {
        mStatusChanging = status;

        showSpinner(status);
    }

    public boolean isStatusChanging() {
        return mStatusChanging;
    }


    private void onLongClick() {
        // capture and blur the background image
        View v = getRootView();
        Bitmap bgImage = Util.getBitmapFromView(v);
        // The root view's screenshot is blurred and handed to EditDeviceActivity through a static
        // field rather than the intent.
        Bitmap blurredImage = new RSBlurProcessor(RenderScript.create(getContext())).blur(bgImage, 25, 1);

        EditDeviceActivity.sBackgroundBitmap = blurredImage;

        // The context must be a MainActivity, which is needed for overridePendingTransition below.
        MainActivity activity = (MainActivity) getContext();
        Intent intent = new Intent(getContext(), EditDeviceActivity.class);
        intent.putExtra("edit.device.device_name", mSpec.getName());
        intent.putExtra("edit.device.device_id_number", mSpec.getDeviceId());
        intent.putExtra("edit.device.device_id_string", mSpec.getDeviceId1());
        intent.putExtra("edit.device.icon", mSpec.getIcon());
        intent.putExtra("edit.device.bypass_value", mSpec.getBypass());
        intent.putExtra("KEY_SIGNAL_STATUS", mSpec.getSignal());
        intent.putExtra("KEY_BATTERY_STATUS", mSpec.getBattery());


        this.getContext().startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change_y);
    }

    public ControlDeviceSpec getData() {
        return mSpec;
    }
    /**
     * Set data for this device bar.
     */
    public void setData(ControlDeviceSpec spec) {
        // A null spec leaves the previous binding untouched.
        if (spec == null) {
            return;
        }
        findViews();
        mSpec = spec;

        // get the status, "ON" or "OFF"
        mStatus = mSpec.getStatus() == STATUS_ON;

        mViewName.setText(spec.getName());
        // setup the background image
        setBackground(spec.getStatus() == STATUS_OFF ? mDrawableOff : mDrawableOn);

        // set the status display
        String status_text = getStatusString(mSpec);
        // Besides returning the text, this may start the countdown timer when a momentary
        // countdown is still running.
        String currentLeftTime = getCountDownString(mSpec);
        if (currentLeftTime.equals("")) {
            mViewStatus.setText(status_text);
            mCountDownIcon.setVisibility(View.GONE);
        } else {
            mViewStatus.setText(currentLeftTime);
            mCountDownIcon.setVisibility(View.VISIBLE);
        }

        // set the metering display
        String metre = spec.getMetre();
        // The metre view is made visible only when there is a reading.
        if (!TextUtils.isEmpty(metre)) {
            TextView metreTxtview = findViewById(R.id.textView_metre);
            metreTxtview.setVisibility(VISIBLE);
            metreTxtview.setText(metre);
        }

        String icon = spec.getIcon();
        if (!TextUtils.isEmpty(icon)) {
            // Remote icons are shown at once through Glide and also downloaded; on success the
            // spec's icon becomes the local path, so a later setData takes the local-URI branch.
            if (icon.startsWith("http")) {
                Glide.with(getContext()).load(icon)
                        .into((ImageView) findViewById(R.id.imageView_icon));

                DeviceManager.getInstance().getIconDownloadManager()
                        .downloadAvatar(icon, new AvatarDownloadManager.DownloadCallback() {
                            @Override
                            public void downloadFinish(boolean success, String uri, String localPath) {
                                if(success) {
                                    mSpec.setIcon(localPath);
                                    ((ImageView) findViewById(R.id.imageView_icon))
                                            .setImageURI(Uri.parse(localPath));
                                }
                            }
                        });
            } else {
                ((ImageView) findViewById(R.id.imageView_icon)).setImageURI(Uri.parse(icon));
            }
        }
    }
    /**
     * Get the status display string
     * @param spec the deviceBar spec
     * @return the status display string
     */
    private String getStatusString(ControlDeviceSpec spec) {
        String status_text;
        // For dimmers: level 0 or below shows off, an on bar shows the level, and an off bar with
        // a level shows the localized status name. A nonzero bypass prefixes "Disabled | ".
        // Example: level 40, on, bypass 0 gives "40%"; bypass 1 gives "Disabled | 40%".
        if(spec.getControlType() == TYPE_DIMMER){
            // set the dimmer slider position
            setSliderPosition(spec.getDimLevel());

            if(spec.getDimLevel() <= 0){
                status_text = spec.getBypass() == 0?
                        getContext().getString(R.string.status_off):
                        "Disabled | " + getContext().getString(R.string.status_off);
            } else if(mStatus) {
                status_text = spec.getBypass() == 0?
                        spec.getDimLevel() + "%":
                        "Disabled | " + spec.getDimLevel() + "%";
            }else {
                status_text = spec.getBypass() == 0?
                        getLocalizedStatusName(spec.getStatusName()):
                        "Disabled | " + getLocalizedStatusName(spec.getStatusName());
            }
        } else {
            status_text = spec.getBypass() == 0?
                    getLocalizedStatusName(mSpec.getStatusName()):
                    "Disabled | " + getLocalizedStatusName(mSpec.getStatusName());
        }

        return status_text;
    }
    /**
     * Get the count down display string
     * @param spec the deviceBar spec
     * @return the count down display string
     */
    private String getCountDownString(ControlDeviceSpec spec) {
        String left_txt = "";
        // A countdown is shown only when the status is 1 and the output state is -1, 0 or 1.
        if ((spec.getOutputState() == -1 || spec.getOutputState() == 1 || spec.getOutputState() == 0)
                && spec.getStatus() == 1) {
            // The stored value is "startMillis-durationSeconds", written by commandFinished.
            // Example: "1000000-30" read at 1012500 gives 12 s passed and "18 sec" left.
            String time_and_duration = EasCfg.getEasCfg()
                    .readString("SWITCH_DEVICE_" + mSpec.getDeviceId(), null);
            if (time_and_duration != null) {
                String[] time_duration_list = time_and_duration.split("-");
                // Values without exactly two parts are ignored; non-numeric parts make parseLong
                // throw NumberFormatException, which is not caught here.
                if (time_duration_list.length == 2) {
                    long start_time = Long.parseLong(time_duration_list[0]);
                    long duration = Long.parseLong(time_duration_list[1]);
                    long current_time = System.currentTimeMillis();
                    long time_passed = (current_time - start_time) / 1000;
                    int time_left = (int) Math.ceil(duration - time_passed);

                    // Zero still shows "0 sec"; a negative value cancels the timer and returns
                    // empty so the normal status text is used.
                    if (time_left >= 0) {
                        // show the count down timer and start the countdown
                        left_txt = time_left + " sec";
                        // Duration is converted from seconds to milliseconds; startCountDown does
                        // nothing while a timer exists, so repeated calls from onTick do not
                        // restart it.
                        startCountDown((int)(duration * 1000));
                    } else {
                        stopCountDownTimer();
                    }
                }
            }
        }
        return left_txt;
    }

    /**
     * Start the countdown timer.
     * @param time The time in milliseconds.
     */
    private void startCountDown(int time) {
        if (mCountDownTimer != null) {
            return;
        }

        // Ticks every 100 ms; each tick recomputes the remaining time from the stored start time,
        // and millisUntilFinished is only logged.
        mCountDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {
                long current_time = millisUntilFinished / 1000;
                EasLogger.i(TAG, "TN_countdown: " + current_time);

                String txt = getCountDownString(mSpec);

                // When the text is empty, the countdown is over and the status text is shown again.
                if (!txt.equals("")) {
                    mViewStatus.setText(txt);
                    mCountDownIcon.setVisibility(View.VISIBLE);
                } else {
                    mViewStatus.setText(getStatusString(mSpec));
                    mCountDownIcon.setVisibility(View.GONE);
                }
            }

            // Clearing the timer field lets a later countdown start; the status text is not
            // refreshed here.
            public void onFinish() {
                mCountDownIcon.setVisibility(View.GONE);

                stopCountDownTimer();
            }
        }.start();
    }

    /**
     * Nulling the field is what lets startCountDown create a new timer.
     */
    private void stopCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Get the localized status name.
     * @param originName The status name received from the device.
     * @return the localized status name
     */
    private String getLocalizedStatusName(String originName) {
        // Unknown names keep resourceId at 0 and the spec's raw status name is returned; a null
        // name makes the string switch throw NullPointerException.
        int resourceId = 0;
        switch (originName) {
            case "ON":
                resourceId = R.string.status_on;
                break;
            case "OFF":
                resourceId = R.string.status_off;
                break;
            case "OPEN":
                resourceId = R.string.status_open;
                break;
            case "CLOSED":
                resourceId = R.string.status_closed;
                break;
            case "LOCKED":
                resourceId = R.string.status_locked;
                break;
            case "UNLOCKED":
                resourceId = R.string.status_unlocked;
                break;
        }

        if (resourceId != 0) {
            return getContext().getString(resourceId);
        }

        return mSpec.getStatusName();
    }

    private void showSpinner(boolean showSpinner) {
        // Shows the green spinner with a rotation while a command is pending, otherwise stops the
        // animation and shows the white circle.
        if (showSpinner) {
            mSpinnerView.setImageResource(R.drawable.spinner_green);
            Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_spinner);
            mSpinnerView.startAnimation(rotation);
        } else {
            mSpinnerView.clearAnimation();
            mSpinnerView.setImageResource(R.drawable.icon_circle_white);
        }
    }
    /**
     * Set the position of the slider.
     * @param value the dim level in percent
     */
    public void setSliderPosition(int value) {
        // The margin is (screen width − 16dp − handle width) × value/100 and is not clamped.
        // Example: 1080 px wide, 16dp = 48 px, handle 60 px gives end 1032 and margin 486 for
        // value 50.
        ImageView sliderView = findViewById(R.id.imageView_dim_slider);

        sliderView.setVisibility(View.VISIBLE);

        LayoutParams layoutParam = (LayoutParams)sliderView.getLayoutParams();

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);

        Drawable img = getResources().getDrawable(R.drawable.dim_handle_dumb);
        int sliderWidth = img.getIntrinsicWidth();

        int end = dm.widthPixels - Util.dip2px(getContext(), 16);

        layoutParam.setMarginStart((int)((end - sliderWidth) * ((float)value/100)));

        sliderView.setLayoutParams(layoutParam);
    }

    public boolean isDimmer() {
        return mSpec != null && mSpec.getControlType() == TYPE_DIMMER;
    }

    /**
     * Invert the status on the bar, e.g. turn an "open" bar into a "close" bar.
     */
    private void invertBarStatus() {
        // Called after mStatus is flipped and shows the expected text before the panel answers. A
        // dimmer turning on from OFF shows its level, or moves the slider to 50 and shows "50%"
        // when the level is 0; unknown names show off for a dimmer now off and otherwise clear the
        // text.
        int resourceId = 0;
        String status = mSpec.getStatusName();
        Context context = getContext();

        switch (status) {
            case "OPEN":
                resourceId = R.string.status_closed;
                break;
            case "CLOSED":
                resourceId = R.string.status_open;
                break;
            case "ON":
                resourceId = R.string.status_off;
                break;
            case "OFF":
                if(isDimmer()){
                    if(mSpec.getDimLevel() > 0){
                        status = mSpec.getDimLevel() + "%";
                    } else {
                        setSliderPosition(50);
                        status = "50%";
                    }
                }else{
                    resourceId = R.string.status_on;
                }
                break;
            case "LOCKED":
                resourceId = R.string.status_unlocked;
                break;
            case "UNLOCKED":
                resourceId = R.string.status_locked;
                break;
            default:
                if(isDimmer() && !mStatus){
                    resourceId = R.string.status_off;
                } else {
                    status = null;
                }
                break;
        }

        if (resourceId != 0) {
            status = context.getString(resourceId);
        }

        mViewStatus.setText(status);

        setBackground(mStatus ? mDrawableOn : mDrawableOff);
    }

    /**
     * Used after a failed command: mStatus is already flipped back, and the spec's status name is
     * unchanged because setStatus runs only on success.
     */
    private void restoreBarStatus() {
        mViewStatus.setText(getLocalizedStatusName(mSpec.getStatusName()));
        setBackground(mStatus ? mDrawableOn : mDrawableOff);
    }

    public int getDeviceClass() {
        return mSpec.getDeviceClass();
    }

    @Override
    public void commandStarted(PanelCommand cmd) {

    }

    @Override
    public void commandFinished(PanelCommand cmd, Object netObject, Throwable e) {
        // Results for other commands or devices are ignored.
        if (cmd.getName().equals("v2/switchDevicePSS")
                && cmd.getDeviceId() == mSpec.getDeviceId()) {
            CommonResponse res = (CommonResponse) netObject;

            if (res != null) {
                if (res.isSuccess()) {
                    // For momentary devices the start time and duration in seconds are stored, so
                    // getCountDownString can show the remaining time.
                    if (mSpec.getMomentary() > 0) {
                        String key_switch_value =
                                "SWITCH_DEVICE_" + mSpec.getDeviceId();

                        long current_time = System.currentTimeMillis();

                        String time_and_duration = current_time + "-" + mSpec.getMomentary();
                        EasCfg.getEasCfg().writeString(key_switch_value, time_and_duration).apply();
                    }

                    // save the new status
                    mSpec.setStatus(mStatus ? 1 : 0);

                } else {
                    EasLogger.e(TAG,"getDevices for sensor failure. " + res.toString());
                    // failed to turn it on or off, restore the bar status
                    mStatus = !mStatus;
                    restoreBarStatus();
                }
            } else {
                Util.logException(TAG,e, "getDevices sensor failed");
                // failed to turn it on or off, restore the bar status
                mStatus = !mStatus;
                restoreBarStatus();
            }
        }
    }

    @Override
    public void allCommandFinished(int deviceId) {
        // Taps stay blocked until this arrives for the bar's device id, since commandFinished does
        // not clear the flag.
        if (deviceId == mSpec.getDeviceId()) {

            setStatusChanging(false);
        }
    }
}
