/*
 * Shows the password as plain text while a finger is held on the end compound drawable, and masks
 * it again when the finger lifts. onTouchEvent swaps the transformation method on ACTION_DOWN and
 * ACTION_UP, with mIsHold linking the two. Other touches go to EditText.
 */
package com.veltemex.eas.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class PasswordEditText extends EditText {
	/**
	 * Gives the position of the end drawable in the start, top, end, bottom array from
	 * getCompoundDrawablesRelative.
	 */
	private static final int DRAWABLE_END = 2;
	private static final String TAG = PasswordEditText.class.getSimpleName();
	private boolean mIsHold;

	public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasswordEditText(Context context) {
		super(context);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Reveal the password while the end drawable is held
				Drawable endDrawable = getCompoundDrawablesRelative()[DRAWABLE_END];
				if (endDrawable != null) {
					// The hit area is the rightmost strip, as wide as the drawable's bounds.
					if (event.getRawX() >= (this.getRight() - endDrawable.getBounds().width())) {
						mIsHold = true;
						setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						// Moves the cursor back to the end of the text after the switch.
						setSelection(getText().length());
						// Consuming the down keeps EditText from handling this touch.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Once a hold began on the drawable, lifting the finger anywhere masks the text
				// again.
				if (mIsHold) {
					mIsHold = false;
					setTransformationMethod(PasswordTransformationMethod.getInstance());
					setSelection(getText().length());
					return true;
				}
				break;
		}
		return super.onTouchEvent(event);
	}
}
