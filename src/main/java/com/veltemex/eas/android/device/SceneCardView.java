/*
 * Shows one scene as a card or, after showAddScene, as an add button. A touch listener tells taps
 * apart from one-second holds. A tap on a scene toggles its trigger flag and highlight, and a hold
 * on a scene opens the scene editor with its name and icon. A tap on a card with no spec opens the
 * editor empty. Before opening the editor, the card stores a blurred snapshot of the root view in
 * EditSceneActivity.sBackgroundBitmap, and its context must be a MainActivity for the transition
 * cast.
 */
package com.veltemex.eas.android.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.renderscript.RenderScript;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.EditSceneActivity;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.entity.ControlDeviceSpec;
import com.veltemex.eas.android.util.RSBlurProcessor;
import com.veltemex.eas.android.util.Util;

@SuppressLint("ClickableViewAccessibility")
public class SceneCardView extends ConstraintLayout {
    private static final String TAG = SceneCardView.class.getSimpleName();

    private static final int LONG_PRESS_DURATION = 1000; // 1 sec

    private ImageView mMainBg;
    private ImageView mHighlightBg;
    private TextView mSceneName;
    private ImageView mSceneIcon;
    private ImageView mAddScene;

    /**
     * Null until setData receives a non-null spec; onClick and onLongClick take null to mean the
     * add card.
     */
    private ControlDeviceSpec mSpec;
    /**
     * True from ACTION_DOWN until the release, a cancel or the long press firing; it is read by
     * both the listener and the delayed runnable.
     */
    private boolean mPressed = false;

    public SceneCardView(Context context) {
        super(context);
        initClickListener();
    }

    public SceneCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public SceneCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener();
    }

    public SceneCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initClickListener();
    }

    private void initClickListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //we need to go for a long press - lets spawn a timer
                        mPressed = true;
                        // Each press posts its own runnable on the touch thread's looper; the
                        // runnable acts only if a press is still held when it runs.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //this gets called after LONG_PRESS_DURATION has been exceeded...
                                if (mPressed) {
                                    onLongClick();
                                    // Cleared so that the release after a hold does not also
                                    // toggle the scene.
                                    mPressed = false;
                                }
                            }
                        }, LONG_PRESS_DURATION);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mPressed) {
                            onClick(); //if the ACTION_UP was received and we're still in a long press state then its a click
                        }
                        mPressed = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mPressed = false;
                        break;
                }
                return true; //consume the event
            }
        });
    }

    private void onClick() {
        if (mSpec == null) { // Add New Scene
            EasLogger.i(TAG, "onClick Add New Scene");
            View rootView = getRootView();
            // A RenderScript context is created for this one blur and destroyed right after it, so
            // none stays open between clicks.
            RenderScript rs = RenderScript.create(getContext());
            // The snapshot is blurred and stored before startActivity, so the static field is
            // already set when the editor is started.
            EditSceneActivity.sBackgroundBitmap = new RSBlurProcessor(rs)
                                          .blur(Util.getBitmapFromView(rootView), 25, 1);
            rs.destroy();
            // The cast throws ClassCastException unless this view's context is a MainActivity,
            // which overridePendingTransition is then called on.
            MainActivity activity = (MainActivity) getContext();
            Intent intent = new Intent(getContext(), EditSceneActivity.class);
            getContext().startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change_y);
        } else {
            EasLogger.i(TAG, "onClick trigger Scene");
            // Flips the flag on the same spec object passed to setData, so any list holding that
            // object sees the change; the highlight image follows the new value.
            mSpec.setTrigger(!mSpec.isTrigger());
            mHighlightBg.setVisibility(mSpec.isTrigger() ? VISIBLE : View.GONE);
        }
    }

    private void onLongClick() {
        // A hold on the add card only logs.
        if (mSpec == null) {
            EasLogger.i(TAG, "onLongClick add new scene");
        } else {
            EasLogger.i(TAG, "onLongClick scene");
            View rootView = getRootView();
            RenderScript rs = RenderScript.create(getContext());
            EditSceneActivity.sBackgroundBitmap = new RSBlurProcessor(rs)
                                          .blur(Util.getBitmapFromView(rootView), 25, 1);
            rs.destroy();
            MainActivity activity = (MainActivity) getContext();
            Intent intent = new Intent(getContext(), EditSceneActivity.class);
            // The editor receives the scene name and icon under these two keys; no other scene
            // data is passed.
            intent.putExtra("edit.device.scene_name", mSpec.getName());
            intent.putExtra("edit.device.icon", mSpec.getIcon());
            getContext().startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change_y);

        }
    }

    private void findViews() {
        if (mMainBg == null) {
            mMainBg = findViewById(R.id.bg_main);
        }
        if (mHighlightBg == null) {
            mHighlightBg = findViewById(R.id.bg_highlight);
        }
        if (mSceneName == null) {
            mSceneName = findViewById(R.id.textView_name);
        }
        if (mSceneIcon == null) {
            mSceneIcon = findViewById(R.id.imageView_icon);
        }
        if (mAddScene == null) {
            mAddScene = findViewById(R.id.btn_add_scene);
        }
    }

    /**
     * A null spec is ignored, leaving the card as it was.
     */
    public void setData(ControlDeviceSpec data) {
        if (data == null) {
            return;
        }

        findViews();
        mSpec = data;

        mMainBg.setImageResource(data.getStatus());
        mMainBg.setVisibility(VISIBLE);
        mHighlightBg.setImageResource(data.getStatusHighlight());
        // The highlight layer shows only for triggered scenes, while the main background is always
        // shown.
        mHighlightBg.setVisibility(data.isTrigger() ? VISIBLE : View.GONE);
        mAddScene.setVisibility(GONE);
        mSceneName.setText(data.getName());
        mSceneName.setVisibility(VISIBLE);
        mSceneIcon.setImageResource(data.getIconStatus());
        mSceneIcon.setVisibility(VISIBLE);
    }

    public void showAddScene() {
        findViews();

        // Color 0 is fully transparent, so only the add button shows.
        setBackgroundColor(0);
        mMainBg.setVisibility(GONE);
        mHighlightBg.setVisibility(GONE);
        mSceneName.setVisibility(GONE);
        mSceneIcon.setVisibility(GONE);
        mAddScene.setVisibility(VISIBLE);
    }
}
