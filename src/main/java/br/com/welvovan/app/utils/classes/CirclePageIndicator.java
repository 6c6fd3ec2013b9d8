/*
 * Draws one circle per page: the current page's is filled and the rest are outlined. Centres are
 * three radii apart, and density, paint, the count and the current page come from the superclass.
 */
package br.com.welvovan.app.utils.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A row of dots, one per page of the bound ViewPager: the current page's filled, the others outlined.
 */
public class CirclePageIndicator extends PagerIndicatorView {

    /**
     * A field initialiser runs after the superclass constructor, so density is already set when
     * this is computed.
     */
    private final float radius = 4 * density;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Each dot is two radii wide with a one-radius gap, so n dots need (3n-1) radii. With
        // radius 8 and 3 dots that is 64 pixels plus padding; with no dots it is padding only.
        setWantedDimension(getPaddingLeft() + getPaddingRight() + (count > 0 ? (3 * count - 1) * radius : 0),
                getPaddingTop() + getPaddingBottom() + 2 * radius + 2, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // left is the first centre: half the leftover width plus one radius. With width 100, 3
        // dots and radius 8, the centres fall at 26, 50 and 74.
        float left = (getWidth() - (3 * count - 1) * radius) / 2 + radius;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + 3 * radius * i, centerY, radius, paint);
        }
    }
}
