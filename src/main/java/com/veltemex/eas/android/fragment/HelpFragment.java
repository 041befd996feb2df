/*
 * Shows a help page inside a blurred dialog fragment. A caller builds a HelpWebView with
 * createHelpWebView and hands it over through setWebView before the view is created. onCreateView
 * then inflates the layout and adds that web view full-size under the swipe-exit control.
 * Scrolling the page fades the control out. A fling down, a click or a touch on the control
 * dismisses the dialog, and the web view is detached from the root on the way out.
 */
package com.veltemex.eas.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.ui.HelpWebView;

public class HelpFragment extends EasBlurDialogFragment implements View.OnClickListener {
	public static final  String TAG                                           = "HelpFragment";
	/**
	 * Each help address is fixed once, when the class is first loaded, by appending a page path to
	 * the server base held by RestApiManager.getInstance() at that moment.
	 */
	public static final  String SECURITY_HELP                                 = RestApiManager.getInstance().EIGHT_SERVER
			+
			"help/help_security.html";
	public static final  String SECURITY_MORE_HELP                            = RestApiManager.getInstance().EIGHT_SERVER
			+
			"help/help_sensors_screen.html";
	public static final  String CHANGE_PASSWORD_SETTING_HELP                  = RestApiManager.getInstance().EIGHT_SERVER
			+
			"help/help_password.html";
	public static final  String DISARM_SECURITY_SETTING_HELP                  = RestApiManager.getInstance().EIGHT_SERVER
			+
			"help/help_security_level.html";
	public static final  String MOBILE_NUMBER_SETTING_HELP                    = RestApiManager.getInstance().EIGHT_SERVER
			+
			"help/help_change_mobile_number.html";
	public static final  String NOTIFICATION_SETTING_HELP                     = RestApiManager.getInstance().EIGHT_SERVER
			+
			"help/help.html";
	public static final  String PIN_CODE_SETTING_HELP                         = RestApiManager.getInstance().EIGHT_SERVER
			+
			"help/help_change_disarm_pin.html";
	public static final  String NICKNAME_SETTING_HELP                         = RestApiManager.getInstance().EIGHT_SERVER
			+
			"help/help.html";
	public static final  String CONTROL_SCREEN                                = RestApiManager.getInstance().EIGHT_SERVER
			+
			"help/help_control_screen.html";
	/**
	 * The exit control stays fully opaque up to a scrollY of 150, fades across the next 150, and
	 * is invisible from 300 on.
	 */
	private static final  int OPACITY_RANGE                                   = 150;
	private static final  int OPACITY_THRESHOLD                               = 150;
	private               HelpWebView mWebView;
	private               ViewGroup mRootView;
	@BindView(R.id.swipe_exit_container)
	View mSwipeToExitView;
	private Unbinder mUnbinder;
	/**
	 * Makes only the first qualifying touch on the exit control dismiss the dialog; onResume
	 * clears it again.
	 */
	private boolean isSwipeExitButtonBusy;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// A root left over from an earlier creation is detached from its parent before a new one
		// is inflated in its place.
		if (mRootView != null)
		{
			final ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null)
			{
				parent.removeView(mRootView);
			}
		}

		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_help, container, false);
		mUnbinder = ButterKnife.bind(HelpFragment.this, mRootView);
		// Needs mRootView to be set already, and does nothing if setWebView was never called.
		initWebView();

		setDialogContentLayout(R.layout.fragment_help);
		setAnimation(R.style.DialogAnimationInOut);

		// The web view was added after inflation, so without this it would cover the exit control.
		mSwipeToExitView.bringToFront();

		return mRootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		isSwipeExitButtonBusy = false;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Clears mSwipeToExitView and its touch listener; a second call throws.
		mUnbinder.unbind();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Removes the caller-supplied web view so it has no parent once the dialog closes.
		mRootView.removeView(mWebView);
		super.onDismiss(dialog);
	}

	public static HelpWebView createHelpWebView(Context context)
	{
		HelpWebView Webview = new HelpWebView(context);
		Webview.setHorizontalScrollBarEnabled(false);
		Webview.setBackgroundColor(ContextCompat.getColor(context, R.color.help_background_color));
		// Returning true after loading the URL keeps every clicked link inside this same view.
		Webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});

		return Webview;
	}

	public void setWebView(HelpWebView webView)
	{

		// A null argument is ignored, so any web view set earlier stays in place.
		if (webView == null)
		{
			return;
		}
		this.mWebView = webView;
	}

	private void initWebView()
	{
		if (mWebView == null)
		{
			return;
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mRootView.addView(mWebView, layoutParams);
		// Scroll reports drive the exit control's fade, and a downward fling closes the dialog.
		mWebView.setOnScrollListener(new HelpWebView.OnScrollChangeListener()
		{
			@Override
			public void onScroll(int scrollX, int scrollY)
			{
				setExitButtonOpacity(scrollY);
			}

			@Override
			public void onFlingDown()
			{
				dismiss();
			}
		});
	}

	// Fades the exit button out as the help page scrolls down and disables its click once invisible
	private void setExitButtonOpacity(int scrollY)
	{
		float opacity;
		if (scrollY <= OPACITY_THRESHOLD)
		{
			opacity = 1.0f;
			mSwipeToExitView.setOnClickListener(HelpFragment.this);
		}
		else if (scrollY >= (OPACITY_THRESHOLD + OPACITY_RANGE))
		{
			opacity = 0.0f;
			// With no click listener, taps on the invisible control do nothing.
			mSwipeToExitView.setOnClickListener(null);
		}
		else
		{
			// Worked example: scrollY 225 gives raw 75, so the opacity is 1 - 75/150 = 0.5.
			float raw_opacity = (float) (scrollY - OPACITY_THRESHOLD);
			opacity = 1.0f - raw_opacity / OPACITY_RANGE;
			mSwipeToExitView.setOnClickListener(HelpFragment.this);
		}

		mSwipeToExitView.setAlpha(opacity);
	}

	@Override
	public void onClick(View v)
	{
		// Only the exit container's id dismisses; clicks from any other view are ignored.
		switch (v.getId())
		{
			case R.id.swipe_exit_container:
				dismiss();
				break;
		}
	}

	@Override
	public void dismiss()
	{
		// mWebView stays null when setWebView was never given one.
		if (mWebView != null)
		{
			mRootView.removeView(mWebView);
		}
		super.dismiss();
	}

	@OnTouch(R.id.swipe_exit_container)
	protected boolean exitButtonTouched(View view, MotionEvent motionEvent)
	{
		// Dismisses only while the control is at least partly visible and no earlier touch has
		// already done so. The method returns true, so it consumes every touch event on the
		// control.
		if (!isSwipeExitButtonBusy && view.getAlpha() > 0.0f)
		{
			dismiss();
			isSwipeExitButtonBusy = true;
		}
		return true;
	}
}
