/*
 * Looks up each view the security screen needs in an inflated layout, assigns it to the matching
 * field of SecurityFragment, and wires seven of those views to handler methods through debouncing
 * click listeners. The fragment's fields hold every looked-up view, while this object keeps only
 * the seven clickable ones, so unbind can detach their listeners. Any id missing from the layout,
 * or a view of the wrong type, fails construction with an exception naming the field or method.
 * unbind nulls the fragment's fields, removes the listeners and may run only once.
 */
package com.veltemex.eas.android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.FaultBanner;

public class SecurityFragment_ViewBinding implements Unbinder
{
	/**
	 * Set from construction until unbind; null afterwards marks the bindings as cleared.
	 */
	private SecurityFragment target;

	/**
	 * These seven are kept only so unbind can remove their click listeners; the fragment's own
	 * fields are cleared separately.
	 */
	private View outerCircleView;
	private View panelNameContainerView;
	private View area1OuterCircleView;
	private View area2OuterCircleView;
	private View helpContainerView;
	private View topTooltipContainerView;
	private View sleepArmTooltipCloseButtonView;

	public SecurityFragment_ViewBinding(final SecurityFragment target, View source)
	{
		this.target = target;

		View view;
		// The description string ends up in the failure message when the id is absent, naming both
		// the field and the handler it feeds.
		view = Utils.findRequiredView( source, R.id.outerCircle, "field 'mOuterCircle' and " +
				"method 'onClick'" );
		// castView checks the found view is an ImageView; the same view is also kept untyped in
		// outerCircleView for unbinding.
		target.mOuterCircle = Utils.castView( view, R.id.outerCircle, "field 'mOuterCircle'",
				ImageView.class );
		outerCircleView = view;
		// The debouncing listener ignores rapid repeat taps, so a double tap calls onClick once.
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClick( p0 );
			}
		} );
		// Plain fields with no listener: findRequiredViewAsType does the lookup and type check in
		// one step, and no local copy is needed.
		target.mCenterImageView = Utils.findRequiredViewAsType( source, R.id.centerImageView,
				"field " + "'mCenterImageView'", ImageView.class );
		target.mHintTextView = Utils.findRequiredViewAsType( source, R.id.hintTextView,
				"field 'mHintTextView'", TextView.class );
		target.mStatusTextView = Utils.findRequiredViewAsType( source, R.id.statusTextView,
				"field 'mStatusTextView'", TextView.class );
		// Stored as a plain View, so any widget type at this id is accepted.
		target.mLargeButton = Utils.findRequiredView( source, R.id.largeButton, "field " +
				"'mLargeButton'" );
		target.mLargeButtonIcon = Utils.findRequiredViewAsType( source, R.id.buttonIcon, "field " +
				"'mLargeButtonIcon'", ImageView.class );
		target.mPanicTextView = Utils.findRequiredViewAsType( source, R.id.panicText, "field " +
				"'mPanicTextView'", TextView.class );
		target.mLargeButtonTextView = Utils.findRequiredViewAsType( source, R.id.buttonText,
				"field 'mLargeButtonTextView'", TextView.class );
		target.mTimeTextView = Utils.findRequiredViewAsType( source, R.id.timeTextView, "field " +
				"'mTimeTextView'", TextView.class );
		target.mSecTextView = Utils.findRequiredViewAsType( source, R.id.timeSecTextView, "field " +
				"'mSecTextView'", TextView.class );
		target.mMinTextView = Utils.findRequiredViewAsType( source, R.id.timeMinTextView, "field " +
				"'mMinTextView'", TextView.class );
		target.mPanelNameTextView = Utils.findRequiredViewAsType( source, R.id.panel_name, "field "
				+ "'mPanelNameTextView'", TextView.class );
		// The container is both a field and a click target, so the same view goes to the fragment
		// and to the local kept for unbinding.
		view = Utils.findRequiredView( source, R.id.panel_name_container, "field " +
				"'mPanelNameContainer' and method 'onPanelTitleClicked'" );
		target.mPanelNameContainer = view;
		panelNameContainerView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				// The handler takes no argument, so the tapped view is not passed on.
				target.onPanelTitleClicked();
			}
		} );
		target.mOfflineText = Utils.findRequiredViewAsType( source, R.id.offlineText, "field " +
				"'mOfflineText'", TextView.class );
		// The layout must hold a FaultBanner at this id or the cast fails.
		target.mFaultBanner = Utils.findRequiredViewAsType( source, R.id.fault_banner, "field " +
				"'mFaultBanner'", FaultBanner.class );
		target.mSleepArmTooltip = Utils.findRequiredViewAsType( source, R.id.sleepArm_tooltip,
				"field " + "'mSleepArmTooltip'", ConstraintLayout.class );
		target.mSleepArmArrow = Utils.findRequiredViewAsType( source, R.id.sleepArm_up_arrow,
				"field " + "'mSleepArmArrow'", ImageView.class );
		// Both the single-area and the multi-area containers are bound at once, as plain Views.
		target.mSingleAreaView = Utils.findRequiredView( source, R.id.singleAreaView, "field " +
				"'mSingleAreaView'" );
		target.mMultiAreaView = Utils.findRequiredView( source, R.id.multiAreaView, "field " +
				"'mMultiAreaView'" );
		target.mArea1NameTextView = Utils.findRequiredViewAsType( source, R.id.area1Name, "field "
				+ "'mArea1NameTextView'", TextView.class );
		target.mArea1CenterImageView = Utils.findRequiredViewAsType( source,
				R.id.centerArea1ImageView, "field 'mArea1CenterImageView'", ImageView.class );
		// Area 1's status image is a field and a click target; taps pass the tapped view to
		// onClickArea1. Area 2 below mirrors it with its own ids and onClickArea2.
		view = Utils.findRequiredView( source, R.id.area1StatusImage, "field " +
				"'mArea1OuterCircle' and method 'onClickArea1'" );
		target.mArea1OuterCircle = Utils.castView( view, R.id.area1StatusImage, "field " +
				"'mArea1OuterCircle'", ImageView.class );
		area1OuterCircleView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickArea1( p0 );
			}
		} );
		target.mArea2NameTextView = Utils.findRequiredViewAsType( source, R.id.area2Name, "field "
				+ "'mArea2NameTextView'", TextView.class );
		target.mArea2CenterImageView = Utils.findRequiredViewAsType( source,
				R.id.centerArea2ImageView, "field 'mArea2CenterImageView'", ImageView.class );
		view = Utils.findRequiredView( source, R.id.area2StatusImage, "field " +
				"'mArea2OuterCircle' and method 'onClickArea2'" );
		target.mArea2OuterCircle = Utils.castView( view, R.id.area2StatusImage, "field " +
				"'mArea2OuterCircle'", ImageView.class );
		area2OuterCircleView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickArea2( p0 );
			}
		} );
		target.mGripper = Utils.findRequiredViewAsType( source, R.id.gripperImage, "field " +
				"'mGripper'", LinearLayout.class );
		// Each area's arming view has its own hint, status, time, seconds and minutes text views,
		// with ids suffixed Area1 or Area2.
		target.mMultiAreaDelayView = Utils.findRequiredView( source, R.id.multiAreaDelayView,
				"field 'mMultiAreaDelayView'" );
		target.mArmingArea1View = Utils.findRequiredView( source, R.id.armingArea1View, "field " +
				"'mArmingArea1View'" );
		target.mArmingArea2View = Utils.findRequiredView( source, R.id.armingArea2View, "field " +
				"'mArmingArea2View'" );
		target.mHintTextViewArmingArea1 = Utils.findRequiredViewAsType( source,
				R.id.hintTextViewArmingArea1, "field 'mHintTextViewArmingArea1'", TextView.class );
		target.mStatusTextViewArmingArea1 = Utils.findRequiredViewAsType( source,
				R.id.statusTextViewArmingArea1, "field 'mStatusTextViewArmingArea1'", TextView
						.class );
		target.mTimeTextViewArmingArea1 = Utils.findRequiredViewAsType( source,
				R.id.timeTextViewArmingArea1, "field 'mTimeTextViewArmingArea1'", TextView.class );
		target.mSecTextViewArmingArea1 = Utils.findRequiredViewAsType( source,
				R.id.timeSecTextViewArmingArea1, "field 'mSecTextViewArmingArea1'", TextView.class
		);
		target.mMinTextViewArmingArea1 = Utils.findRequiredViewAsType( source,
				R.id.timeMinTextViewArmingArea1, "field 'mMinTextViewArmingArea1'", TextView.class
		);
		target.mHintTextViewArmingArea2 = Utils.findRequiredViewAsType( source,
				R.id.hintTextViewArmingArea2, "field 'mHintTextViewArmingArea2'", TextView.class );
		target.mStatusTextViewArmingArea2 = Utils.findRequiredViewAsType( source,
				R.id.statusTextViewArmingArea2, "field 'mStatusTextViewArmingArea2'", TextView
						.class );
		target.mTimeTextViewArmingArea2 = Utils.findRequiredViewAsType( source,
				R.id.timeTextViewArmingArea2, "field 'mTimeTextViewArmingArea2'", TextView.class );
		target.mSecTextViewArmingArea2 = Utils.findRequiredViewAsType( source,
				R.id.timeSecTextViewArmingArea2, "field 'mSecTextViewArmingArea2'", TextView.class
		);
		target.mMinTextViewArmingArea2 = Utils.findRequiredViewAsType( source,
				R.id.timeMinTextViewArmingArea2, "field 'mMinTextViewArmingArea2'", TextView.class
		);
		// This and the next two views have no field in the fragment; these locals are the only
		// references to them here.
		view = Utils.findRequiredView( source, R.id.help_container, "method 'showHelp'" );
		helpContainerView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.showHelp();
			}
		} );
		view = Utils.findRequiredView( source, R.id.top_tooltip_container, "method " +
				"'tooltipClicked'" );
		topTooltipContainerView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				// tooltipClicked receives the tapped view, unlike showHelp and
				// onClickCloseSleepArmTooltipButton, which take no argument.
				target.tooltipClicked( p0 );
			}
		} );
		view = Utils.findRequiredView( source, R.id.sleepArm_tooltip_close_button, "method " +
				"'onClickCloseSleepArmTooltipButton'" );
		sleepArmTooltipCloseButtonView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClickCloseSleepArmTooltipButton();
			}
		} );
	}

	@Override
	public void unbind()
	{
		// The local copy lets the field be cleared first while the fragment's fields are still
		// reachable below.
		SecurityFragment target = this.target;
		// A second unbind throws instead of dereferencing views that were already released.
		if( target == null )
		{
			throw new IllegalStateException( "Bindings already cleared." );
		}
		this.target = null;
		// After this block every bound field of the fragment reads null, so fragment code running
		// after unbind must not use them.
		target.mOuterCircle = null;
		target.mCenterImageView = null;
		target.mHintTextView = null;
		target.mStatusTextView = null;
		target.mLargeButton = null;
		target.mLargeButtonIcon = null;
		target.mPanicTextView = null;
		target.mLargeButtonTextView = null;
		target.mTimeTextView = null;
		target.mSecTextView = null;
		target.mMinTextView = null;
		target.mPanelNameTextView = null;
		target.mPanelNameContainer = null;
		target.mOfflineText = null;
		target.mFaultBanner = null;
		target.mSleepArmTooltip = null;
		target.mSleepArmArrow = null;
		target.mSingleAreaView = null;
		target.mMultiAreaView = null;
		target.mArea1NameTextView = null;
		target.mArea1CenterImageView = null;
		target.mArea1OuterCircle = null;
		target.mArea2NameTextView = null;
		target.mArea2CenterImageView = null;
		target.mArea2OuterCircle = null;
		target.mGripper = null;
		target.mMultiAreaDelayView = null;
		target.mArmingArea1View = null;
		target.mArmingArea2View = null;
		target.mHintTextViewArmingArea1 = null;
		target.mStatusTextViewArmingArea1 = null;
		target.mTimeTextViewArmingArea1 = null;
		target.mSecTextViewArmingArea1 = null;
		target.mMinTextViewArmingArea1 = null;
		target.mHintTextViewArmingArea2 = null;
		target.mStatusTextViewArmingArea2 = null;
		target.mTimeTextViewArmingArea2 = null;
		target.mSecTextViewArmingArea2 = null;
		target.mMinTextViewArmingArea2 = null;

		// Each listener is removed before its reference is dropped, since afterwards the view
		// could no longer be reached; a view that outlives the binding then no longer calls into
		// the fragment.
		this.outerCircleView.setOnClickListener( null );
		this.outerCircleView = null;
		this.panelNameContainerView.setOnClickListener( null );
		this.panelNameContainerView = null;
		this.area1OuterCircleView.setOnClickListener( null );
		this.area1OuterCircleView = null;
		this.area2OuterCircleView.setOnClickListener( null );
		this.area2OuterCircleView = null;
		this.helpContainerView.setOnClickListener( null );
		this.helpContainerView = null;
		this.topTooltipContainerView.setOnClickListener( null );
		this.topTooltipContainerView = null;
		this.sleepArmTooltipCloseButtonView.setOnClickListener( null );
		this.sleepArmTooltipCloseButtonView = null;
	}
}
