// Stand-in for BlurDialogFragment's BlurDialogEngine (fr.tvbarthel.lib.blurdialogfragment),
// written from the app's caller (fragment/EasBlurDialogFragment); replaces the unserved library.
// It draws the activity's window into a down-scaled bitmap, blurs it and lays it over the
// activity, behind the dialog's window, until the dialog goes away.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;
import androidx.renderscript.Type;

public class BlurDialogEngine {

    private static final String TAG = "BlurDialogEngine";

    private Activity mActivity;
    private int mBlurRadius = 8;
    private float mDownScaleFactor = 4f;
    private boolean mDebug;
    private boolean mBlurActionBar;
    private boolean mUseRenderScript;
    private ImageView mBlurredView;

    public BlurDialogEngine(Activity holdingActivity) {
        mActivity = holdingActivity;
    }

    public void setBlurRadius(int radius) {
        mBlurRadius = radius;
    }

    public void setDownScaleFactor(float factor) {
        mDownScaleFactor = factor;
    }

    public void debug(boolean enable) {
        mDebug = enable;
    }

    /** False leaves the status and action bars unblurred (only the content area is covered). */
    public void setBlurActionBar(boolean blurActionBar) {
        mBlurActionBar = blurActionBar;
    }

    public void setUseRenderScript(boolean useRenderScript) {
        mUseRenderScript = useRenderScript;
    }

    /** Shows the blurred background; a retained dialog takes a new snapshot every time. */
    public void onResume(boolean retainedInstance) {
        if (mBlurredView != null && !retainedInstance) {
            return;
        }
        removeBlurredView();
        long start = System.currentTimeMillis();
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        int top = 0;
        if (!mBlurActionBar) {
            int[] location = new int[2];
            mActivity.findViewById(android.R.id.content).getLocationInWindow(location);
            top = location[1];
        }
        int width = (int) (decor.getWidth() / mDownScaleFactor);
        int height = (int) ((decor.getHeight() - top) / mDownScaleFactor);
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / mDownScaleFactor, 1f / mDownScaleFactor);
        canvas.translate(0, -top);
        decor.draw(canvas);
        // The snapshot and the blur run here on the calling thread, and the blurred view shows at
        // once. The library does this work in a background task and fades the blurred view in.
        blur(bitmap);

        mBlurredView = new ImageView(mActivity);
        mBlurredView.setScaleType(ImageView.ScaleType.FIT_XY);
        mBlurredView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, decor.getHeight() - top);
        params.topMargin = top;
        decor.addView(mBlurredView, params);
        if (mDebug) {
            Log.d(TAG, "blurred " + width + "x" + height + " radius " + mBlurRadius + " in "
                    + (System.currentTimeMillis() - start) + " ms");
        }
    }

    public void onDismiss() {
        // This stub removes the blurred view at once, while the library fades it out before
        // removing it.
        removeBlurredView();
    }

    public void onDetach() {
        removeBlurredView();
        mActivity = null;
    }

    private void removeBlurredView() {
        if (mBlurredView != null) {
            ViewGroup parent = (ViewGroup) mBlurredView.getParent();
            if (parent != null) {
                parent.removeView(mBlurredView);
            }
            mBlurredView = null;
        }
    }

    private void blur(Bitmap bitmap) {
        if (mUseRenderScript) {
            RenderScript rs = RenderScript.create(mActivity);
            Allocation allocation = Allocation.createTyped(rs,
                    new Type.Builder(rs, Element.U8_4(rs))
                            .setX(bitmap.getWidth()).setY(bitmap.getHeight()).create());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(Math.min(25, mBlurRadius));
            allocation.copyFrom(bitmap);
            script.setInput(allocation);
            script.forEach(allocation);
            allocation.copyTo(bitmap);
            allocation.destroy();
            script.destroy();
            return;
        }
        // Box blur: rows, then columns, each cell the mean of the 2r+1 cells around it.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Without RenderScript, this stub blurs with two box-blur passes, where the library uses
        // its own stack blur.
        boxPass(pixels, tmp, h, w, w, 1, mBlurRadius);
        boxPass(tmp, pixels, w, h, 1, w, mBlurRadius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void boxPass(int[] in, int[] out, int lines, int len, int lineStep, int step, int r) {
        int n = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int p = 0; p < len; p++) {
                int a = 0, red = 0, g = 0, b = 0;
                for (int i = -r; i <= r; i++) {
                    int c = in[base + Math.max(0, Math.min(len - 1, p + i)) * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                out[base + p * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
