package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Replacement for the sectionedrecyclerviewadapter library's StatelessSection (not served here):
 * a header row and getContentItemsTotal() item rows, inflated from the two layouts given and
 * created and bound by the subclass.
 */
public abstract class StatelessSection {

    final int headerResourceId;
    final int itemResourceId;

    /**
     * Always shown; the library's sections can also be hidden.
     */
    public StatelessSection(int headerResourceId, int itemResourceId) {
        this.headerResourceId = headerResourceId;
        this.itemResourceId = itemResourceId;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
