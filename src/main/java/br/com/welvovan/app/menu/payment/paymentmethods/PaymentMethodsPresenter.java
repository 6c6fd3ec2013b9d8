/*
 * Launches whatever activity the view's intent describes, so the fragment does not start
 * activities itself.
 */
package br.com.welvovan.app.menu.payment.paymentmethods;

import android.app.Activity;
import android.content.Intent;

public class PaymentMethodsPresenter implements PaymentMethodsContract.UserActionsListener {

    @Override
    public void addCard(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
