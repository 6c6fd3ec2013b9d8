/*
 * Checks model rules that need no server: the shopping cart's counts, totals and change
 * broadcasts, how notifications keep read flags when the list is replaced, and how prices are
 * formatted. Models are built by setting their fields directly, with product() filling only the
 * id, promotion and total price the cart reads. The tests run under Robolectric because the cart
 * broadcasts through an activity and notifications are given a context.
 */
package br.com.welvovan.app.repository.models;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private static Product product(String id, String promotionId, double totalValue) {
        Product product = new Product();
        product.id = id;
        product.promotionId = promotionId;
        product.price = new Price();
        product.price.totalValue = totalValue;
        return product;
    }

    @Test
    public void cartCountsTotalsAndBroadcastsPerItemAndCart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShoppingCart cart = new ShoppingCart("party1");
        final List<String> received = new ArrayList<>();
        // Records only each broadcast's action, so the assertions can count and name broadcasts
        // whichever registration received them.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        Product beer = product("beer", null, 12.5);
        // Same product id as beer but with a promotion; the counts below show the cart keeps it as
        // a separate line.
        Product promoBeer = product("beer", "promo", 10);
        // One registration under an empty key and one under beer's combined id; the expected
        // counts treat the empty key as the whole cart.
        cart.registerObserverFor("", receiver, activity);
        cart.registerObserverFor(beer.getCombinedId(), receiver, activity);

        cart.addItem(beer, activity);
        cart.addItem(beer, activity);
        cart.addItem(promoBeer, activity);
        // Broadcasts are delivered through the main looper, which Robolectric only runs when told,
        // so it is drained before anything is counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, cart.getQuantityForItem(beer));
        assertEquals(3, cart.getQuantityItems());
        assertEquals("25.00", cart.getValueForItem(beer));
        // Beer was added twice and the promotion once: 2 for beer, 3 in all, beer worth 2 × 12.50
        // = 25.00 and the cart 25.00 + 10.00 = 35.00, each as a string with two decimals.
        assertEquals("35.00", cart.getTotalValue());
        // Five broadcasts: one per add for the whole cart (3) and one per add of beer for its own
        // key (2); the promoted beer does not reach beer's key.
        assertEquals(5, received.size());
        assertTrue(received.contains("party1|beernull"));

        cart.removeItem(beer, activity);
        cart.removeItem(beer, activity);
        cart.removeItem(beer, activity);
        // The third remove finds the count already at zero and leaves it there rather than going
        // negative.
        assertEquals(0, cart.getQuantityForItem(beer));
        // A product never added is valued at 0.00 rather than failing.
        assertEquals("0.00", cart.getValueForItem(product("other", null, 1)));
        // Beer keeps a line at zero after the removes, so two lines remain until cleanItems.
        assertEquals(2, cart.getShoppingItems().size());

        cart.cleanItems(activity);
        // cleanItems drops lines at zero and keeps the promoted beer; clearItems below then
        // empties the cart.
        assertEquals(1, cart.getItems().size());
        assertEquals("promo", cart.getShoppingItems().get(0).promotionId);

        cart.clearItems(activity);
        assertEquals(0, cart.getQuantityItems());
        assertEquals("0.00", cart.getTotalValue());
    }

    @Test
    public void notificationsKeepReadFlagsOverARefreshAndCountUnread() {
        Context context = RuntimeEnvironment.getApplication();
        Notifications notifications = new Notifications();
        HashMap<String, Notification> first = new HashMap<>();
        first.put("a", notification("a"));
        first.put("b", notification("b"));
        notifications.setNotifications(context, first);
        // The unread count comes back as a string.
        assertEquals("2", notifications.unreadNotificationsNumber());

        notifications.readNotification(context, "a");
        HashMap<String, Notification> refreshed = new HashMap<>();
        refreshed.put("a", notification("a"));
        refreshed.put("c", notification("c"));
        // The fresh a arrives with read false, as notification() never sets it, so any read flag
        // after this must come from the earlier readNotification.
        notifications.setNotifications(context, refreshed);

        // a keeps its read flag across the refresh, the new c is unread and b, absent from the
        // refresh, is dropped, leaving one unread.
        assertTrue(notifications.getNotifications().get("a").read);
        assertFalse(notifications.getNotifications().get("c").read);
        assertFalse(notifications.getNotifications().containsKey("b"));
        assertEquals("1", notifications.unreadNotificationsNumber());
    }

    private static Notification notification(String id) {
        Notification notification = new Notification();
        notification.id = id;
        return notification;
    }

    @Test
    public void pricesShowInReaisWithTwoDecimals() {
        Price price = new Price();
        price.fee = 3.5;
        price.value = 40;
        price.totalValue = 43.5;
        // 50.125 is exact in binary, so the expected 50.12 shows this tie rounded down, where
        // rounding half up would give 50.13.
        price.valueBeforePromotion = 50.125;
        // Amounts show with an R$ prefix and a dot as decimal separator.
        assertEquals("R$ 3.50", price.getFeeInCurrency());
        assertEquals("R$ 40.00", price.getValueInCurrency());
        assertEquals("R$ 43.50", price.getTotalValueInCurrency());
        assertEquals("R$ 50.12", price.getValueBeforePromotionInCurrency());
    }
}
