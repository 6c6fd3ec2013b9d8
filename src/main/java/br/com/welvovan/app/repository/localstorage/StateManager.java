package br.com.welvovan.app.repository.localstorage;

import br.com.welvovan.app.repository.models.Location;
import br.com.welvovan.app.repository.models.Notifications;
import br.com.welvovan.app.repository.models.PaymentMethods;
import br.com.welvovan.app.repository.models.ShoppingCart;

import java.util.HashMap;

/**
 * Holds app state in memory for the life of the process; nothing here is written to disk.
 */
public class StateManager {

    /**
     * Created eagerly at class load; being a public non-final field, any code can replace it.
     */
    public static StateManager instance = new StateManager();
    private Notifications notifications = new Notifications();
    private PaymentMethods paymentMethods = new PaymentMethods();
    private HashMap<String, ShoppingCart> shoppingCarts = new HashMap<>();
    private Location userLocation = new Location();

    private StateManager() {
    }

    /**
     * Never returns null: a party with no cart gets an empty one, created and remembered on first
     * call.
     */
    public ShoppingCart getShoppingCartsFor(String partyId) {
        // A plain HashMap, so two threads asking for a new party at once may each create a cart and
        // one will be lost.
        if (shoppingCarts.get(partyId) == null) {
            ShoppingCart shopping = new ShoppingCart(partyId);
            shoppingCarts.put(partyId, shopping);
        }
        return shoppingCarts.get(partyId);
    }

    public PaymentMethods getPaymentMethods() {
        return paymentMethods;
    }

    public Location getUserLocation() {
        return userLocation;
    }

    public Notifications getNotifications() {
        return notifications;
    }
}
