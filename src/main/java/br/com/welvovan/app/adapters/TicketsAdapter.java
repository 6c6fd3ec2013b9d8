/*
 * Builds one section of a sectioned RecyclerView: a title header followed by rows of ticket
 * products for one party. Each row's add and remove buttons change that party's shopping cart,
 * taken from StateManager once at construction. Each bound row registers a BroadcastReceiver with
 * the cart under the product's combined id; when it fires, the quantity in the row's TextSwitcher
 * is replaced with a slide up or slide down animation. The receiver is kept on the view holder so
 * that rebinding the holder to another product first unregisters the old one.
 */
package br.com.welvovan.app.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.Product;
import br.com.welvovan.app.repository.models.ShoppingCart;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class TicketsAdapter extends StatelessSection {

    private Fragment fragment;
    private List<Product> tickets;
    private String title;
    private Animation in;
    private Animation out;
    private String partyId;
    /**
     * All rows in the section share this single cart for partyId.
     */
    private ShoppingCart shoppingCart;

    public TicketsAdapter(Fragment fragment, String title, List<Product> tickets, String partyId) {
        super(R.layout.recycler_header_item, R.layout.recycler_ticket_item);
        this.fragment = fragment;
        this.tickets = tickets;
        this.title = title;
        this.partyId = partyId;

        initializeVariables();
    }

    @Override
    public int getContentItemsTotal() {
        // A null list counts as a section with no items.
        return (tickets != null ? tickets.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new VHItem(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new VHHeader(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        VHHeader vhHeader = (VHHeader) holder;
        vhHeader.itemHeader.setText(title);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        VHItem itemHolder = (VHItem) holder;
        Product product = tickets.get(position);
        // Read before loadContent replaces it, so loadContent receives the previous product's
        // receiver to unregister.
        BroadcastReceiver broadcastReceiver = itemHolder.broadcastReceiver;

        TicketsAdapter adapter = this;

        itemHolder.addItemButton.setOnClickListener(view -> {

            // Adding stops once the cart holds quantityAvailable; with 4 available and 4 in the
            // cart, the tap is ignored. Removal has no lower bound check here.
            if (adapter.shoppingCart.getQuantityForItem(product) < product.quantityAvailable) {
                adapter.shoppingCart.addItem(product, adapter.fragment.getActivity());
            }
        });

        itemHolder.removeItemButton.setOnClickListener(view -> {

            adapter.shoppingCart.removeItem(product, adapter.fragment.getActivity());
        });

        // The factory fills an empty switcher once; a recycled row already holds both views.
        if (itemHolder.ticketQuantity.getChildCount() == 0) itemHolder.ticketQuantity.setFactory(() -> {

            // Both views the switcher swaps between are made here: white, size 18, centred.
            AppCompatTextView tv = new AppCompatTextView(adapter.fragment.getActivity());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18);
            tv.setTextColor(Color.WHITE);
            return tv;
        });

        // Sets the current view without animation, so the receiver's parse of the shown number
        // always finds a number before the real quantity is set in loadContent.
        itemHolder.ticketQuantity.setCurrentText("0");

        this.loadContent(itemHolder, product, broadcastReceiver);
    }

    private void initializeVariables() {
        shoppingCart = StateManager.instance.getShoppingCartsFor(partyId);
    }

    private void loadContent(VHItem itemHolder, Product ticket, BroadcastReceiver broadcasReceiver) {

        // Null the first time a holder is bound.
        if (broadcasReceiver != null) {
            shoppingCart.removeObserverFor(broadcasReceiver, fragment.getActivity());
        }

        BroadcastReceiver quantityObserver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                AppCompatTextView currentTextView = (AppCompatTextView) itemHolder.ticketQuantity.getCurrentView();

                // Compares the cart quantity with the number now shown: shown "2" and cart 3
                // slides up, while a lower or equal count slides down.
                if (shoppingCart.getQuantityForItem(ticket) > Integer.parseInt(currentTextView.getText().toString())) {
                    in = AnimationUtils.loadAnimation(context, R.anim.slide_up_from_bottom_animation);
                    out = AnimationUtils.loadAnimation(context, R.anim.slide_up_from_center_animation);
                } else {
                    in = AnimationUtils.loadAnimation(context, R.anim.slide_down_from_top_animation);
                    out = AnimationUtils.loadAnimation(context, R.anim.slide_down_from_center_animation);
                }
                itemHolder.ticketQuantity.setInAnimation(in);
                itemHolder.ticketQuantity.setOutAnimation(out);

                itemHolder.ticketQuantity.setText(String.valueOf(shoppingCart.getQuantityForItem(ticket)));
            }
        };

        shoppingCart.registerObserverFor(ticket.getCombinedId(), quantityObserver, fragment.getActivity());
        // Kept so the observer can be unregistered when this holder is rebound
        itemHolder.broadcastReceiver = quantityObserver;

        itemHolder.combinedId = ticket.getCombinedId();

        // setText here runs whatever animations the switcher last had, none on a first bind.
        itemHolder.ticketQuantity.setText(String.valueOf(shoppingCart.getQuantityForItem(ticket)));
        itemHolder.ticketName.setText(ticket.name);
        itemHolder.ticketPrice.setText(ticket.price.getValueInCurrency());

        // Both branches set visibility, so a recycled row never keeps a fee line from a product
        // with a fee.
        if (ticket.price.fee > 0) {
            itemHolder.ticketTax.setVisibility(View.VISIBLE);
            itemHolder.ticketTax.setText(String.format("(+ %s de taxa)", ticket.price.getFeeInCurrency()));
        } else {
            itemHolder.ticketTax.setVisibility(View.GONE);
        }
    }

    /**
     * Besides its views, the holder keeps the receiver and combined id of the product it was last
     * bound to.
     */
    class VHItem extends RecyclerView.ViewHolder {

        RelativeLayout addItemButton;
        RelativeLayout removeItemButton;
        AppCompatImageView ticketImage;
        AppCompatTextView ticketName;
        AppCompatTextView ticketPrice;
        TextSwitcher ticketQuantity;
        AppCompatTextView ticketTax;
        BroadcastReceiver broadcastReceiver;
        String combinedId;

        public VHItem(View itemView) {
            super(itemView);

            addItemButton = (RelativeLayout) itemView.findViewById(R.id.add_button);
            ticketImage = (AppCompatImageView) itemView.findViewById(R.id.item_image);
            ticketName = (AppCompatTextView) itemView.findViewById(R.id.item_name);
            ticketPrice = (AppCompatTextView) itemView.findViewById(R.id.item_price);
            ticketQuantity = (TextSwitcher) itemView.findViewById(R.id.item_quantity);
            ticketTax = (AppCompatTextView) itemView.findViewById(R.id.item_tax);
            removeItemButton = (RelativeLayout) itemView.findViewById(R.id.remove_button);
        }
    }

    class VHHeader extends RecyclerView.ViewHolder {

        AppCompatTextView itemHeader;

        VHHeader(View itemView) {
            super(itemView);
            itemHeader = (AppCompatTextView) itemView.findViewById(R.id.item_header);
        }
    }
}
