/*
 * Shows one scene as a bar. setData fills in the name and icon and, for triggered scenes, a
 * description and a button row, and it picks a blue or grey background. A touch listener tells
 * taps apart from presses held for one second. setStatusChanging swaps a spinning progress image
 * in and out. Child views are looked up lazily in setData, so setData must run before
 * setStatusChanging.
 */
package com.veltemex.eas.android.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.panel.PanelCommand;
import com.veltemex.eas.android.panel.PanelCommandResultListener;
import com.veltemex.eas.android.rest.entity.ControlDeviceSceneSpec;

@SuppressLint("ClickableViewAccessibility")
public class SceneBarView extends ConstraintLayout implements PanelCommandResultListener {
    private static final String TAG = SceneBarView.class.getSimpleName();

    public static final int STATUS_OFF = 0;
    public static final int STATUS_ON = 1;
    private static final int STATUS_TOGGLE = 2;

    private static final int LONG_PRESS_DURATION = 1000; // 1 sec

    private TextView mViewStatus;
    private ImageView mSpinnerView;
    private TextView mViewName;
    private TextView mViewDescription;
    private ImageView mIconView;
    private LinearLayout mButtonList;
    /**
     * Loaded once in initData; setData picks one of them for each scene.
     */
    private Drawable mDrawableOn;
    private Drawable mDrawableOff;

    private ControlDeviceSceneSpec mSpec;
    private boolean mStatus;
    /**
     * Only set through setStatusChanging.
     */
    private boolean mStatusChanging;
    /**
     * Shared by the touch listener and the delayed long-press runnable; it is true from
     * ACTION_DOWN until the release, a cancel or the long press firing.
     */
    private boolean mPressed = false;

    public SceneBarView(Context context) {
        super(context);
        initClickListener();
        initData();
    }

    public SceneBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
        initData();
    }

    public SceneBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickListener();
        initData();
    }

    private void initData() {
        Resources resources = getResources();
        // Fetched in the constructors, so setData only swaps drawables that are already loaded.
        mDrawableOn = resources.getDrawable(R.drawable.sensor_blue);
        mDrawableOff = resources.getDrawable(R.drawable.device_grey);
    }

    private void findViews() {
        // Each view is looked up once and cached; a view that is not found stays null and is
        // searched for again on the next call.
        if (mViewStatus == null) {
            mViewStatus = findViewById(R.id.textView_status);
        }
        if (mSpinnerView == null) {
            mSpinnerView = findViewById(R.id.spinner_view);
        }
        if (mViewName == null) {
            mViewName = findViewById(R.id.textView_name);
        }
        if (mViewDescription == null) {
            mViewDescription = findViewById(R.id.textView_description);
        }
        if (mIconView == null) {
            mIconView = findViewById(R.id.imageView_icon);
        }
        if (mButtonList == null) {
            mButtonList = findViewById(R.id.button_list);
        }
    }

    private void initClickListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //we need to go for a long press - lets spawn a timer
                        mPressed = true;
                        // The Handler binds to the looper of the thread delivering touch events,
                        // so the runnable runs on that same thread after LONG_PRESS_DURATION.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //this gets called after LONG_PRESS_DURATION has been exceeded...
                                if (mPressed) {
                                    onLongClick();
                                    // Clearing the flag after the long press keeps the later
                                    // ACTION_UP from also counting as a tap.
                                    mPressed = false;
                                }
                            }
                        }, LONG_PRESS_DURATION);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within the one second still finds mPressed set, so it counts
                        // as a tap.
                        if (mPressed) {
                            onClick(); //if the ACTION_UP was received and we're still in a long press state then its a click
                        }
                        mPressed = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mPressed = false;
                        break;
                }
                // Returning true on ACTION_DOWN is what keeps the later UP and CANCEL events
                // coming to this listener.
                return true; //consume the event
            }
        });
    }

    private void onClick() {
        isStatusChanging();
    }

    private void onLongClick() {
    }

    /**
     * Needs setData to have run first, because mSpinnerView is only assigned in findViews.
     */
    public void setStatusChanging(boolean changing) {
        mStatusChanging = changing;
        showSpinner(changing);
    }

    public boolean isStatusChanging() {
        return mStatusChanging;
    }

    public ControlDeviceSceneSpec getData() {
        return mSpec;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setData(ControlDeviceSceneSpec controlSceneSpec) {
        // A null spec is ignored and the bar keeps its previous content.
        if (controlSceneSpec == null) {
            return;
        }
        findViews();
        mSpec = controlSceneSpec;
        mViewName.setText(controlSceneSpec.getName());
        // Triggered scenes show the button row and the description; other scenes hide both with
        // GONE, so they take no space.
        if (controlSceneSpec.isTrigger()) {
            mButtonList.setVisibility(View.VISIBLE);
            mViewDescription.setVisibility(VISIBLE);
            mViewDescription.setText(controlSceneSpec.getDescription());
        } else {
            mButtonList.setVisibility(View.GONE);
            mViewDescription.setVisibility(View.GONE);
        }
        mIconView.setImageResource(controlSceneSpec.getIconStatus());

        // The background follows the trigger flag: the blue drawable when triggered, the grey one
        // otherwise.
        setBackground(controlSceneSpec.isTrigger() ? mDrawableOn : mDrawableOff);
    }

    private void showSpinner(boolean isSpinner) {
        if (isSpinner) {
            // The animation is loaded anew each time spinning starts; stopping clears it and shows
            // the white circle image instead.
            mSpinnerView.setImageResource(R.drawable.spinner_green);
            Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.progress_spinner);
            mSpinnerView.startAnimation(a);
        } else {
            mSpinnerView.clearAnimation();
            mSpinnerView.setImageResource(R.drawable.icon_circle_white);
        }
    }

    @Override
    public void commandStarted(PanelCommand panelCommand) {

    }

    @Override
    public void commandFinished(PanelCommand panelCommand, Object o, Throwable throwable) {
    }

    @Override
    public void allCommandFinished(int i) {
    }
}
