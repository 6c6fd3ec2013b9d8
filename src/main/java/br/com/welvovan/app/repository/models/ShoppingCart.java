/*
 * Tracks cart quantities per product, keyed by the product's combined id, and announces every
 * change through local broadcasts. Each change sends two intents: one whose action is the cart
 * prefix plus the combined id, for views of that product, and one with the bare prefix, for
 * cart-wide views such as totals. Quantities can fall to zero while the entry stays in the map.
 * cleanItems drops those entries, and getShoppingItems turns the entries into Buyer.ShoppingItem
 * records.
 */
package br.com.welvovan.app.repository.models;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShoppingCart {

    /**
     * Entries keyed by Product.getCombinedId, so one product under two promotions holds two
     * entries.
     */
    private HashMap<String, CartItem> items = new HashMap<>();

    /**
     * Action prefix made from the constructor id plus "|", so carts built with different ids do
     * not hear each other's broadcasts.
     */
    private String notificationName;

    private DecimalFormat precision;

    private List<Buyer.ShoppingItem> shoppingItems;

    public ShoppingCart(String id) {
        notificationName = id + "|";
        this.precision = new DecimalFormat("0.00");
        shoppingItems = new ArrayList<>();
    }

    /**
     * The first add creates an entry with quantity 1 holding this product. Later adds only
     * increment it, so the stored product stays the one first added.
     */
    public void addItem(Product product, Activity activity) {
        CartItem item = this.items.get(product.getCombinedId());
        if (item == null) {
            item = new CartItem(1, product);
            this.items.put(product.getCombinedId(), item);
        } else {
            item.quantity++;
        }
        Intent intent = new Intent(notificationName + product.getCombinedId());
        Intent cartIntent = new Intent(notificationName);
        // The per-product broadcast goes out before the cart-wide one.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(cartIntent);
    }

    /**
     * A product that was never added is ignored and nothing is broadcast. Otherwise the quantity
     * drops by one but never below zero, and the entry stays in the map even at zero.
     */
    public void removeItem(Product product, Activity activity) {
        CartItem item = this.items.get(product.getCombinedId());
        if (item == null)
            return;
        if (item.quantity > 0) {
            item.quantity--;
        }
        Intent intent = new Intent(notificationName + product.getCombinedId());
        Intent cartIntent = new Intent(notificationName);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(cartIntent);
    }

    /**
     * Returns 0 both for a product never added and for one reduced to zero but still held.
     */
    public int getQuantityForItem(Product product) {
        if (this.items.get(product.getCombinedId()) != null) {
            return this.items.get(product.getCombinedId()).quantity;
        } else {
            return 0;
        }
    }

    public void registerObserverFor(String id, BroadcastReceiver broadcastReceiver, Activity callingActivity) {
        LocalBroadcastManager.getInstance(callingActivity).registerReceiver(broadcastReceiver, new IntentFilter(notificationName + id));
    }

    /**
     * Unregisters the receiver from all the actions it was registered for.
     */
    public void removeObserverFor(BroadcastReceiver broadcastReceiver, Activity callingActivity) {
        LocalBroadcastManager.getInstance(callingActivity).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Sums the quantities of all entries, where zero-quantity ones add nothing; for example, 2
     * beers and 1 soda give 3.
     */
    public int getQuantityItems() {
        int sum = 0;
        for (String key : this.items.keySet()) {
            sum = sum + this.items.get(key).quantity;
        }
        return sum;
    }

    /**
     * Multiplies the unit totalValue by the quantity and formats it to two decimals; for example,
     * 7.5 times 2 gives "15.00". A product not in the cart gives "0.00". The separator follows the
     * default locale.
     */
    public String getValueForItem(Product product) {
        if (this.items.get(product.getCombinedId()) != null)
            return this.precision.format(this.items.get(product.getCombinedId()).getProduct().price.totalValue * this.getQuantityForItem(product));
        else
            return this.precision.format(0L);
    }

    /**
     * Adds totalValue times quantity for each entry, using the product stored in the cart, and
     * formats only once, so rounding applies just to the final sum.
     */
    public String getTotalValue() {
        double sum = 0;
        for (String key : items.keySet()) {
            sum += items.get(key).getProduct().price.totalValue * getQuantityForItem(items.get(key).getProduct());
        }
        return this.precision.format(sum);
    }

    /**
     * Returns the live map, so changes made through it skip the broadcasts.
     */
    public HashMap<String, CartItem> getItems() {
        return items;
    }

    /**
     * Gathers the keys first and removes them afterwards, because removing while iterating keySet
     * would throw ConcurrentModificationException. Each gathered key is the stored product's
     * combined id, which is the key addItem stored it under. Only the cart-wide broadcast is sent.
     */
    public void cleanItems(Activity activity) {
        List<String> deletable = new ArrayList<>();
        Iterator<String> iterator = this.items.keySet().iterator();
        if (iterator.hasNext()) {
            do {
                String key = iterator.next();
                if (this.items.get(key).quantity == 0) {
                    deletable.add(this.items.get(key).getProduct().getCombinedId());
                }
            } while (iterator.hasNext());
        }


        for (int i = 0; i < deletable.size(); i++) {
            this.items.remove(deletable.get(i));
        }

        Intent intent = new Intent(notificationName);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Rebuilds the reused list on every call and returns that same list object, so a list returned
     * earlier changes too. Zero-quantity entries are included unless cleanItems ran first.
     */
    public List<Buyer.ShoppingItem> getShoppingItems() {
        this.shoppingItems.clear();
        Iterator<String> iterator = this.items.keySet().iterator();
        if (iterator.hasNext()) {
            do {
                String key = iterator.next();
                Buyer.ShoppingItem shoppingItem = new Buyer.ShoppingItem();
                shoppingItem.partyProductId = this.items.get(key).getProduct().id;
                shoppingItem.quantity = this.getQuantityForItem(this.items.get(key).getProduct());
                shoppingItem.promotionId = this.items.get(key).getProduct().promotionId;
                shoppingItems.add(shoppingItem);
            } while (iterator.hasNext());
        }

        return this.shoppingItems;
    }

    /**
     * Sets each quantity to zero but keeps the entries.
     */
    public void clearItems(Activity activity) {
        Iterator<String> iterator = this.items.keySet().iterator();
        if (iterator.hasNext()) {
            do {
                String key = iterator.next();
                // This loop repeats the same key's work items.size() times: with 3 entries, each
                // key's two broadcasts go out 3 times, 18 intents in all.
                for (int i = 0; i < this.items.size(); i++) {
                    CartItem item = this.items.get(this.items.get(key).getProduct().getCombinedId());

                    // Reached only when a stored product's combined id no longer matches its map
                    // key; it stops the whole method.
                    if (item == null)
                        return;
                    if (item.quantity > 0) {
                        item.quantity = 0;
                    }
                    Intent intent = new Intent(notificationName + this.items.get(key).getProduct().getCombinedId());
                    Intent cartIntent = new Intent(notificationName);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(cartIntent);
                }
            } while (iterator.hasNext());
        }
    }

    /**
     * Empties only the list built by getShoppingItems; cart quantities are untouched.
     */
    public void clearShoppingItems() {
        this.shoppingItems.clear();
    }
}
