// Stand-in for castorflex VerticalViewPager, written from the app's callers (ui/EasVerticalViewPager,
// activity/MainActivity). Replaces com.github.castorflex.verticalviewpager:library, whose ViewPager
// fork takes android.support.v4 types. Here androidx's ViewPager pages vertically: it sees touch
// events with X and Y swapped, and a page transformer moves the pages up and down.
package fr.castorflex.android.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Undo the horizontal offset and place the page the same fraction above/below.
                page.setTranslationX(-position * page.getWidth());
                page.setTranslationY(position * page.getHeight());
            }
        });
        // The edge glow would be drawn at the left and right sides.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(swapXY(ev));
        swapXY(ev);
        return handled;
    }

    /** Children that can scroll vertically keep the drag (x, y arrive swapped). */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return childCanScroll(v, checkV, dx,
                y * getWidth() / Math.max(1, getHeight()), x * getHeight() / Math.max(1, getWidth()));
    }

    private static boolean childCanScroll(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int cx = x + v.getScrollX();
            int cy = y + v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (cx >= child.getLeft() && cx < child.getRight() && cy >= child.getTop() && cy < child.getBottom()
                        && childCanScroll(child, true, dy, cx - child.getLeft(), cy - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollVertically(-dy);
    }

    /** Maps X onto Y and Y onto X in proportion to the view's size; applying it twice restores. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }
}
