// Stand-in for the card payment gateway the backend charges through (a service that can't be had here).
// It answers unpaid unless a test's own call sets approve to true.
package backend;

import com.google.gson.JsonObject;

public class PaymentGateway {

    public static volatile boolean approve = false;

    static boolean charge(JsonObject card, double amount) {
        System.out.println(String.format("[payment] %s *%s R$ %.2f: %s", card.get("brand").getAsString(),
                card.get("last4").getAsString(), amount, approve ? "pago" : "recusado"));
        return approve;
    }
}
