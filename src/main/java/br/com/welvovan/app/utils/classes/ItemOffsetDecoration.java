package br.com.welvovan.app.utils.classes;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same offset, a dimension resource, on every side of each item of a list or grid.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int offset;

    public ItemOffsetDecoration(Context context, @DimenRes int offsetId) {
        offset = context.getResources().getDimensionPixelSize(offsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each side gets the offset, so neighbouring items are two offsets apart: with 8 px, 16 px
        // between items and 8 px at the edges.
        outRect.set(offset, offset, offset, offset);
    }
}
