// Stand-in for androidx.renderscript.ScriptIntrinsicBlur, written from the app's callers
// (util/RSBlurProcessor): a separable Gaussian blur of each ARGB channel, in Java.
package androidx.renderscript;

public class ScriptIntrinsicBlur {

    private float mRadius = 5f;
    private Allocation mInput;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        // The element is ignored here, while the library's create throws unless the element is U8
        // or U8_4.
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            // The library throws RSIllegalArgumentException here instead.
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        mRadius = radius;
    }

    public void setInput(Allocation ain) {
        mInput = ain;
    }

    /** Blurs the input into aout; both may be the same allocation. */
    public void forEach(Allocation aout) {
        int w = mInput.mX;
        int h = mInput.mY;
        int r = (int) Math.ceil(mRadius);
        float sigma = 0.4f * mRadius + 0.6f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] tmp = new int[w * h];
        // Rows first into tmp, then columns into the output.
        pass(mInput.mCells, tmp, h, w, w, 1, kernel, r);
        pass(tmp, aout.mCells, w, h, 1, w, kernel, r);
    }

    public void destroy() {
        mInput = null;
    }

    /** Convolves each of `lines` lines of `len` cells; edges repeat the border cell. */
    private static void pass(int[] in, int[] out, int lines, int len, int lineStep, int step,
                             float[] kernel, int r) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int p = 0; p < len; p++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int i = -r; i <= r; i++) {
                    int c = in[base + Math.max(0, Math.min(len - 1, p + i)) * step];
                    float f = kernel[i + r];
                    a += f * (c >>> 24);
                    red += f * ((c >> 16) & 0xff);
                    g += f * ((c >> 8) & 0xff);
                    b += f * (c & 0xff);
                }
                out[base + p * step] = channel(a) << 24 | channel(red) << 16 | channel(g) << 8 | channel(b);
            }
        }
    }

    private static int channel(float v) {
        return Math.min(255, Math.round(v));
    }
}
