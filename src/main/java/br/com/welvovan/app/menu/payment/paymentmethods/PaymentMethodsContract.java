/*
 * Declares the payment-methods screen contract. The view fetches and lists the user's cards and
 * marks a default, and the action side only launches card addition.
 */
package br.com.welvovan.app.menu.payment.paymentmethods;

import android.app.Activity;
import android.content.Intent;

import br.com.welvovan.app.repository.models.CreditCard;

import java.util.List;

public interface PaymentMethodsContract {

    interface View {

        void initializeVariables(android.view.View view);

        void loadContent();

        void setListener();

        void setPaymentMethods();

        void setLoadingView(boolean visible);

        void showError(String errorMessage);

        void setTypeFaces();

        List<CreditCard> loadPaymentMethods();

        void checkForDefaultCards();

        /**
         * Sends card with id as the new default; the implementing fragment fetches the list again
         * when the server answers.
         */
        void makeMainCard(String id, CreditCard card);
    }


    interface UserActionsListener {
        void addCard(Activity activity, Intent intent);
    }

}
