// Stand-in for androidx.renderscript.Allocation, written from the app's callers
// (util/RSBlurProcessor): the cells of a Type as ARGB ints, copied from and to a Bitmap.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    final int mX;
    final int mY;
    int[] mCells;

    private Allocation(int x, int y) {
        mX = x;
        mY = y;
        mCells = new int[x * y];
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type.mX, type.mY);
    }

    public void copyFrom(Bitmap b) {
        checkSize(b);
        b.getPixels(mCells, 0, mX, 0, 0, mX, mY);
    }

    public void copyTo(Bitmap b) {
        checkSize(b);
        b.setPixels(mCells, 0, mX, 0, 0, mX, mY);
    }

    public void destroy() {
        mCells = null;
    }

    private void checkSize(Bitmap b) {
        if (b.getWidth() != mX || b.getHeight() != mY) {
            // RenderScript throws RSIllegalArgumentException here instead.
            throw new IllegalArgumentException("Bitmap size does not match the allocation");
        }
    }
}
