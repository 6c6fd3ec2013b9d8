package br.com.welvovan.app.menu.payment.addcreditcard;

import android.app.Activity;

import br.com.welvovan.app.repository.models.CreditCard;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

/**
 * Pairs the add-card screen with the presenter that saves the card.
 */
public interface AddCreditCardContract {

    /**
     * Implemented by the fragment, which binds the views first and attaches the listeners after.
     */
    interface View {

        /**
         * android.view.View is written in full because this nested interface is itself named View.
         */
        void initializeVariables(android.view.View view);

        void setListener();
    }

    interface UserActionsListener {

        /**
         * Saves the card for the user; on success sends the "payments" broadcast and finishes the
         * activity, on error shows a toast.
         */
        void addCard(Activity activity, NetworkService service, User user, CreditCard card);
    }
}
