/*
 * Wires both picker buttons of an inflated view to the fragment's onClick through debouncing
 * listeners, and keeps the two button views so unbind can detach them. Building it requires both
 * ids in the view; unbind may run only once.
 */
package com.veltemex.eas.android.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class PhotoPickerDialogFragment_ViewBinding implements Unbinder
{
	private PhotoPickerDialogFragment target;

	private View chooseFromGalleryView;
	private View takePhotoView;

	public PhotoPickerDialogFragment_ViewBinding(final PhotoPickerDialogFragment target,
			View source)
	{
		this.target = target;

		View view;
		// findRequiredView fails with an exception naming this description when the id is absent
		// from the view.
		view = Utils.findRequiredView( source, R.id.choose_from_gallery, "method 'onClick'" );
		chooseFromGalleryView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClick( p0 );
			}
		} );
		view = Utils.findRequiredView( source, R.id.take_photo, "method 'onClick'" );
		takePhotoView = view;
		view.setOnClickListener( new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClick( p0 );
			}
		} );
	}

	@Override
	public void unbind()
	{
		// A null target marks bindings already cleared, so a second unbind throws instead of
		// touching null views.
		if( this.target == null )
		{
			throw new IllegalStateException( "Bindings already cleared." );
		}
		this.target = null;
		this.chooseFromGalleryView.setOnClickListener( null );
		this.chooseFromGalleryView = null;
		this.takePhotoView.setOnClickListener( null );
		this.takePhotoView = null;
	}
}
