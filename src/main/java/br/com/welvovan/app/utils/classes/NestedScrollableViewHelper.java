package br.com.welvovan.app.utils.classes;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

import com.sothree.slidinguppanel.ScrollableViewHelper;

/**
 * Tells the SlidingUpPanelLayout how far a NestedScrollView inside the panel is scrolled, so the
 * panel is dragged only when that view is at its edge.
 */
public class NestedScrollableViewHelper extends ScrollableViewHelper {

    @Override
    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
        if (scrollableView instanceof NestedScrollView) {
            if (isSlidingUp) {
                // Panel sliding up: how far the view is scrolled down from its top, which is 0 at
                // the top.
                return scrollableView.getScrollY();
            }
            NestedScrollView scrollView = (NestedScrollView) scrollableView;
            View child = scrollView.getChildAt(0);
            // Otherwise, how much content lies below the visible area, which is 0 at the bottom.
            // Example: a child bottom of 1500, a height of 600 and a scrollY of 900 give 0.
            return child.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
        }
        return super.getScrollableViewScrollPosition(scrollableView, isSlidingUp);
    }
}
