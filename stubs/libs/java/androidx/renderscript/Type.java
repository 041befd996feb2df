// Stand-in for androidx.renderscript.Type, written from the app's callers (util/RSBlurProcessor):
// a 2D size of four-channel cells.
package androidx.renderscript;

public class Type {

    final int mX;
    final int mY;

    private Type(int x, int y) {
        mX = x;
        mY = y;
    }

    public static class Builder {
        private int mX;
        private int mY;

        public Builder(RenderScript rs, Element e) {
        }

        public Builder setX(int value) {
            // Unlike the library, values below 1 pass unchecked.
            mX = value;
            return this;
        }

        public Builder setY(int value) {
            mY = value;
            return this;
        }

        // Only the base level is kept; the blur never reads mipmaps.
        public Builder setMipmaps(boolean value) {
            return this;
        }

        public Type create() {
            return new Type(mX, mY);
        }
    }
}
