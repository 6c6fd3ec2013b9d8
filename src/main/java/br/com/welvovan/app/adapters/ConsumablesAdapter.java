/*
 * A sectioned list uses this as one section: a header that shows the title, followed by one row
 * per product. The header view is built and bound here. Each product row's holder and binding come
 * from an inner adapter that is built once, over the same products list. Because of this, the
 * section's row count and the inner adapter both read that one list.
 */
package br.com.welvovan.app.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.Product;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

/**
 * Titled section of a party's products; the rows are created and bound by an
 * ItemsFromCategoriesAdapter, so + and - work on the same party's shopping cart.
 */
public class ConsumablesAdapter extends StatelessSection {

    private String title;
    private List<Product> products;
    private ItemsFromCategoriesAdapter itemsAdapter;

    public ConsumablesAdapter(Activity activity, Fragment fragment, String title, List<Product> products, String partyId) {
        // The library inflates these two layouts and hands the views to getHeaderViewHolder and
        // getItemViewHolder.
        super(R.layout.recycler_header_item, R.layout.recycler_consumable_item);
        this.title = title;
        this.products = products;
        // This inner adapter is never attached to a RecyclerView itself. It is used only to create
        // and bind this section's rows.
        itemsAdapter = new ItemsFromCategoriesAdapter(activity, products, partyId);
    }

    @Override
    public int getContentItemsTotal() {
        // A null list counts as zero rows, so the section shows only its header.
        return (products != null ? products.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // The inner holder class is non-static, so it must be created through this adapter
        // instance to get the view lookups that its binding expects.
        return itemsAdapter.new VHItem(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is passed straight through, so it must index the same products list that
        // the inner adapter was built with.
        itemsAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new VHHeader(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ((VHHeader) holder).itemHeader.setText(title);
    }

    class VHHeader extends RecyclerView.ViewHolder {

        AppCompatTextView itemHeader;

        VHHeader(View itemView) {
            super(itemView);
            itemHeader = (AppCompatTextView) itemView.findViewById(R.id.item_header);
        }
    }
}
