/*
 * Declares the screen side and the action side of the card-editing screen, implemented by
 * EditCreditCardFragment and EditCreditCardPresenter.
 */
package br.com.welvovan.app.menu.payment.editcreditcard;

import android.app.Activity;

import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

import rx.Subscription;

public interface EditCreditCardContract {

    interface View {

        void initializeVariables(android.view.View view);

        void loadContent();

        void setListener();

        void setProgressDialog();

        void showError(String message);

        void setTypeFaces();
    }


    interface UserActionsListener {

        /**
         * Every collaborator arrives as an argument, so the implementing presenter holds no fields
         * of its own.
         */
        void removeCard(Activity activity, NetworkService service, Subscription subscription, User user, String cardId);

    }

}
