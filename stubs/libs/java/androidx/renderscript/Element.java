// Stand-in for androidx.renderscript.Element, written from the app's callers
// (util/RSBlurProcessor). Both elements used are four 8-bit channels, kept as one int per cell.
package androidx.renderscript;

public class Element {

    private Element() {
    }

    /**
     * RenderScript caches one element per context; this stub returns a new one.
     */
    public static Element RGBA_8888(RenderScript rs) {
        return new Element();
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
