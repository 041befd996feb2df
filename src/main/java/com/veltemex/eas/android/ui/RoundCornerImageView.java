/*
 * Clips its image to a rounded rectangle before drawing. The radius comes from the first
 * RoundCornerImageView styleable attribute, or 4 when that is not set. The radius is passed
 * through Util.dip2px at each draw.
 */
package com.veltemex.eas.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.util.Util;

public class RoundCornerImageView extends AppCompatImageView {
    private final int DEFAULT_RADIUS = 4;
    private int mCornerSize;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView, defStyleAttr, 0);
        // Reads the first attribute of the styleable as an integer.
        mCornerSize = a.getInt(0, DEFAULT_RADIUS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        // Using the same value for the x and y radius gives circular corners over the whole view
        // bounds.
        path.addRoundRect(new RectF(0, 0, w , h),
                Util.dip2px(getContext(), mCornerSize),
                Util.dip2px(getContext(), mCornerSize), Path.Direction.CW);
        // Clipping must happen before super.onDraw so that the image is drawn inside the path.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    /**
     * Nothing is invalidated here, so the new size shows at the next redraw.
     */
    public void setCornerSize(int cornerSize) {
        mCornerSize = cornerSize;
    }
}
