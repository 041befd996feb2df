// Stand-in for the androidx.renderscript support library (renderscript-v8.jar), written from the
// app's callers (util/RSBlurProcessor and the views and fragments that create it). The work is
// done in plain Java; this context object holds nothing.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
