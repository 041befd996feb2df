/*
 * Shows an indeterminate busy indicator: each constructor inflates a layout into this container
 * and starts it hidden, and show() switches visibility together with a spin animation on the
 * circle image.
 */
package com.veltemex.eas.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veltemex.eas.android.R;

public class BusySpinner extends ConstraintLayout {

    ImageView mCenterIcon;
    ImageView mCircleSpinner;
    LayoutInflater mInflater;
    public BusySpinner(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public BusySpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public BusySpinner(Context context,AttributeSet attrs)
    {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init();
    }

    private void init()
    {
        View rootView = mInflater.inflate(R.layout.view_busy_spinner, this, true);
        mCenterIcon = rootView.findViewById(R.id.imageView_indicator_bkg);
        mCircleSpinner = rootView.findViewById(R.id.spinner_circle);
        // Starts hidden so the spinner takes no space until show(true) is called.
        this.setVisibility(View.GONE);
    }

    public void show(boolean show)
    {
        if (show)
        {
            // The animation is loaded anew on each show, so a repeated call restarts the spin from
            // its start.
            Animation spin = AnimationUtils.loadAnimation(this.getContext(), R.anim.progress_spinner);
            mCircleSpinner.startAnimation(spin);
            this.setVisibility(View.VISIBLE);
        }
        else
        {
            // Clearing the animation when hiding stops the spin from running on a view that is
            // gone.
            mCircleSpinner.clearAnimation();
            this.setVisibility(View.GONE);
        }
    }
}
