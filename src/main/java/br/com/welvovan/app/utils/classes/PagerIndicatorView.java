/*
 * Keeps a page-indicator view in step with a ViewPager. Binding registers the view as one of the
 * pager's page-change listeners and records the pager's current item. Each page selection updates
 * currentPage and redraws, and every page event is then passed on to an optional client listener.
 * The paint, density, currentPage and getCount are package-visible so that subclasses in this
 * package can draw the pages from them.
 */
package br.com.welvovan.app.utils.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import br.com.welvovan.app.utils.interfaces.PageIndicator;

/**
 * What the page indicators share: following a ViewPager's pages (as an added listener, so the
 * pager's own listener can still be set) and forwarding its page events.
 */
abstract class PagerIndicatorView extends View implements PageIndicator {

    /**
     * Anti-aliased and white by default; it is shared by whatever drawing a subclass does.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per density-independent pixel, for turning dp sizes into pixels.
     */
    final float density = getResources().getDisplayMetrics().density;
    /**
     * The page shown as selected. It is kept by onPageSelected and setCurrentItem, not read back
     * from the pager.
     */
    int currentPage;
    private ViewPager viewPager;
    /**
     * A client listener that receives the pager's events through this view. It may be null.
     */
    private ViewPager.OnPageChangeListener listener;

    PagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** The pager's page count; 0 before a pager with an adapter is bound. */
    int getCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            // Unregisters from the previous pager, so rebinding does not leave this view receiving
            // two pagers' events.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        if (view != null) {
            view.addOnPageChangeListener(this);
            // Starts from the pager's current item, because onPageSelected reports only later
            // changes.
            currentPage = view.getCurrentItem();
        }
        // The page count may differ with the new pager, so layout and drawing are redone.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // A pager must be bound first. currentPage is also set directly here, so the view shows
        // the item at once.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /** Measures to the wanted size unless the layout fixes it. */
    void setWantedDimension(float width, float height, int widthMeasureSpec, int heightMeasureSpec) {
        // Under UNSPECIFIED resolveSize keeps the wanted size, under AT_MOST it caps it at the
        // limit, and under EXACTLY it takes the spec's size. The ceil rounds a wanted 10.2 pixels
        // up to 11, so the last drawn edge is not cut off.
        setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }
}
