/*
 * Lists the items in a party's shopping cart, one row per CartItem, showing name, quantity and
 * total value, with add and remove buttons. The cart comes from StateManager for the given party
 * id. Each row registers a BroadcastReceiver with that cart for its product's combined id, so the
 * quantity and total text refresh whenever the cart reports a change. Each holder keeps its
 * receiver so that the next bind, or onViewRecycled, can unregister it, which leaves at most one
 * live observer per holder. onClick opens a CategoryListDialog.
 */
package br.com.welvovan.app.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.CartItem;
import br.com.welvovan.app.repository.models.ShoppingCart;
import br.com.welvovan.app.utils.dialogs.CategoryListDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ItemsBeingBoughtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private String partyId;
    private Activity activity;
    private ShoppingCart shoppingCart;
    private List<CartItem> cartItems;

    public ItemsBeingBoughtAdapter(Activity activity, Collection<CartItem> items, String partyId) {
        this.activity = activity;
        // Copied into a list so rows can be reached by position; row order follows the
        // collection's iteration order.
        this.cartItems = new ArrayList<>(items);
        this.partyId = partyId;

        // Must run before any bind, since the click handlers and the observers all work on this
        // cart.
        initializeVariables();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.recycler_shop_details_item, parent, false);

        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VHItem itemHolder = (VHItem) holder;
        CartItem currentItem = cartItems.get(position);

        // Read before loadContent replaces it, so the receiver from this holder's previous binding
        // can be unregistered.
        BroadcastReceiver receiver = itemHolder.broadcastReceiver;

        itemHolder.addItemButton.setOnClickListener(v -> {
            // Adding stops at the product's stock: with quantityAvailable 3 and 3 already in the
            // cart, the tap does nothing.
            if (shoppingCart.getQuantityForItem(currentItem.getProduct()) < currentItem.getProduct().quantityAvailable) {
                shoppingCart.addItem(currentItem.getProduct(), activity);
            }
        });

        itemHolder.removeItem.setOnClickListener(v ->
                shoppingCart.removeItem(currentItem.getProduct(), activity));

        loadContent(itemHolder, currentItem, receiver);
    }

    public void initializeVariables() {
        this.shoppingCart = StateManager.instance.getShoppingCartsFor(partyId);
    }

    public void loadContent(VHItem itemHolder, CartItem item, BroadcastReceiver receiver) {
        // The holder has no receiver yet on its first bind, so there is nothing to unregister.
        if (receiver != null)
            shoppingCart.removeObserverFor(receiver, activity);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the current cart values rather than anything in the intent, so any cart
                // notification for this product brings the row up to date.
                itemHolder.itemQuantity.setText(String.valueOf(shoppingCart.getQuantityForItem(item.getProduct())));
                itemHolder.itemTotalValue.setText(String.format("R$ %s", shoppingCart.getValueForItem(item.getProduct())));
            }
        };

        shoppingCart.registerObserverFor(item.getProduct().getCombinedId(), broadcastReceiver, activity);
        // Remembered so the observer can be removed when the holder is rebound
        itemHolder.broadcastReceiver = broadcastReceiver;
        itemHolder.itemName.setText(item.getProduct().name);
        // Fills the row once directly, because the observer only fires on later cart changes.
        itemHolder.itemQuantity.setText(String.valueOf(shoppingCart.getQuantityForItem(item.getProduct())));
        // The total from getValueForItem is shown after an "R$ " prefix; the cart is what formats
        // the number itself.
        itemHolder.itemTotalValue.setText(String.format("R$ %s", shoppingCart.getValueForItem(item.getProduct())));
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A row leaving the list, or the list being dropped, stops observing the cart.
        shoppingCart.removeObserverFor(((VHItem) holder).broadcastReceiver, activity);
    }

    class VHItem extends RecyclerView.ViewHolder {
        RelativeLayout addItemButton, removeItem;
        AppCompatTextView itemName, itemQuantity, itemTotalValue;
        BroadcastReceiver broadcastReceiver;

        public VHItem(View itemView) {
            super(itemView);

            addItemButton = (RelativeLayout) itemView.findViewById(R.id.add_button);
            itemName = (AppCompatTextView) itemView.findViewById(R.id.item_name);
            itemQuantity = (AppCompatTextView) itemView.findViewById(R.id.item_quantity);
            itemTotalValue = (AppCompatTextView) itemView.findViewById(R.id.total_value);
            removeItem = (RelativeLayout) itemView.findViewById(R.id.remove_button);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the dialog with an empty arguments bundle, under the fragment tag "Badge".
        FragmentManager manager = activity.getFragmentManager();

        CategoryListDialog dialog = new CategoryListDialog();
        dialog.setArguments(new Bundle());

        dialog.show(manager, "Badge");
    }
}
