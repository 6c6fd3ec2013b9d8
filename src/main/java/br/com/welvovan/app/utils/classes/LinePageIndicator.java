/*
 * Draws one horizontal line per page, each lineWidth long with gapWidth between, centred in the
 * view. The current page's line is drawn at full alpha and the others at 102 of 255.
 */
package br.com.welvovan.app.utils.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A row of short lines, one per page of the bound ViewPager: the current page's opaque, the others
 * faded.
 */
public class LinePageIndicator extends PagerIndicatorView {

    /**
     * Not final because setLineWidth changes it; both lengths scale with density.
     */
    private float lineWidth = 12 * density;
    private final float gapWidth = 4 * density;

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(density);
    }

    /**
     * The stroke width is also the wanted height, so a change needs a new layout as well as a
     * redraw.
     */
    public void setStrokeWidth(float strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
        requestLayout();
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // The width is n lines plus n-1 gaps. At density 2, 4 pages give 4*24 + 3*8 = 120 pixels
        // plus padding; with no pages it is padding only.
        setWantedDimension(getPaddingLeft() + getPaddingRight() + (count > 0 ? count * lineWidth + (count - 1) * gapWidth : 0),
                getPaddingTop() + getPaddingBottom() + paint.getStrokeWidth(), widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // left is where the first line starts. With width 200 and the 4 lines above it is 40, and
        // the lines span 40-64, 72-96, 104-128 and 136-160.
        float left = (getWidth() - count * lineWidth - (count - 1) * gapWidth) / 2;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // 102 of 255 is 40% opacity. The alpha is set for every line because the one paint is
            // reused for all of them.
            paint.setAlpha(i == currentPage ? 255 : 102);
            float start = left + i * (lineWidth + gapWidth);
            canvas.drawLine(start, centerY, start + lineWidth, centerY, paint);
        }
    }
}
