/*
 * Lets the user choose how disarming is authenticated: no authentication, PIN code or fingerprint.
 * The three tick marks mirror the integer stored under "auth_type" in the user config, where 1 is
 * no authentication, 2 is PIN code and 3 is fingerprint, with 2 as the default. Choosing PIN code
 * writes the value at once. The other two choices open the PIN code screen with a purpose extra
 * and, when known, the area number. Ticks are re-read from config in onResume, so a change made on
 * the PIN screen shows on return. The help page is loaded into a web view during onCreate and
 * reused by the help dialog.
 */
package com.veltemex.eas.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.fragment.HelpFragment;
import com.veltemex.eas.android.ui.HelpWebView;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

public class DisarmSecuritySettingActivity  extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "DisarmSecuritySettingActivity";

	/**
	 * Intent extra that tells the PIN code screen which auth type the user is switching to: 1 for
	 * no authentication, 3 for fingerprint.
	 */
	private static final String CHANGE_AUTH_TYPE_PURPOSE = "change_authtype_purpose";

	private ImageView mNoAuthTick;
	private ImageView mFingerprintTick;
	private ImageView mPinCodeTick;
	/**
	 * -1 means the launching intent carried no "areaNo"; in that case the extra is not forwarded
	 * to the PIN screen.
	 */
	private int mAreaNo = -1;

	private HelpFragment mHelpDialog;

	private HelpWebView mHelpWebView;


	@BindView(R.id.toolbar_title)
	TextView mBarTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disarm_security);

		ButterKnife.bind(this);

		View backContainer = findViewById(R.id.backContainer);

		backContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View noAuthView = findViewById(R.id.container_no_auth);
		View fingerPrintView = findViewById(R.id.container_fingerprint);

		View pinCodeView = findViewById(R.id.container_pin_code);

		noAuthView.setOnClickListener(this);
		fingerPrintView.setOnClickListener(this);

		pinCodeView.setOnClickListener(this);

		mBarTitle.setText(getString(R.string.disarm_security_title));

		mNoAuthTick = (ImageView)findViewById(R.id.check_box1);
		mFingerprintTick = (ImageView)findViewById(R.id.check_box2);

		mPinCodeTick = (ImageView)findViewById(R.id.check_box3);

		// The tick views must be looked up before this call, because it sets their visibility.
		updateAuthTypeSettings();

        // Only the row is hidden; updateAuthTypeSettings has already run, so a stored value of 3
        // still has its tick set inside the hidden row.
        if (!Util.canUseFingerPrint()) {
            fingerPrintView.setVisibility(View.GONE);
        }

		// Add listener to help button.
		View helpContainer = findViewById(R.id.help_container);
		helpContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp();
			}
		});

		// Preload the help page.
		getHelpWebView();

		// Read last, but it is only used later in click handling, so the order does not matter
		// here.
		mAreaNo = getIntent().getIntExtra("areaNo", -1);
	}

	/**
	 * Show help in a dialog.
	 */
	private void showHelp() {
		// Created lazily and kept for reuse, so repeated taps show the same fragment instance.
		if (mHelpDialog == null) {
			mHelpDialog = new HelpFragment();
		}
		if (!mHelpDialog.isVisible()) {
			mHelpDialog.setWebView(getHelpWebView());

			// The show runs after a 50 ms delay on the UI thread. The isAdded check, together with
			// executePendingTransactions committing the show at once, stops a second quick tap
			// from adding the fragment twice.
			Util.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!mHelpDialog.isAdded()) {
						mHelpDialog.show(getSupportFragmentManager(), "SecurityMoreHelpFragment");
						getSupportFragmentManager().executePendingTransactions();
					}
				}
			}, 50);
		}
	}


	@Override
	public void onClick(View view) {
		int tmpAuthType;

		// All ticks are cleared first. For the no-auth and fingerprint choices none stays visible
		// until onResume re-reads the config after the PIN screen closes.
		mNoAuthTick.setVisibility(View.GONE);
		mFingerprintTick.setVisibility(View.GONE);

		mPinCodeTick.setVisibility(View.GONE);

		switch (view.getId()) {
			case R.id.container_no_auth:
				// Switching to no authentication goes through the PIN code screen.
				{
					// Nothing is written to config here; the PIN screen receives purpose 1.
					Intent intent = new Intent(this, DisarmSecurityPinCodeActivity.class);
					intent.putExtra(CHANGE_AUTH_TYPE_PURPOSE, 1);
					if (mAreaNo != -1) {
						intent.putExtra("areaNo", mAreaNo);
					}
					startActivity(intent);
				}
				break;
			case R.id.container_fingerprint:
				// Switching to fingerprint goes through the PIN code screen.
				{
					Intent intent = new Intent(this, DisarmSecurityPinCodeActivity.class);
					// Same flow as the no-authentication case, with purpose 3.
					intent.putExtra(CHANGE_AUTH_TYPE_PURPOSE, 3);
					if (mAreaNo != -1) {
						intent.putExtra("areaNo", mAreaNo);
					}
					startActivity(intent);
				}
				break;

			case R.id.container_pin_code:
				tmpAuthType = 2;
				{
					mPinCodeTick.setVisibility(View.VISIBLE);
					// PIN code is stored straight away with no PIN check, and its tick is set by
					// hand instead of re-reading config.
					EasCfg.getUserCfg().writeInt("auth_type", tmpAuthType).apply();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Maps the stored value to one tick. Any value other than 1, 2 or 3 leaves every tick hidden.
	 */
	protected void updateAuthTypeSettings() {
		mNoAuthTick.setVisibility(View.GONE);
		mFingerprintTick.setVisibility(View.GONE);
		mPinCodeTick.setVisibility(View.GONE);
		int authType = EasCfg.getUserCfg().readInt("auth_type", 2);
		switch (authType) {
			case 1:
				mNoAuthTick.setVisibility(View.VISIBLE);
				break;
			case 3:
				mFingerprintTick.setVisibility(View.VISIBLE);
				break;
			case 2:
				mPinCodeTick.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		checkAutoLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Picks up any auth type the PIN screen saved while this screen was stopped.
		updateAuthTypeSettings();

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.slide_right_animation);
	}

	/**
	 * Creates and loads the help page only once; each later call returns the same web view, which
	 * the dialog is given on every show.
	 */
	private HelpWebView getHelpWebView() {
		if (mHelpWebView == null) {
			mHelpWebView = HelpFragment.createHelpWebView(this);
			mHelpWebView.loadUrl(HelpFragment.DISARM_SECURITY_SETTING_HELP);
		}
		return mHelpWebView;
	}

}
