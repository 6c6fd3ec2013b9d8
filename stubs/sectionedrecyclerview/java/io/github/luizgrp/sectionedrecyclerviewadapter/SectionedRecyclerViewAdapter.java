package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the sectionedrecyclerviewadapter library's adapter (not served here): lays the
 * added sections out in order, each as its header then its items, and hands creation and binding
 * to the section a position falls in. View types are 2 * section index (+1 for items).
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<StatelessSection> sections = new ArrayList<>();

    /**
     * Returns nothing, unlike the library, which returns the section's generated tag.
     */
    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            // Every section counts, unlike the library, which skips sections set invisible.
            count += 1 + section.getContentItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = locate(position);
        return 2 * row[0] + (row[1] < 0 ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        boolean isHeader = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(isHeader ? section.headerResourceId : section.itemResourceId, parent, false);
        return isHeader ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = locate(position);
        StatelessSection section = sections.get(row[0]);
        if (row[1] < 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, row[1]);
        }
    }

    /**
     * The section index of a position and the item's index in that section (-1 for its header).
     */
    private int[] locate(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = 1 + sections.get(i).getContentItemsTotal();
            if (position < size) {
                return new int[]{i, position - 1};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("Position past the last section");
    }
}
