package br.com.welvovan.app.utils.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The username field: draws an "@" before the text, which is not part of getText().
 */
public class PrefixEditText extends AppCompatEditText {

    private static final String PREFIX = "@";
    /**
     * -1 until the first measure. After that it holds the layout's own left padding, where the "@"
     * is drawn.
     */
    private int prefixLeft = -1;

    public PrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text is moved right by the prefix's width once, from the padding the layout gave.
        if (prefixLeft < 0) {
            // Runs only once. Doing it on every measure would widen the padding again each time.
            prefixLeft = getPaddingLeft();
            setPadding(prefixLeft + (int) getPaint().measureText(PREFIX), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Adding the scroll keeps the "@" fixed beside the text as the field scrolls. The y is the
        // first line's baseline, returned by getLineBounds.
        canvas.drawText(PREFIX, prefixLeft + getScrollX(), getLineBounds(0, null), getPaint());
    }
}
