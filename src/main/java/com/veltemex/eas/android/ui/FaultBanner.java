/*
 * Shows a fault message as a header and a sub-header: each constructor inflates the fault layout
 * into this container and keeps its two text views, which the setters then fill.
 */
package com.veltemex.eas.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veltemex.eas.android.R;

public class FaultBanner extends ConstraintLayout {

    TextView mHeader;
    TextView mSubHeader;
    LayoutInflater mInflater;

    public FaultBanner(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public FaultBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public FaultBanner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        init();
    }

    private void init()
    {
        // Attaching to this view makes inflate return this container, so the text views are found
        // among its new children.
        View rootView = mInflater.inflate(R.layout.view_fault, this, true);
        mHeader = rootView.findViewById(R.id.textView_header);
        mSubHeader = rootView.findViewById(R.id.textView_sub_header);
    }

    /**
     * Replaces the header text; relies on init having run, which each constructor does.
     */
    public void setHeader(String header)
    {
        mHeader.setText(header);
    }
    public void setSubHeader(String header)
    {
        mSubHeader.setText(header);
    }

}
