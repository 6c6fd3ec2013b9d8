/*
 * Sends the card with the user's token in one request. An error shows a long toast. Success sends
 * the local "payments" broadcast and then finishes the activity, and the returned card is not
 * used.
 */
package br.com.welvovan.app.menu.payment.addcreditcard;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.CreditCard;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

import rx.Observer;

public class AddCreditCardPresenter implements AddCreditCardContract.UserActionsListener {

    @Override
    public void addCard(final Activity activity, NetworkService service, User user, CreditCard card) {
        service.getPreparedObservable(service.getAPI().addCreditCard(user.getToken(), "API_SECRET_PLACEHOLDER", card),
                CreditCard.class, false, false).subscribe(new Observer<CreditCard>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(activity, R.string.card_not_added, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(CreditCard saved) {
                // The broadcast goes out before finish, so card lists listening for "payments"
                // reload even though this screen closes.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("payments"));
                activity.finish();
            }
        });
    }
}
