/*
 * Shows one control device's details and lets the user rename it, change its icon and toggle its
 * bypass. Intent extras fill every field in onCreate; a bypass value of 0 means the device is
 * enabled. The bypass toggle posts to the REST API and flips local state only when the server
 * reports success. DeviceManager refreshes can also overwrite the state for the matching device. A
 * rename is sent from finish(), so it goes out whenever the screen closes, whether by the exit
 * button or a downward fling.
 */
package com.veltemex.eas.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.veltemex.eas.android.DeviceIconManager;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.device.DeviceManager;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.fragment.ProgressFragment;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.rest.entity.ControlDeviceSpec;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a device's details.
 *
 * The user can rename the device, change its icon
 * and enable or disable it here.
 */
public class EditDeviceActivity extends BaseActivity implements DeviceManager.ControlDeviceRefreshCallback {

	private static final String TAG = EditDeviceActivity.class.getSimpleName();

	public static final String KEY_DEVICE_NAME = "edit.device.device_name";
	/**
	 * Bypass 0 means enabled and any other value disabled. A missing extra reads as 0, so the
	 * device then shows as enabled.
	 */
	public static final String KEY_BYPASS_VALUE = "edit.device.bypass_value";
	public static final String KEY_DEVICE_ID_NUMBER = "edit.device.device_id_number";
	public static final String KEY_DEVICE_ID_STRING = "edit.device.device_id_string";
	public static final String KEY_ICON = "edit.device.icon";

	/**
	 * A value of 1 marks an IP camera, which hides the status details and the bypass controls.
	 */
	public static final String KEY_IS_IP_CAMERA = "KEY_IS_IP_CAMERA";
	public static final String KEY_SIGNAL_STATUS = "KEY_SIGNAL_STATUS";
	public static final String KEY_BATTERY_STATUS = "KEY_BATTERY_STATUS";

	private DeviceManager mDeviceManager;

	@BindView(R.id.device_name)
	EditText mDeviceNameEdit;

	@BindView(R.id.device_icon)
	ImageView mIconImage;

	@BindView(R.id.root_view)
	View mRootView;

	@BindView(R.id.img_change_device_status)
	ImageView mBackgroundChangeDeviceStatus;

	@BindView(R.id.btn_change_device_status)
	RelativeLayout mDeviceStatus;

	@BindView(R.id.btn_help)
	ImageView mHelpIcon;

	@BindView(R.id.device_status_center)
	RelativeLayout mDeviceStatusCenter;

	@BindView(R.id.device_status_separator)
	RelativeLayout mDeviceStatusSeparator;

	@BindView(R.id.device_status_details)
	RelativeLayout mDeviceStatusDetails;

	@BindView(R.id.signal_status_view)
	RelativeLayout mSignalStatusView;

	@BindView(R.id.signal_status_image)
	ImageView mSignalStatusImage;

	@BindView(R.id.signal_status_text)
	TextView mSignalStatusText;

	@BindView(R.id.battery_status_view)
	RelativeLayout mBatteryStatusView;

	@BindView(R.id.battery_status_image)
	ImageView mBatteryStatusImage;

	@BindView(R.id.battery_status_text)
	TextView mBatteryStatusText;

	@BindView(R.id.device_action_icon_status)
	ImageView mDeviceActionIconStatus;

	@BindView(R.id.device_action_status)
	TextView mDeviceActionStatus;

	@BindView(R.id.device_action_tooltip)
	TextView mDeviceActionToolTip;

	@BindView(R.id.btn_change_icon)
	View mButton;

	@BindView(R.id.device_actions)
	RelativeLayout mDeviceActionSeparator;

	private String mDeviceName;
	private int mDeviceIdNumber;
	private String mDeviceIdString;
	private String mIconName;
	private boolean isEnableDevice;
	/**
	 * Ensures finish() runs once even though the touch handler fires for every motion event (down,
	 * move, up) of a gesture.
	 */
	private boolean isSwipeExitButtonBusy;

	private boolean isShowHelp;
	private boolean isIpCamera;

	/**
	 * Signal levels are bucketed by showSignal: 7 and up is strong, 4 to 6 ok, 1 to 3 weak, and
	 * anything lower counts as no signal.
	 */
	private int mSignalStatus;
	private int mBatteryStatus;

