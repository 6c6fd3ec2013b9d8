/*
 * Holds the list of saved credit cards and lets screens register for the payments broadcast
 * action.
 */
package br.com.welvovan.app.repository.models;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethods {
    /**
     * Static, so every PaymentMethods instance shares one list.
     */
    private static List<CreditCard> creditCards;

    /**
     * Each construction replaces the shared list with a new empty one, so cards added through an
     * earlier instance are no longer returned by getCards.
     */
    public PaymentMethods() {
        creditCards = new ArrayList<>();
    }

    public List<CreditCard> getCards() {
        return creditCards;
    }

    public void registerObserverForPayment(BroadcastReceiver broadcastReceiver, Activity callingActivity) {
        LocalBroadcastManager.getInstance(callingActivity).registerReceiver(broadcastReceiver, new IntentFilter("payments"));
    }

    public void removeObserverForPayment(BroadcastReceiver broadcastReceiver, Activity callingActivity) {
        LocalBroadcastManager.getInstance(callingActivity).unregisterReceiver(broadcastReceiver);
    }
}
