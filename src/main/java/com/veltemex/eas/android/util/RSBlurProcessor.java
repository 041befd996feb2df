package com.veltemex.eas.android.util;

import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;
import androidx.renderscript.Type;

public class RSBlurProcessor {

    private RenderScript rs;
    private static final int MAX_RADIUS = 25;
    private static final boolean IS_BLUR_SUPPORTED = true;

    public RSBlurProcessor(RenderScript renderScript) {
        rs = renderScript;
    }

    /**
     * Blurs the given Bitmap and then blurs the result again a number of times according to the passes parameter
     * in order to achieve an even blurrier effect
     */
    public Bitmap blur(Bitmap sentBitmap, float radius, int passes) {
        if (!IS_BLUR_SUPPORTED) return null;

        Bitmap bitmap = sentBitmap;

        // RenderScript currently supports up to a blur radius of 25.
        radius = radius > MAX_RADIUS ? MAX_RADIUS : radius;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Allocation is sized from the bitmap's own width and height, so copyFrom/copyTo below
        // expect a bitmap of the same size, in a 4-byte-per-pixel format.
        Type t = new Type.Builder(rs, Element.RGBA_8888(rs))
                .setX(w)
                .setY(h)
                .setMipmaps(false)
                .create();

        Allocation bitmapAllocation = Allocation.createTyped(rs, t);

        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurScript.setRadius(radius);
        bitmapAllocation.copyFrom(bitmap);
        blurScript.setInput(bitmapAllocation);
        // Input and output are the same allocation, so one forEach always runs; passes only adds
        // extra runs on top, and 0 or a negative value means a single blur.
        blurScript.forEach(bitmapAllocation);
        for (int i = 0; i < passes; i++) {
            blurScript.forEach(bitmapAllocation);
        }

        // Result is written back into the caller's bitmap, so the returned object is sentBitmap
        // itself, now changed.
        bitmapAllocation.copyTo(bitmap);

        bitmapAllocation.destroy();
        blurScript.destroy();

        return bitmap;
    }
}