	// Background drawn behind the details, if set.
	public static Bitmap sBackgroundBitmap;
	private static int REQUEST_CODE_CHOOSE_ICON = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_edit_control_device);
		ButterKnife.bind(this);

		initGestureDetector(mRootView);

		mDeviceManager = DeviceManager.getInstance();
		// Registers this screen as the receiver of device list refreshes, handled in
		// onRefreshDone.
		mDeviceManager.setControlDeviceCallback(this);

		// Retrieving data passed in the intent.
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = getIntent().getExtras();
			if(bundle != null) {
				mDeviceName = bundle.getString(KEY_DEVICE_NAME);
				mDeviceIdNumber = bundle.getInt(KEY_DEVICE_ID_NUMBER);
				mDeviceIdString = bundle.getString(KEY_DEVICE_ID_STRING);
				mIconName = bundle.getString(KEY_ICON);
				isEnableDevice = bundle.getInt(KEY_BYPASS_VALUE) == 0;

				// A missing extra reads as 0, so the device is treated as not being a camera.
				isIpCamera = bundle.getInt(KEY_IS_IP_CAMERA) == 1;
				mSignalStatus = bundle.getInt(KEY_SIGNAL_STATUS);
				mBatteryStatus = bundle.getInt(KEY_BATTERY_STATUS);
			}
		}

		if (isIpCamera) {
			mDeviceStatusSeparator.setVisibility(View.GONE);
			mDeviceStatusDetails.setVisibility(View.GONE);
		} else {
			mDeviceStatusSeparator.setVisibility(View.VISIBLE);
			mDeviceStatusDetails.setVisibility(View.VISIBLE);
		}

		mDeviceActionSeparator.setVisibility(isIpCamera ? View.GONE : View.VISIBLE);
		mDeviceStatus.setVisibility((isIpCamera) ? View.GONE : View.VISIBLE);

		// Setting UI elements.
		mDeviceNameEdit.setText(mDeviceName);
		// Places the cursor after the last character of the name.
		mDeviceNameEdit.setSelection(mDeviceNameEdit.getText().length());

		// initially tool tip should be unselected
		mHelpIcon.setImageResource(R.drawable.ic_help_unselected);
		mDeviceActionToolTip.setVisibility(View.GONE);

		// setting up device By Pass UI
		updateDeviceByPassUI(isEnableDevice);

		//Update the signal status of the current device.
		showSignal(mSignalStatus);

		// Only 0 (full) and 1 (low) change the battery views; other values keep whatever the
		// layout shows.
		showBattery(mBatteryStatus);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including right after onActivityResult, so a newly chosen icon is
		// looked up again here by the base name of mIconName.
		Drawable drawable = DeviceIconManager.getInstance().getDrawable(Util.getBaseName(mIconName));
		mIconImage.setImageDrawable(drawable);

		if(sBackgroundBitmap != null) {
			mRootView.setBackground(new BitmapDrawable(getResources(), sBackgroundBitmap));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for the icon request that carries extras changes the icon; a
		// cancelled chooser leaves it unchanged.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_ICON && data != null && data.getExtras() != null) {
			//Update image here
			mIconName = data.getStringExtra("icon_name");
			Drawable drawable = DeviceIconManager.getInstance().getDrawable(mIconName);
			// A null drawable for an unknown name keeps the current image.
			if(drawable != null) mIconImage.setImageDrawable(drawable);
		}
	}

	@OnClick(R.id.btn_help)
	void onHelpButtonClicked() {
		// toggle tool tip visibility
		isShowHelp = !isShowHelp;


        mHelpIcon.setImageResource((isShowHelp) ? R.drawable.ic_help_selected : R.drawable.ic_help_unselected);
        mDeviceActionToolTip.setVisibility(isShowHelp ? View.VISIBLE : View.GONE);

	}

	@OnClick(R.id.btn_change_icon)
	void onChangeButtonClicked() {
		Intent intent = new Intent(this, ChooseIconActivity.class);
		intent.putExtra("deviceId", mDeviceIdNumber);
		startActivityForResult(intent, REQUEST_CODE_CHOOSE_ICON);
	}


	@OnTouch(R.id.exit_button)
	protected boolean exitButtonTouched(View v, MotionEvent motionEvent) {

		// Consumes every touch event; only the first one triggers finish().
		if(!isSwipeExitButtonBusy){
			finish();
			isSwipeExitButtonBusy = true;
		}
		return true;
	}

	@OnClick(R.id.btn_change_device_status)
	void onChangeDeviceStatusButtonClicked() {
		// update device mode
		toggleDeviceBypass(isEnableDevice);
	}

	private void updateUIAfterToggleDeviceBypassSuccess() {
		// Local state flips only in the success callback, so a failed request leaves the UI as it
		// was.
		isEnableDevice = !isEnableDevice;
		updateDeviceByPassUI(isEnableDevice);

		String message;

		if (isEnableDevice) {
			message = mDeviceName + " has been enabled.";
		}else{
			message = mDeviceName + " has been disabled and will not activate the alarm if its sensor is triggered.";
		}

		// will show toast message to user.
		ToastUtil.showToast(message, Toast.LENGTH_LONG);
	}

	/**
	 * The parameter shadows the field. true shows the "disable" action with its tooltip; false
	 * shows the "enable" action.
	 */
	private void updateDeviceByPassUI(boolean isEnableDevice){

		if(isEnableDevice){
			mBackgroundChangeDeviceStatus.setBackgroundResource(R.drawable.largebutton_bluegrey_up);
			mDeviceActionIconStatus.setImageResource(R.drawable.ic_device_disable);
			mDeviceActionStatus.setText(getString(R.string.disable_device));
			mDeviceActionStatus.setTextColor(getResources().getColor(R.color.device_actions_disable_title));
			mDeviceActionToolTip.setText(getString(R.string.disable_device_tooltip));
			mDeviceActionToolTip.setTextColor(getResources().getColor(R.color.device_actions_disable_tooltip));
		}else{
			mBackgroundChangeDeviceStatus.setBackgroundResource(R.drawable.largebutton_bluegrey_down);
			mDeviceActionIconStatus.setImageResource(R.drawable.ic_device_enable);
			mDeviceActionStatus.setText(getString(R.string.enable_device));
			mDeviceActionStatus.setTextColor(getResources().getColor(R.color.device_actions_enable_title));
			mDeviceActionToolTip.setText(getString(R.string.enable_device_tooltip));
			mDeviceActionToolTip.setTextColor(getResources().getColor(R.color.device_actions_enable_tooltip));
		}
	}

	private void initGestureDetector(View view) {
		final GestureDetector gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Distance is in pixels and velocity in pixels per second.
				final float FLING_MIN_DISTANCE = 120, FLING_MIN_VELOCITY = 200;

				// Swipe from top.
				if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE
						&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
					finish();
				}

				return super.onFling(e1, e2, velocityX, velocityY);
			}
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector receive the rest of the gesture, so
				// onFling can fire.
				return true;
			}
		});
		// Every touch on the root view goes through the gesture detector.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});
	}

	private void showSignal(int signalStatus) {
		// Any level of 1 or more shows the battery view and the status center. For example, 5
		// selects the "ok" image and text. At 0 or below, both views are hidden.
		if(signalStatus >= 7) {
			mBatteryStatusView.setVisibility(View.VISIBLE);
			mDeviceStatusCenter.setVisibility(View.VISIBLE);
			mSignalStatusImage.setImageResource(R.drawable.ic_signal_strong);
			mSignalStatusText.setText(R.string.signal_strong);
		} else if(signalStatus >= 4) {
			mBatteryStatusView.setVisibility(View.VISIBLE);
			mDeviceStatusCenter.setVisibility(View.VISIBLE);
			mSignalStatusImage.setImageResource(R.drawable.ic_signal_normal);
			mSignalStatusText.setText(R.string.signal_ok);
		} else if(signalStatus >= 1) {
			mBatteryStatusView.setVisibility(View.VISIBLE);
			mDeviceStatusCenter.setVisibility(View.VISIBLE);
			mSignalStatusImage.setImageResource(R.drawable.ic_signal_weak);
			mSignalStatusText.setText(R.string.signal_weak);
		} else {
			mBatteryStatusView.setVisibility(View.GONE);
			mDeviceStatusCenter.setVisibility(View.GONE);
			mSignalStatusImage.setImageResource(R.drawable.ic_no_signal);
			mSignalStatusText.setText(R.string.no_signal);
		}
	}

	private void showBattery(int batteryStatus) {
		if(batteryStatus == 0) {
			mBatteryStatusImage.setImageResource(R.drawable.ic_battery_full);
			mBatteryStatusText.setText(R.string.battery_ok);
		} else if(batteryStatus == 1) {
			mBatteryStatusImage.setImageResource(R.drawable.ic_battery_low);
			mBatteryStatusText.setText(R.string.battery_low);
		}
	}

	@Override
	public void finish() {
		// The rename is sent before the screen closes, on every path that calls finish().
		updateDeviceName();
		super.finish();
		overridePendingTransition(R.anim.no_change_y, R.anim.slide_down_animation);
	}

	/**
	 * Rest Api for updating device's name through online service.
	 */
	private void updateDeviceName() {
		final String newDeviceName = mDeviceNameEdit.getText().toString();

		// An emptied name field is not sent, so the device keeps its old name.
		if (TextUtils.isEmpty(newDeviceName)) {
			return;
		}

		// Nothing is sent when the name is unchanged.
		if (newDeviceName.equals(mDeviceName)) {
			return;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			// The access token comes from the user config under "access token", with an empty
			// string when none is stored.
			jsonObject.put("accessToken",
					EasCfg.getUserCfg().readString("access token", ""));
			jsonObject.put("deviceName", newDeviceName);
			jsonObject.put("deviceId", mDeviceIdNumber);
		} catch (JSONException e) {
		}

		// The request is asynchronous, so its callback usually runs after the screen has already
		// finished; it only logs and shows toasts.
		RestApiCaller.callApi(RestApiCaller.Method.POST,
				RestApiManager.getInstance().updateDeviceName(),
				jsonObject, new RestResult(CommonResponse.class) {
					@Override
					public void postResult(Object result, Throwable e) {
						CommonResponse resp = (CommonResponse)result;
						// A null response is treated as a network failure, and e carries the
						// cause.
						if (resp != null) {
							if (!resp.isSuccess()) {
								EasLogger.e(TAG, "updateDeviceName failed. " + resp.getErrorMessage());
								ToastUtil.showToast(resp.getErrorMessage());
							}
						} else {
							Util.logException(TAG, e, "updateDeviceName fails due to network failure");
							ToastUtil.showToast(EditDeviceActivity.this.getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * Rest Api for toggling the device's by pass.
	 */
	private void toggleDeviceBypass(final boolean newByPass) {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("accessToken",
					EasCfg.getUserCfg().readString("access token", ""));
			// Bypass is sent as the string "1" or "0", not as a boolean.
			jsonObject.put("newBypass", newByPass ? "1" : "0");
			jsonObject.put("deviceId", mDeviceIdNumber);
		} catch (JSONException e) {
		}

		// The progress dialog is dismissed at the start of the callback, so it closes on success,
		// server error and network failure alike.
		ProgressFragment.showProgress(this,"");

		RestApiCaller.callApi(RestApiCaller.Method.POST,
				RestApiManager.getInstance().toggleDeviceBypass(),
				jsonObject, new RestResult(CommonResponse.class) {
					@Override
					public void postResult(Object result, Throwable e) {
						ProgressFragment.dismissProgress();

						CommonResponse resp = (CommonResponse)result;
						if (resp != null) {
							if (!resp.isSuccess()) {
								EasLogger.e(TAG, "toggleDeviceBypass failed. " + resp.getErrorMessage());
								ToastUtil.showToast(resp.getErrorMessage());
							} else {
								updateUIAfterToggleDeviceBypassSuccess();
							}
						} else {
							Util.logException(TAG, e, "toggleDeviceBypass fails due to network failure");
							ToastUtil.showToast(EditDeviceActivity.this.getString(R.string.network_error));
						}
					}
				});
	}

	@Override
	public void onRefreshDone(List<ControlDeviceSpec> deviceSpecList) {
		// Matches the device by its string id and applies only the first match; if no device
		// matches, the current state is kept.
		for (ControlDeviceSpec device : deviceSpecList) {
			if (device.getDeviceId1().equals(mDeviceIdString)) {
				isEnableDevice = device.getBypass() == 0;
				updateDeviceByPassUI(isEnableDevice);
				break;
			}
		}
	}
}
