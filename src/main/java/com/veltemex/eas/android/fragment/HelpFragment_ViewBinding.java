/*
 * Connects a HelpFragment to its inflated view. The constructor finds the swipe-exit view, stores
 * it in the fragment's mSwipeToExitView, and forwards its touch events to exitButtonTouched.
 * unbind undoes both steps and may run only once.
 */
package com.veltemex.eas.android.fragment;

import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class HelpFragment_ViewBinding implements Unbinder
{
	private HelpFragment target;
	private View         swipeExitContainerView;
	
	public HelpFragment_ViewBinding(final HelpFragment target, View source)
	{
		this.target = target;
		
		View view;
		// Throws when the layout lacks this id, naming the field and method in the message.
		view = Utils.findRequiredView(source, R.id.swipe_exit_container, "field 'mSwipeToExitView' and method 'exitButtonTouched'");
		target.mSwipeToExitView = view;
		swipeExitContainerView = view;
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View touchedView, MotionEvent event)
			{
				return target.exitButtonTouched(touchedView, event);
			}
		});
	}
	
	@Override
	public void unbind()
	{
		HelpFragment target = this.target;
		// target is nulled on the first call, so any later call lands here.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;
		
		target.mSwipeToExitView = null;
		
		// Dropping the listener means the view no longer holds a reference to the fragment.
		swipeExitContainerView.setOnTouchListener(null);
		swipeExitContainerView = null;
	}
}
