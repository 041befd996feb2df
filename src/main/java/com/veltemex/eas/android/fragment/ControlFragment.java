/*
 * Builds the controls screen: a list of device bars and an optional horizontal row of scene cards.
 * Both are rebuilt from lists that DeviceManager delivers through the refresh callbacks this
 * fragment registers. Filter buttons toggle device classes in a set, and filterDevices hides bars
 * whose class is not selected. Touching a dimmer's slider opens an overlay seek bar on the root
 * CoverView. Each progress change sends a switchDimmer PanelCommand and marks the bar busy until
 * PanelCommandManager reports that the device's commands have finished. Listeners are added to
 * EventBus and PanelCommandManager in onStart and removed in onStop, so the device bars built in
 * between must be added and removed in step.
 */
package com.veltemex.eas.android.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.device.DeviceBarView;
import com.veltemex.eas.android.device.DeviceManager;
import com.veltemex.eas.android.device.SceneCardView;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.panel.PanelCommand;
import com.veltemex.eas.android.panel.PanelCommandManager;
import com.veltemex.eas.android.panel.PanelCommandResultListener;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.ControlDeviceSpec;
import com.veltemex.eas.android.ui.CoverView;
import com.veltemex.eas.android.ui.CustomHorizontalScrollView;
import com.veltemex.eas.android.ui.FragmentLifecycle;
import com.veltemex.eas.android.ui.HelpWebView;
import com.veltemex.eas.android.util.Network;
import com.veltemex.eas.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlFragment extends Fragment
        implements FragmentLifecycle, View.OnClickListener, DeviceManager.ControlDeviceRefreshCallback, DeviceManager.ControlSceneRefreshCallback, PanelCommandResultListener {

    /**
     * Scales the seek bar's thumb offset, once when the overlay opens and again when the widening
     * animation ends, so the offset shrinks twice: an offset of 20 becomes 16, then 12 after int
     * truncation of 12.8.
     */
    private static final float SEEKBAR_THUMB_CALIBRATION = 0.8f;
    private View mRootView;

    private LayoutInflater mLayoutInflater;
    /**
     * One params instance shared by every device bar, with 8dp margins on all sides.
     */
    private LinearLayout.LayoutParams mLinearLayoutParams;
    /**
     * Shared by every scene card: a fixed 112x132dp size with the same 8dp margins.
     */
    private LinearLayout.LayoutParams mSceneLinearLayoutParams;
    private DeviceManager mDeviceManager;
    /**
     * Overlay background when the dimmer is on (status non-zero or progress above 0); mDrawableOff
     * is used for status 0 or progress 0.
     */
    private Drawable mDrawableOn;
    private Drawable mDrawableOff;

    @BindView(R.id.scene_horizontal_scrollview)
    CustomHorizontalScrollView mSceneHorizontalScrollView;

    @BindView(R.id.scene_container)
    RelativeLayout mSceneContainer;

    @BindView(R.id.device_list)
    LinearLayout mDeviceList;

    @BindView(R.id.scene_list)
    LinearLayout mSceneList;

    @BindView(R.id.scene_tooltip)
    LinearLayout mSceneTooltip;

    /**
     * Keeps the scene tooltip visible for two seconds after the latest scroll; it is replaced on
     * every scroll change and set to null when it finishes.
     */
    private CountDownTimer mTimer;

    private MainActivity mMainActivity;

    @BindView(R.id.view_cover)
    View mCoverView;

    /**
     * Class codes compared with DeviceBarView.getDeviceClass() in filterDevices.
     */
    private static final int CLASS_LIGHTS = 1;
    private static final int CLASS_PLUGS = 2;
    private static final int CLASS_CLIMATE = 3;
    private static final int CLASS_LOCKS = 4;

    /**
     * Currently selected device classes; an empty set means no filter, so every bar is shown.
     */
    private Set<Integer> mFilterSet = new HashSet<>();
    /**
     * Maps each filter button's view id to its class code, for onButtonClick.
     */
    private Map<Integer, Integer> mFilterMap = new HashMap<>();

    /**
     * Created lazily in showHelp, and set back to null when another blur dialog is already
     * showing.
     */
    private HelpFragment mHelpDialog;
    private HelpWebView mHelpWebView;
    private static final String TAG = "ControlFragment";
    /**
     * While false, the scene container is GONE and onSceneRefreshDone returns before building any
     * cards.
     */
    private Boolean isShowScene=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_control, container, false);
        // Binding must follow inflation so the @BindView fields resolve against mRootView before
        // they are used below.
        ButterKnife.bind(this, mRootView);
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Linear Layout for the device list.
        mLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converted from dp to pixels once and reused for device bar and scene card margins.
        int margins = Util.dip2px(getActivity(), 8);
        mLinearLayoutParams.setMargins(margins, margins, margins, margins);

        // Linear layout for the scenes.
        int width = Util.dip2px(getActivity(), 112);
        int height = Util.dip2px(getActivity(), 132);
        mSceneLinearLayoutParams = new LinearLayout.LayoutParams(width, height);
        mSceneLinearLayoutParams.setMargins(margins, margins, margins, margins);

        mFilterMap.put(R.id.btn_lights, CLASS_LIGHTS);
        mFilterMap.put(R.id.btn_plugs, CLASS_PLUGS);
        mFilterMap.put(R.id.btn_climate, CLASS_CLIMATE);
        mFilterMap.put(R.id.btn_locks, CLASS_LOCKS);

        mDeviceManager = DeviceManager.getInstance();
        // Results of the refresh calls made in onStart and onResume arrive through these two
        // callbacks.
        mDeviceManager.setControlDeviceCallback(this);
        mDeviceManager.setControlSceneCallback(this);
        mDrawableOn = ResourcesCompat.getDrawable(getResources(), R.drawable.sensor_blue, null);
        mDrawableOff = ResourcesCompat.getDrawable(getResources(), R.drawable.device_grey, null);

        // We don't need to show the back icon.
        View backContainer = mRootView.findViewById(R.id.backContainer);
        backContainer.setVisibility(View.INVISIBLE);
        TextView tvTitle = mRootView.findViewById(R.id.toolbar_title);
        tvTitle.setText(getString(R.string.controls));

        // The tooltip starts hidden and is shown only while a scroll countdown runs.
        mSceneTooltip.setVisibility(View.INVISIBLE);

        mSceneHorizontalScrollView.setOnScrollChangedListener(new CustomHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Cancelling the previous countdown keeps only one running, so continuous
                // scrolling keeps restarting the two-second window instead of letting an older
                // timer hide the tooltip early.
                if(mTimer != null){
                    mTimer.cancel();
                    mTimer = null;
                }


                // Runs for 2000 ms with 100 ms ticks; each tick re-asserts visibility, and
                // onFinish hides the tooltip and clears the reference so the next scroll starts
                // fresh.
                mTimer = new CountDownTimer(2000, 100) {
                    @Override
                    public void onTick(long l) {
                        mSceneTooltip.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        mSceneTooltip.setVisibility(View.INVISIBLE);
                        mTimer = null;
                    }
                };
                mTimer.start();

            }
        });

        //Initialize the web view early
        getHelpWebView();

        // Because isShowScene is false, the whole scene row is removed from layout.
        mSceneContainer.setVisibility(isShowScene ? View.VISIBLE:View.GONE);

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lets onNetworkConnectedResponse receive events while the fragment is
        // started; it is paired with the unregister in onStop.
        EventBus.getDefault().register(this);
        mDeviceManager.refreshControlDeviceList(getContext());
        mDeviceManager.refreshControlSceneList(getContext());
        PanelCommandManager.getInstance().addCommandResultListener(this);
        // onStop removed the result listeners of the bars that still exist, so they are added back
        // here; bars built later by onRefreshDone add their own.
        for (DeviceBarView deviceBarView : mDeviceBarViewArray) {
            PanelCommandManager.getInstance().addCommandResultListener(deviceBarView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Everything added in onStart is removed here, and pending commands are cancelled, so no
        // result reaches views of a stopped fragment.
        EventBus.getDefault().unregister(this);
        PanelCommandManager.getInstance().removeCommandResultListener(this);
        for (DeviceBarView deviceBarView : mDeviceBarViewArray) {
            PanelCommandManager.getInstance().removeCommandResultListener(deviceBarView);
        }
        // Commands still pending are cancelled when the fragment stops, along with removing its
        // result listeners.
        PanelCommandManager.getInstance().cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callbacks are re-set before refreshing so the results of these requests are
        // delivered here; since onStart also refreshes, a start followed by a resume requests both
        // lists twice.
        mDeviceManager.setControlDeviceCallback(this);
        mDeviceManager.setControlSceneCallback(this);
        mDeviceManager.refreshControlDeviceList(getContext());
        mDeviceManager.refreshControlSceneList(getContext());
        // mMainActivity is assigned in onActivityCreated, which runs before onResume.
        mMainActivity.updateTitleBar(mRootView.findViewById(R.id.toolbar));
    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {
        // Unlike onResume, this hook refreshes without re-setting DeviceManager's callbacks.
        mDeviceManager.refreshControlDeviceList(getContext());
        mDeviceManager.refreshControlSceneList(getContext());
        mMainActivity.updateTitleBar(mRootView.findViewById(R.id.toolbar));
    }

    @OnClick(R.id.tv_title)
    public void onTitleTextClicked() {
        mMainActivity.showPanelList(mRootView);
    }

    @OnClick({R.id.btn_lights, R.id.btn_plugs, R.id.btn_climate, R.id.btn_locks})
    void onButtonClick(View v) {
        // The annotation binds only the four ids put into mFilterMap, so the lookup finds a class
        // for each of them. Tapping Lights with an empty set adds 1, marks the button selected and
        // hides bars of other classes; tapping it again empties the set and shows every bar.
        int filterClass = mFilterMap.get(v.getId());
        Button button = (Button) v;
        if(mFilterSet.contains(filterClass)) {
            mFilterSet.remove(filterClass);
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mini_button_background_blue, null));
            if(button != null) {
                button.setTextColor(getResources().getColor(R.color.textColorDeviceFilter));
            }
        } else {
            mFilterSet.add(filterClass);
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.event_history_button_selected, null));
            if(button != null) {
                button.setTextColor(getResources().getColor(R.color.controlDeviceCover));
            }
        }

        filterDevices();
    }

    /**
     * Bars currently in mDeviceList, kept so their command result listeners can be removed on
     * refresh and stop and re-added on start.
     */
    private ArrayList<DeviceBarView> mDeviceBarViewArray = new ArrayList<>();

    public void reloadControlDevice() {
        mDeviceManager.refreshControlDeviceList(getContext());
    }

    private void filterDevices() {
        // Every child is cast to DeviceBarView, which holds because onRefreshDone adds nothing
        // else to mDeviceList.
        int count = mDeviceList.getChildCount();
        for(int i = 0; i < count; ++i) {
            DeviceBarView deviceBarView = (DeviceBarView) mDeviceList.getChildAt(i);
            if(mFilterSet.isEmpty() || mFilterSet.contains(deviceBarView.getDeviceClass())) {
                deviceBarView.setVisibility(View.VISIBLE);
            } else {
                deviceBarView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks the view tree depth first with an explicit stack. ViewGroups are descended into and
     * only leaf views get alpha 0.3, so dimming never compounds through nested groups. A view
     * whose id equals sparedViewId is neither dimmed nor descended into, so it and all its
     * children stay at full alpha.
     */
    private void blurChildViews(int sparedViewId) {
        Stack<View> blurstack = new Stack<>();
        blurstack.push((ViewGroup) getView());
        while (!blurstack.empty()) {
            View v = blurstack.pop();
            if (v instanceof ViewGroup && sparedViewId != v.getId()) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); ++i) {
                    blurstack.push(vg.getChildAt(i));
                }
            } else {
                if (sparedViewId != v.getId()) {
                    v.setAlpha(0.3f);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be hosted by MainActivity; the title bar, panel list, paging and help
        // calls all go through this reference.
        mMainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onRefreshDone(List<ControlDeviceSpec> deviceList) {

        // Old bars stop listening before they are discarded, so PanelCommandManager does not keep
        // delivering results to detached views.
        for (DeviceBarView deviceBarView : mDeviceBarViewArray) {
            PanelCommandManager.getInstance().removeCommandResultListener(deviceBarView);
        }

        mDeviceBarViewArray.clear();
        // Clearing happens before the null check, so a null list leaves an empty device list
        // rather than stale bars.
        mDeviceList.removeAllViews();

        if(deviceList == null) {
            return;
        }
        for(ControlDeviceSpec deviceSpec: deviceList) {
            // Bars are inflated with no parent, so their layout params are set explicitly before
            // adding.
            final DeviceBarView deviceView = (DeviceBarView) mLayoutInflater.inflate(R.layout.view_device_bar, null);
            deviceView.setData(deviceSpec);
            deviceView.setLayoutParams(mLinearLayoutParams);
            mDeviceList.addView(deviceView);
            mDeviceBarViewArray.add(deviceView);
            // Only dimmer bars get a touch listener on their slider, and it opens the overlay seek
            // bar.
            if (deviceView.isDimmer()) {
                deviceView.findViewById(R.id.imageView_dim_slider).setOnTouchListener(new View.OnTouchListener() {

                    // Undoes everything ACTION_DOWN set up: it removes the overlay, hides the
                    // cover, stops interception, clears both cover callbacks and turns activity
                    // paging back on. Both the action-up callback and onStopTrackingTouch call it.
                    private void dismissSeekBar(View view) {
                        CoverView coverView = (CoverView) getView();
                        coverView.removeView(view);
                        mCoverView.setVisibility(View.GONE);
                        coverView.setInterception(false);
                        coverView.setOnTouchListener(null);
                        coverView.setActionUpCb(null);
                        mMainActivity.setPaging(true);
                    }


                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_DOWN builds the overlay, but every action is consumed by
                        // returning true.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            final CoverView coverView = (CoverView) getView();
                            // With interception on and the cover's touch listener below forwarding
                            // every event to the seek bar, the same gesture that pressed the
                            // slider goes on to drive the overlay.
                            coverView.setInterception(true);
                            mCoverView.setVisibility(View.VISIBLE);
                            // Paging stays off while the overlay is open and is restored in
                            // dismissSeekBar.
                            mMainActivity.setPaging(false);

                            int[] sliderLocation = new int[2];
                            // Screen positions of slider and cover give the slider's offset inside
                            // the cover, which is used for the bottom margin below.
                            v.getLocationOnScreen(sliderLocation);
                            int[] coverViewLocation = new int[2];
                            coverView.getLocationOnScreen(coverViewLocation);
                            final int sliderViewHeight = v.getHeight();

                            ConstraintLayout constraintLayout = (ConstraintLayout) mLayoutInflater.inflate(R.layout.view_device_seekbar, null);
                            final View seekBarBackgroundView = constraintLayout.findViewById(R.id.background_view);
                            final ControlDeviceSpec data = deviceView.getData();
                            // The background shows the state at open time: status 0 uses the off
                            // drawable.
                            seekBarBackgroundView.setBackground(data.getStatus() == 0 ? mDrawableOff:mDrawableOn);
                            ((TextView) constraintLayout.findViewById(R.id.textView_name)).setText(deviceView.getData().getName());

                            if(!TextUtils.isEmpty(data.getIcon())) {
                                ((ImageView) constraintLayout.findViewById(R.id.imageView_icon)).setImageURI(Uri.parse(data.getIcon()));
                            }

                            final SeekBar seekBar = constraintLayout.findViewById(R.id.seekBar);
                            seekBar.setProgress(data.getDimLevel());
                            coverView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    seekBar.dispatchTouchEvent(event);
                                    return true;
                                }
                            });

                            final ViewGroup seekBarView = constraintLayout;
                            // Lifting the finger anywhere on the cover closes the overlay.
                            coverView.setActionUpCb(new CoverView.ActionUpCallback() {
                                @Override
                                public void onUp() {
                                    dismissSeekBar(seekBarView);
                                }
                            });

                            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, pinned to
                            // the cover's bottom.
                            RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
                            linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            int seekBarMargin = Util.dip2px(getActivity(), 8);
                            // Distance from the slider's bottom edge to the cover's bottom, so the
                            // overlay's bottom lines up with the slider. Example: cover at y 100
                            // with height 1600 and a slider at y 700 with height 60 give 1600 -
                            // (600 + 60) = 940.
                            int seekBarBottomMargin = coverView.getHeight() - ((sliderLocation[1] - coverViewLocation[1]) + sliderViewHeight);
                            linearLayoutParams.setMargins(seekBarMargin, 0, seekBarMargin, seekBarBottomMargin);
                            seekBarView.setLayoutParams(linearLayoutParams);
                            coverView.addView(seekBarView);

                            final Drawable drawableSlider = ResourcesCompat.getDrawable(getResources(), R.drawable.dim_handle, null);
                            final Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dim_handle);
                            // The handle bitmap keeps the drawable's intrinsic width but is scaled
                            // to the slider's height, so the thumb first matches the bar it
                            // covers.
                            Bitmap newBitmap = Bitmap.createScaledBitmap(originalBitmap, drawableSlider.getIntrinsicWidth(), sliderViewHeight, false);
                            seekBar.setThumb(new BitmapDrawable(getResources(), newBitmap));

                            // The label is looked up through coverView, which works only because
                            // the overlay was added just above.
                            final TextView seekProgressValueTv = coverView.findViewById(R.id.progress_value);

                            seekBar.setThumbOffset((int)(seekBar.getThumbOffset() * SEEKBAR_THUMB_CALIBRATION));


                            final int progressViewMargin = Util.dip2px(getContext(), 4);
                            // The bounds of the thumb just set give the width used to centre the
                            // percentage label over it.
                            final Rect rect = seekBar.getThumb().getBounds();
                            final int thumbWidth = rect.right - rect.left;

                            final RelativeLayout.LayoutParams textViewParas = new RelativeLayout.LayoutParams(-2, -2);
                            textViewParas.addRule(RelativeLayout.ALIGN_TOP, seekBar.getId());

                            seekProgressValueTv.setVisibility(View.INVISIBLE);
                            seekProgressValueTv.setText(String.valueOf(data.getDimLevel()) + "%");

                            DisplayMetrics metrics = new DisplayMetrics();
                            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                            windowManager.getDefaultDisplay().getMetrics(metrics);
                            // The thumb's travel is screen width minus thumb width, and
                            // percentItem is pixels per percent. Example: 1080 - 60 = 1020 gives
                            // 10.2, so level 50 sits at 510 px.
                            final int diff = metrics.widthPixels - rect.width();
                            // How much the thumb grows over the animation, from slider height to
                            // the handle's intrinsic height.
                            final int diffHeight = drawableSlider.getIntrinsicHeight() - sliderViewHeight;
                            final float percentItem = diff / 100f;

                            // The animated value runs from 0 to the 8dp margin over 150 ms;
                            // subtracting it from the margin shrinks the side margins to 0, so the
                            // overlay widens to full width.
                            final ValueAnimator animator = ValueAnimator.ofInt(0, seekBarMargin);
                            animator.setDuration(150);
                            animator.start();

                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                private int mThumbLeft;

                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int value = (int) animation.getAnimatedValue();
                                    int newMargin = seekBarMargin - value;
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBarView.getLayoutParams();
                                    params.setMargins(newMargin, 0, newMargin, seekBarBottomMargin);
                                    // Thumb height follows the same fraction. Example: height 60,
                                    // diffHeight 40 and margin 24 at value 12 give 60 + 0.5 * 40 =
                                    // 80.
                                    int newHeight = (int)(sliderViewHeight + ((float) value / (float) seekBarMargin) * diffHeight);
                                    Bitmap newBitmap = Bitmap.createScaledBitmap(originalBitmap, drawableSlider.getIntrinsicWidth(), newHeight, false);
                                    Drawable thumb = new BitmapDrawable(getResources(), newBitmap);
                                    seekBar.setThumb(thumb);
                                    // Zero means not yet recorded, so the first frame's thumb left
                                    // bound is captured once.
                                    if(mThumbLeft == 0) {
                                        mThumbLeft = seekBar.getThumb().getBounds().left;
                                    }
                                    // Only the final frame, at zero margin, reveals the label,
                                    // places it at the current level and applies the offset
                                    // calibration a second time.
                                    if(newMargin == 0) {
                                        seekProgressValueTv.setVisibility(View.VISIBLE);
                                        seekBar.setThumbOffset((int)(seekBar.getThumbOffset() * SEEKBAR_THUMB_CALIBRATION));
                                        final int percent = deviceView.getData().getDimLevel();
                                        // The left margin is the level's pixel offset plus half of
                                        // (thumb width minus label width). Example: 50 * 10.2 +
                                        // (60 - 40) / 2 = 520.
                                        textViewParas.setMargins((int)(percent * percentItem) + ((thumbWidth - seekProgressValueTv.getWidth()) >> 1), progressViewMargin, 0, 0);
                                        seekProgressValueTv.setLayoutParams(textViewParas);
                                    }
                                }
                            });

                            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    seekProgressValueTv.setText(String.valueOf(progress) + "%");

                                    // The label is placed the same way as at the end of the
                                    // animation, so it tracks the thumb while dragging.
                                    final int step = (int)(progress * percentItem);
                                    textViewParas.setMargins(step + ((thumbWidth - seekProgressValueTv.getWidth()) >> 1), progressViewMargin, 0, 0);
                                    seekProgressValueTv.setLayoutParams(textViewParas);

                                    final int deviceId = deviceView.getData().getDeviceId();
                                    // The bar is marked busy before sending; allCommandFinished
                                    // clears it, treating its tag as a device id.
                                    setBusyStatus(deviceId, true);
                                    // Each progress change, including every step of a drag, sends
                                    // its own command carrying the level and device id as string
                                    // params.
                                    PanelCommand command = new PanelCommand("v2/switchDimmer", deviceId, CommonResponse.class);
                                    command.addParam("level", "" + progress)
                                            .addParam("deviceId", "" + deviceId);
                                    PanelCommandManager.getInstance().sendCommand(command);
                                    seekBarBackgroundView.setBackground(progress > 0 ? mDrawableOn:mDrawableOff);
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    // After closing, the final level is written into the bar's own
                                    // data so the bar reflects it without waiting for a refresh.
                                    dismissSeekBar(seekBarView);
                                    updateDimmerUI(deviceView.getData().getDeviceId(), seekBar.getProgress());
                                }
                            });
                        }
                        return true;
                    }
                });
            }
            deviceView.setOnClickListener(this);
            PanelCommandManager.getInstance().addCommandResultListener(deviceView);
        }

        filterDevices();
    }

    @Override
    public void onSceneRefreshDone(List<ControlDeviceSpec> scenes) {
        EasLogger.i(TAG , "onSceneRefreshDone");
        if(! isShowScene ){
            return;
        }
        // Old cards are removed only when scenes are shown, because of the early return above.
        mSceneList.removeAllViews();

        if(scenes == null) {
            return;
        }

        for(ControlDeviceSpec scene: scenes) {
            SceneCardView sceneCardView = (SceneCardView) mLayoutInflater.inflate(R.layout.view_scene_card, null);
            sceneCardView.setData(scene);
            sceneCardView.setLayoutParams(mSceneLinearLayoutParams);
            mSceneList.addView(sceneCardView);
            sceneCardView.setOnClickListener(this);
        }

        // Add the add scene button at the end
        SceneCardView sceneCardView = (SceneCardView) mLayoutInflater.inflate(R.layout.view_scene_card, null);
        sceneCardView.setLayoutParams(mSceneLinearLayoutParams);
        sceneCardView.showAddScene();
        mSceneList.addView(sceneCardView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectedResponse(Network.NetworkReceiver.NetworkConnected networkConnected) {
        // A reconnect triggers a full reload of both lists.
        mDeviceManager.refreshControlDeviceList(getContext());
        mDeviceManager.refreshControlSceneList(getContext());
    }

    /**
     * Level 0 or below sets status 0 and the off label; any positive level sets status 1 and
     * clears the label. setData then redraws the bar.
     */
    private void updateDimmerUI(int deviceId, int progress) {
        DeviceBarView deviceBarView = getDeviceBarView(deviceId);
        if(deviceBarView != null) {
            ControlDeviceSpec deviceSpec = deviceBarView.getData();
            deviceSpec.setDimLevel(progress);
            deviceSpec.setStatus(progress <= 0 ? 0:1);
            deviceSpec.setStatusName(progress <= 0 ? getString(R.string.status_off):"");
            deviceBarView.setData(deviceSpec);
        }
    }

    /**
     * Linear search over mDeviceList's children that returns the first bar with the id, or null
     * when none matches.
     */
    private DeviceBarView getDeviceBarView(int deviceId) {
        DeviceBarView deviceBarView = null;
        for(int i = 0; i < mDeviceList.getChildCount(); ++ i) {
            final DeviceBarView iterDeviceBarView = (DeviceBarView) mDeviceList.getChildAt(i);
            if(iterDeviceBarView.getData().getDeviceId() == deviceId) {
                deviceBarView = iterDeviceBarView;
                break;
            }
        }

        return deviceBarView;
    }

    private void setBusyStatus(int deviceId, boolean dimming) {
        DeviceBarView deviceBarView = getDeviceBarView(deviceId);
        if(deviceBarView != null) {
            // A missing bar is ignored, for example when the list was rebuilt while a command was
            // pending.
            deviceBarView.setStatusChanging(dimming);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void commandStarted(PanelCommand cmd) {

    }

    @Override
    public void allCommandFinished(int tag) {
        EasLogger.i(TAG, "allCommandFinished, deviceId = " + tag);
        setBusyStatus(tag, false);
    }

    @Override
    public void commandFinished(PanelCommand cmd, Object response, Throwable th) {
        // Only switchDimmer results are checked, and failures are only logged. A null response
        // means the command failed, and th is logged.
        if(cmd.getName().equals("v2/switchDimmer")) {
            if(response != null) {
                CommonResponse allDevicesResponse = (CommonResponse) response;
                if(!allDevicesResponse.isSuccess()) {
                    EasLogger.e(TAG, "switchDimmer failure. " + allDevicesResponse.toString());
                }
            }
            else {
                Util.logException(TAG, th, " failed due to network failure");
            }
        }
    }

    /**
     * Creates the help web view and starts loading the control page once. onCreateView calls it so
     * the page is loading before help is first opened.
     */
    private HelpWebView getHelpWebView() {
        if (mHelpWebView == null) {
            mHelpWebView = HelpFragment.createHelpWebView(getActivity());
            mHelpWebView.loadUrl(HelpFragment.CONTROL_SCREEN);
        }
        return mHelpWebView;
    }

    @OnClick(R.id.help_container)
    void showHelp() {
        if (mHelpDialog == null) {
            mHelpDialog = new HelpFragment();
        }
        // A dialog that is already visible is left alone.
        if (!mHelpDialog.isVisible()) {
            mHelpDialog.setWebView(getHelpWebView());
            // The check runs after a 50 ms delay. If any EasBlurDialogFragment is present by then,
            // this dialog is dropped rather than shown, and the next tap creates a new one.
            Util.runOnUiThread(new Runnable() {
                public void run() {
                    if (!dialogStarted()) {
                        mHelpDialog.show(getFragmentManager(),"ControlHelpFragment");
                    } else {
                        mHelpDialog = null;
                    }
                }
            }, 50);
        }
    }

    private boolean dialogStarted() {
        // Reports whether the fragment manager holds any EasBlurDialogFragment; the first match
        // returns true.
        for (Fragment fragments : getFragmentManager().getFragments()) {
            if (fragments instanceof EasBlurDialogFragment) {
                return true;
            }
        }
        return false;
    }

}
