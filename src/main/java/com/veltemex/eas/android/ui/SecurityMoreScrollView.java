/*
 * Each time the over-scroll callback fires, records whether the view is at its top in the shared
 * VerticalScrollMediator, then lets ScrollView finish the callback.
 */
package com.veltemex.eas.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/*
 * ScrollView that reports through VerticalScrollMediator whether it is scrolled to the top.
 */
public class SecurityMoreScrollView extends ScrollView {
	public SecurityMoreScrollView(Context context) {
		super(context);
	}

	public SecurityMoreScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SecurityMoreScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// A scrollY of 0 or less, at or above the top edge, sets the flag; any positive offset
		// clears it.
		VerticalScrollMediator.getInstance().setScrolledToTop(scrollY <= 0);
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
}
