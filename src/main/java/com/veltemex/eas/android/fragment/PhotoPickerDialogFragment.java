/*
 * A bottom sheet offering two photo actions, take or choose from gallery, that passes the tapped
 * choice to a registered Callback and then closes. setupDialog inflates the layout, binds both
 * buttons to onClick through ButterKnife and attaches a sheet-state listener, so dragging the
 * sheet fully hidden also dismisses the dialog. onClick stores the current time under
 * "share_timestamp" in the user config before routing by view id. onDestroyView releases the
 * binding made in setupDialog.
 */
package com.veltemex.eas.android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.util.EasCfg;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Date;

public class PhotoPickerDialogFragment extends BottomSheetDialogFragment implements
		View.OnClickListener
{
	public interface Callback
	{
		void onTakeClicked();

		void onChooseClicked();
	}

	private Unbinder mUnbinder = null;
	private Callback mCallback = null;

	/**
	 * Dismisses once the sheet reaches STATE_HIDDEN, so swiping it away ends the dialog; slide
	 * progress is ignored.
	 */
	private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior
			.BottomSheetCallback()
	{
		@Override
		public void onStateChanged(View bottomSheet, int newState)
		{
			if( newState == BottomSheetBehavior.STATE_HIDDEN )
			{
				dismiss();
			}
		}

		@Override
		public void onSlide(View bottomSheet, float slideOffset)
		{
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public void setCallback(Callback callback)
	{
		// A null argument is ignored, so an earlier callback stays in place.
		if( callback != null )
		{
			mCallback = callback;
		}
	}

	@Override
	public void setupDialog(Dialog dialog, int style)
	{
		super.setupDialog(dialog, style);
		View contentView = View.inflate( getContext(), R.layout.dialog_photo_pick, null );
		dialog.setContentView( contentView );
		mUnbinder = ButterKnife.bind( this, contentView );

		// The cast expects the content's parent to be laid out by a CoordinatorLayout; only a
		// BottomSheetBehavior found there gets the hide listener.
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
				((View) contentView.getParent()).getLayoutParams();
		CoordinatorLayout.Behavior behavior = params.getBehavior();
		if( behavior != null && behavior instanceof BottomSheetBehavior )
		{
			((BottomSheetBehavior) behavior).setBottomSheetCallback( mBottomSheetBehaviorCallback );
		}
	}

	@Override
	@OnClick({ R.id.take_photo, R.id.choose_from_gallery })
	public void onClick(View v)
	{
		// With no callback a tap does nothing: no timestamp is written and the sheet stays open.
		if( mCallback == null )
		{
			return;
		}

		// Milliseconds since the epoch, written before either callback runs.
		EasCfg.getUserCfg().writeLong( "share_timestamp", new Date().getTime() ).apply();

		switch( v.getId() )
		{
			case R.id.take_photo:
				{
					mCallback.onTakeClicked();
					break;
				}
			case R.id.choose_from_gallery:
				{
					mCallback.onChooseClicked();
					break;
				}
		}

		// Reached after either button, so the sheet closes once its callback returns.
		this.dismiss();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// mUnbinder comes from setupDialog; a second unbind on the same binding throws.
		mUnbinder.unbind();
	}
}
