/*
 * Shows products as rows with an image, name, prices, an info button and a quantity counter, plus
 * add and remove buttons that change the party's shopping cart from StateManager. Binding resets
 * the counter to zero. loadContent then swaps the holder's cart observer for a new one keyed by
 * the product's combined id and fills the row. On each cart change, the observer compares the new
 * quantity with the number on screen and animates the TextSwitcher upward for a rise and downward
 * otherwise. Observers are dropped on rebind and in onViewRecycled.
 */
package br.com.welvovan.app.adapters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.Product;
import br.com.welvovan.app.repository.models.ShoppingCart;
import br.com.welvovan.app.repository.network.service.NetworkService;

import com.androidquery.AQuery;

import java.util.List;

public class ItemsFromCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String partyId;
    private Activity activity;
    private List<Product> products;
    private ShoppingCart shoppingCart;
    /**
     * Shared by all rows; each receiver reloads both animations before setting them on its own
     * switcher.
     */
    private Animation in, out;
    /**
     * Bound to the activity and used to load product images into the row image views.
     */
    private AQuery aQuery;

    public ItemsFromCategoriesAdapter(Activity activity, List<Product> products, String partyId) {
        aQuery = new AQuery(activity);
        this.activity = activity;
        this.partyId = partyId;
        this.products = products;

        initializeVariables();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.recycler_consumable_item, parent, false);

        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VHItem itemHolder = (VHItem) holder;
        Product currentProduct = products.get(position);

        BroadcastReceiver receiver = itemHolder.broadcastReceiver;

        itemHolder.addItemButton.setOnClickListener(v -> {
            // Adding stops at the product's stock; with quantityAvailable 0 the product can never
            // be added.
            if (shoppingCart.getQuantityForItem(currentProduct) < currentProduct.quantityAvailable) {
                shoppingCart.addItem(currentProduct, activity);
            }
        });

        itemHolder.removeItemButton.setOnClickListener(v -> {
            shoppingCart.removeItem(currentProduct, activity);
        });

        // Sets the text without animation, so a reused holder does not start from the previous
        // product's count. The receiver later parses the displayed text as an integer, so it must
        // stay numeric.
        itemHolder.itemQuantity.setCurrentText("0");
        loadContent(itemHolder, currentProduct, receiver);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A row leaving the list, or the list being dropped, stops observing the cart.
        shoppingCart.removeObserverFor(((VHItem) holder).broadcastReceiver, activity);
    }

    private void initializeVariables() {
        this.shoppingCart = StateManager.instance.getShoppingCartsFor(partyId);
    }

    private void loadContent(VHItem itemHolder, Product item, BroadcastReceiver receiver) {
        if (receiver != null)
            shoppingCart.removeObserverFor(receiver, activity);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The switcher alternates between two text views, and the current one holds the
                // number now on screen.
                AppCompatTextView currentTextView = (AppCompatTextView) itemHolder.itemQuantity.getCurrentView();

                // Example: the screen shows 2 and the cart now holds 3, so the upward animations
                // load. If the cart holds 1, or still 2, the downward ones load.
                if (shoppingCart.getQuantityForItem(item) > Integer.parseInt(currentTextView.getText().toString())) {
                    in = AnimationUtils.loadAnimation(activity, R.anim.slide_up_from_bottom_animation);
                    out = AnimationUtils.loadAnimation(activity, R.anim.slide_up_from_center_animation);
                } else {
                    in = AnimationUtils.loadAnimation(activity, R.anim.slide_down_from_top_animation);
                    out = AnimationUtils.loadAnimation(activity, R.anim.slide_down_from_center_animation);
                }

                itemHolder.itemQuantity.setInAnimation(in);
                itemHolder.itemQuantity.setOutAnimation(out);

                // setText moves to the switcher's other text view and plays the animations just
                // set.
                itemHolder.itemQuantity.setText(String.valueOf(shoppingCart.getQuantityForItem(item)));
            }
        };

        shoppingCart.registerObserverFor(item.getCombinedId(), broadcastReceiver, activity);
        // Remembered so the observer can be removed when the holder is rebound
        itemHolder.broadcastReceiver = broadcastReceiver;

        // The image address is built from the product's image file id, so item.image must be set.
        aQuery.id(itemHolder.itemImage).image(NetworkService.getImageFile(item.image.fileId));

        // Both branches set visibility because a recycled holder may still carry the state of a
        // different product.
        if (item.hasInfo()) {
            itemHolder.infoButton.setVisibility(View.VISIBLE);
        } else
            itemHolder.infoButton.setVisibility(View.GONE);

        // Switches from the "0" set in onBindViewHolder, using whatever in and out animations this
        // switcher already has.
        itemHolder.itemQuantity.setText(String.valueOf(shoppingCart.getQuantityForItem(item)));
        itemHolder.itemName.setText(item.name);

        // The old price is shown only for products that have one and hidden otherwise, for the
        // same recycling reason as the info button.
        if (item.hasOldPrice()) {
            itemHolder.itemOldPrice.setVisibility(View.VISIBLE);
            itemHolder.itemOldPrice.setText(item.price.getValueBeforePromotionInCurrency());
        } else
            itemHolder.itemOldPrice.setVisibility(View.GONE);

        itemHolder.itemNewPrice.setText(item.price.getValueInCurrency());
    }

    class VHItem extends RecyclerView.ViewHolder {
        RelativeLayout addItemButton, removeItemButton;
        AppCompatImageButton infoButton;
        AppCompatImageView itemImage;
        AppCompatTextView itemName, itemNewPrice, itemOldPrice;
        TextSwitcher itemQuantity;
        BroadcastReceiver broadcastReceiver;

        public VHItem(View itemView) {
            super(itemView);
            addItemButton = (RelativeLayout) itemView.findViewById(R.id.add_button);
            infoButton = (AppCompatImageButton) itemView.findViewById(R.id.info_button);
            itemImage = (AppCompatImageView) itemView.findViewById(R.id.item_image);
            itemName = (AppCompatTextView) itemView.findViewById(R.id.item_name);
            itemNewPrice = (AppCompatTextView) itemView.findViewById(R.id.item_price);
            itemQuantity = (TextSwitcher) itemView.findViewById(R.id.item_quantity);
            itemOldPrice = (AppCompatTextView) itemView.findViewById(R.id.item_old_price);
            removeItemButton = (RelativeLayout) itemView.findViewById(R.id.remove_button);

            // Builds the two centred, white, size-18 text views the switcher flips between; the
            // factory must be set before setCurrentText or setText is used.
            itemQuantity.setFactory(() -> {
                AppCompatTextView textView = new AppCompatTextView(activity);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(18);
                textView.setTextColor(Color.WHITE);
                return textView;
            });
        }
    }
}
