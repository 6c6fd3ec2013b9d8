/*
 * Deletes a card on the server for the logged user. On success it broadcasts a local "payments"
 * intent and closes the calling activity. The request is built and subscribed here, and errors
 * appear as a short toast.
 */
package br.com.welvovan.app.menu.payment.editcreditcard;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

import rx.Observer;
import rx.Subscription;

public class EditCreditCardPresenter implements EditCreditCardContract.UserActionsListener {

    @Override
    public void removeCard(Activity activity, NetworkService service, Subscription subscription, User user, String cardId) {
        service.getPreparedObservable(service.getAPI().removeCreditCard(user.getToken(), "API_SECRET_PLACEHOLDER", cardId), String.class, true, false).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The activity stays open on failure, so the user can tap remove again.
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String response) {
                // Sent before finish so that receivers of the "payments" action can refresh while
                // this screen closes.
                Intent intent = new Intent("payments");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                activity.finish();
            }
        });
    }
}
