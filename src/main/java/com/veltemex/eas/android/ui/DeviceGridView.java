package com.veltemex.eas.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView.
 * The height is always measured with a very large AT_MOST limit so the grid expands to
 * show all of its items instead of being truncated by its scrolling parent.
 */
public class DeviceGridView extends GridView {


    public DeviceGridView(Context context) {
        super(context);
    }

    public DeviceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two
        // bits hold the mode; a larger value would spill into the mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
