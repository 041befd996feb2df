/*
 * Provides a button-like container whose label and compound drawables stay centered together.
 * Initialization reads custom attributes, builds one TextView from them and centers it in this
 * RelativeLayout. The public setters later change that TextView's color, text or left drawable,
 * using the stored context for resource lookups.
 */
package com.veltemex.eas.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veltemex.eas.android.R;

public class CenteredDrawableButton extends RelativeLayout {

    private TextView mTextView;

    private Context mContext;

    public CenteredDrawableButton(Context context) {
        super(context);
        initializeView(context, null, 0);
    }

    public CenteredDrawableButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initializeView(context, attrs, 0);
    }

    public CenteredDrawableButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initializeView(context, attrs, defStyleAttr);
    }

    private void initializeView(Context context, AttributeSet attrs, int defStyleAttr) {

	    mContext = context;
        // The numeric indices below are positions in the CenteredDrawableButton styleable array;
        // the array is recycled at the end of this method once every value is read.
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.CenteredDrawableButton,
                defStyleAttr, 0);

        Drawable drawableLeft = typedArray.getDrawable(1);
        Drawable drawableRight = typedArray.getDrawable(3);
        Drawable drawableTop = typedArray.getDrawable(4);
        Drawable drawableBottom = typedArray.getDrawable(0);
        int compoundDrawablePadding = typedArray.getDimensionPixelSize(2, 0);

        CharSequence text = typedArray.getText(5);
	    int textColor = typedArray.getColor(6, -1);
	    ColorStateList textColorStateList = typedArray.getColorStateList(6);
        int textSize = typedArray.getDimensionPixelSize(7, 0);
        int textFontStyle = typedArray.getInt(8, 0);

        // The inner TextView receives the same attribute set as this container, so standard
        // TextView attributes given in the XML also apply to it.
        mTextView = new TextView(context, attrs);
        // Copying the parent's drawable state lets state-list colors and drawables on the label
        // follow the container, and a non-clickable label leaves touch handling to the container.
        mTextView.setDuplicateParentStateEnabled(true);
        mTextView.setClickable(false);

        mTextView.setText(text);
        mTextView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	    if(textColor >= 0)
	    {
		    mTextView.setTextColor(textColor);
	    }
	    // A color state list, when given, is applied after the plain color and so takes its place.
	    if(textColorStateList != null)
	    {
		    mTextView.setTextColor(textColorStateList);
	    }

        // Size is set in raw pixels because getDimensionPixelSize already converted it; 0, the
        // unset default, keeps the TextView's own size.
        if(textSize > 0)
        {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        mTextView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
        mTextView.setCompoundDrawablePadding(compoundDrawablePadding);
        Typeface tf = Typeface.defaultFromStyle(textFontStyle);
        mTextView.setTypeface(tf);

        // Wrap-content plus CENTER_IN_PARENT keeps text and drawables as one block centered in the
        // container whatever its size.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTextView.setLayoutParams(params);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);

        this.addView(mTextView);

        typedArray.recycle();
    }

    public void setTextColor(int colorRes) {
        if (mTextView != null) {
            mTextView.setTextColor(ContextCompat.getColor(mContext, colorRes));
        }
    }

    public void setText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    /**
     * getCompoundDrawables returns left, top, right and bottom in that order, so indices 1 to 3
     * keep the current top, right and bottom drawables while only the left is replaced.
     */
    public void setDrawableLeft(int drawableRes) {
        Drawable[] drawables = mTextView.getCompoundDrawables();
        Drawable newDrawableLeft = mContext.getDrawable(drawableRes);
        mTextView.setCompoundDrawablesWithIntrinsicBounds(newDrawableLeft, drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            mTextView.setVisibility(VISIBLE);
        }
    }
}
