/*
 * Shows a scene editor screen that fills a name field and icon from launch extras and lists five
 * scene device rows built in onCreate. A separate icon picker is started for a result and its
 * chosen icon name replaces the current one. Closing happens through a downward fling on the root
 * view or a touch on the swipe-exit container. Both paths reach the overridden finish, which plays
 * a slide-down exit animation. Help toggling only switches the help icon between selected and
 * unselected images.
 */
package com.veltemex.eas.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.veltemex.eas.android.DeviceIconManager;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.device.DeviceManager;
import com.veltemex.eas.android.device.SceneBarView;
import com.veltemex.eas.android.rest.entity.ControlDeviceSceneSpec;
import com.veltemex.eas.android.rest.entity.ControlDeviceSpec;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class EditSceneActivity extends BaseActivity implements DeviceManager.ControlDeviceRefreshCallback {

	/**
	 * Launch extra keys read in onCreate; when the scene name extra is absent the screen treats
	 * the scene as new and hides the delete button.
	 */
	public static final String KEY_SCENE_NAME = "edit.device.scene_name";
	public static final String KEY_ICON = "edit.device.icon";
	/**
	 * Static and shared by every instance; when non-null it becomes the root view background on
	 * each onResume.
	 */
	public static Bitmap sBackgroundBitmap;
	private static final String TAG = "EditSceneActivity";
	/**
	 * Passed with the ChooseIconActivity launch; onActivityResult accepts only results that carry
	 * this code.
	 */
	private static int REQUEST_CODE_CHOOSE_ICON = 1;

	@BindView(R.id.root_view)
	View mRootView;
	@BindView(R.id.scene_icon)
	ImageView mIconImage;
	@BindView(R.id.scene_name)
	EditText mSceneNameEdit;
	@BindView(R.id.btn_change_icon)
	View mButton;
	@BindView(R.id.btn_help)
	ImageView mHelpIcon;
	@BindView(R.id.device_actions)
	RelativeLayout mDeviceActionSeparator;
	@BindView(R.id.device_list)
	LinearLayout mDeviceList;
	@BindView(R.id.btn_delete_scene)
	CenteredDrawableButton mDeleteButton;

	private String mSceneName;
	private String mIconName;
	private boolean isShowHelp;
	private DeviceManager mDeviceManager;
	/**
	 * Set once exitButtonTouched has called finish, so the remaining move and up events of the
	 * same touch do not call finish again.
	 */
	private boolean isSwipeExitButtonBusy;
	private LayoutInflater mLayoutInflater;
	/**
	 * A single LayoutParams instance with equal margins on all four sides, applied to every scene
	 * bar row added in onCreate.
	 */
	private LinearLayout.LayoutParams mLinearLayoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_edit_scene);
		ButterKnife.bind(this);

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The value Util.dip2px returns for 8 is used for the left, top, right and bottom margins
		// alike.
		int titleBarTop = Util.dip2px(this, 8);
		mLinearLayoutParams.setMargins(titleBarTop, titleBarTop, titleBarTop, titleBarTop);

		// Runs before the extras are read; the root view's touch listener is what makes the
		// downward fling close the screen.
		initGestureDetector(mRootView);
		mDeviceManager = DeviceManager.getInstance();
		// Registers this activity on the DeviceManager singleton as its control-device refresh
		// callback, through which onRefreshDone is reached.
		mDeviceManager.setControlDeviceCallback(this);

		// Either level may be null; in that case mSceneName and mIconName stay null, giving an
		// empty name, a hidden delete button and no icon change in onResume.
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				mSceneName = bundle.getString(KEY_SCENE_NAME);
				mIconName = bundle.getString(KEY_ICON);
			}
		}

		mSceneNameEdit.setText(mSceneName == null ? "" : mSceneName);
		// Places the cursor after the name; for a null name the text is "" and the selection is
		// position 0.
		mSceneNameEdit.setSelection(mSceneNameEdit.getText().length());
		mHelpIcon.setImageResource(R.drawable.ic_help_unselected);
		mDeleteButton.setVisibility(mSceneName == null ? View.GONE : View.VISIBLE);

		// Five specs are built here; the second and fourth carry a description and have trigger
		// set to true, the rest have no description and trigger false.
		ControlDeviceSceneSpec controlDeviceSceneSpec1 = new ControlDeviceSceneSpec();
		controlDeviceSceneSpec1.setName("Lounge Lights");
		controlDeviceSceneSpec1.setIconStatus(R.drawable.ic_scene_television);
		controlDeviceSceneSpec1.setTrigger(false);

		ControlDeviceSceneSpec controlDeviceSceneSpec2 = new ControlDeviceSceneSpec();
		controlDeviceSceneSpec2.setName("Kitchen Lights");
		controlDeviceSceneSpec2.setDescription("When this scene is triggered, Kitchen Lights will");
		controlDeviceSceneSpec2.setIconStatus(R.drawable.ic_device_scene_kitchen_lights);
		controlDeviceSceneSpec2.setTrigger(true);

		ControlDeviceSceneSpec controlDeviceSceneSpec3 = new ControlDeviceSceneSpec();
		controlDeviceSceneSpec3.setName("Garage Lights");
		controlDeviceSceneSpec3.setIconStatus(R.drawable.ic_device_scene_garage_lights);
		controlDeviceSceneSpec3.setTrigger(false);

		ControlDeviceSceneSpec controlDeviceSceneSpec4 = new ControlDeviceSceneSpec();
		controlDeviceSceneSpec4.setName("Front Door Lock");
		controlDeviceSceneSpec4.setDescription("When this scene is triggered, Front Door Lock will");
		controlDeviceSceneSpec4.setIconStatus(R.drawable.ic_device_scene_front_door_lock);
		controlDeviceSceneSpec4.setTrigger(true);

		ControlDeviceSceneSpec controlDeviceSceneSpec5 = new ControlDeviceSceneSpec();
		controlDeviceSceneSpec5.setName("Garage Door");
		controlDeviceSceneSpec5.setIconStatus(R.drawable.ic_device_scene_garage_lights);
		controlDeviceSceneSpec5.setTrigger(false);

		ArrayList<ControlDeviceSceneSpec> controlDeviceSpecList = new ArrayList<>();
		controlDeviceSpecList.add(controlDeviceSceneSpec1);
		controlDeviceSpecList.add(controlDeviceSceneSpec2);
		controlDeviceSpecList.add(controlDeviceSceneSpec3);
		controlDeviceSpecList.add(controlDeviceSceneSpec4);
		controlDeviceSpecList.add(controlDeviceSceneSpec5);

		// Each spec is inflated into its own row and appended in list order; the cast requires
		// view_scene_bar's root to be a SceneBarView, otherwise ClassCastException is thrown.
		for (ControlDeviceSceneSpec controlDeviceSpec : controlDeviceSpecList) {
			SceneBarView view = (SceneBarView) mLayoutInflater.inflate(R.layout.view_scene_bar, null);
			view.setLayoutParams(mLinearLayoutParams);
			view.setData(controlDeviceSpec);
			mDeviceList.addView(view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Here the stored name is first reduced with Util.getBaseName before lookup, whereas
		// onActivityResult looks up the name exactly as returned.
		if (mIconName != null) {
			Drawable drawable = DeviceIconManager.getInstance()
					.getDrawable(Util.getBaseName(mIconName));
			mIconImage.setImageDrawable(drawable);
		}

		if (sBackgroundBitmap != null) {
			mRootView.setBackground(new BitmapDrawable(getResources(), sBackgroundBitmap));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks must pass, so a cancelled picker or a result for another request leaves the
		// icon and mIconName unchanged.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_ICON) {
			if (data != null && data.getExtras() != null) {
				// mIconName is updated even when no drawable is found; the image then stays as it
				// was, and the next onResume retries with the base name.
				mIconName = data.getStringExtra("icon_name");
				Drawable drawable = DeviceIconManager.getInstance()
						.getDrawable(mIconName);
				if (drawable != null) {
					mIconImage.setImageDrawable(drawable);
				}
			}
		}
	}

	@OnClick(R.id.help_container)
	void onHelpButtonClicked() {
		// Flips the flag on each click; false starts with the unselected image set in onCreate,
		// and each click alternates the two drawables.
		isShowHelp = !isShowHelp;
		mHelpIcon.setImageResource(isShowHelp ? R.drawable.ic_help_selected : R.drawable.ic_help_unselected);
	}

	@OnClick(R.id.btn_change_icon)
	void onChangeButtonClicked() {
		Intent intent = new Intent(EditSceneActivity.this, ChooseIconActivity.class);
		// Tells ChooseIconActivity the icon is for a scene; the choice comes back as the icon_name
		// extra under REQUEST_CODE_CHOOSE_ICON.
		intent.putExtra("key_is_scene", true);
		startActivityForResult(intent, REQUEST_CODE_CHOOSE_ICON);
	}

	@OnTouch(R.id.swipe_exit_container)
	protected boolean exitButtonTouched(View view, MotionEvent motionEvent) {
		// Any touch event, including the first down, finishes the screen; returning true consumes
		// every event so the container keeps receiving the gesture.
		if (!isSwipeExitButtonBusy) {
			finish();
			isSwipeExitButtonBusy = true;
		}
		return true;
	}

	private void initGestureDetector(View v) {
		final GestureDetector gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Thresholds are in pixels and pixels per second; a drag from y=300 to y=480 gives
				// 180 > 120, and with velocityY 800 > 200 it finishes, while any upward fling
				// gives a negative difference and never finishes.
				float flingMinDistance = 120.f;
				float flingMinVelocity = 200.f;
				if ((e2.getY() - e1.getY()) > flingMinDistance && Math.abs(velocityY) > flingMinVelocity) {
					finish();
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}

			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true for the down event lets the root view claim the gesture, so later
				// move and up events arrive and onFling can fire.
				return true;
			}
		});

		v.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's result is returned as the listener's result, so the root view
				// consumes events whenever the detector reports them handled.
				return gesture.onTouchEvent(event);
			}
		});
	}

	@Override
	public void finish() {
		// updateSceneName runs before the activity finishes, and overridePendingTransition must
		// follow super.finish to replace the default exit animation with the slide-down one.
		updateSceneName();
		super.finish();
		// Override pending transition
		overridePendingTransition(R.anim.no_change_y, R.anim.slide_down_animation);
	}

	private void updateSceneName() {

	}

	@Override
	public void onRefreshDone(List<ControlDeviceSpec> deviceList) {
	}
}
