/*
 * Sends the user, already holding the typed CPF, to editUser with the user's token. An error shows
 * the exception's message in a short toast, and nothing is bought. On success the local user
 * object, not the server's answer, becomes the application's user and is written to internal
 * storage under "user". After that, buy runs with every view and the event passed in unchanged.
 * The purchase therefore starts only once the CPF has been saved.
 */
package br.com.welvovan.app.profile.askforcpf;

import android.app.Activity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import br.com.welvovan.app.home.HomePresenter;
import br.com.welvovan.app.repository.models.Buyer;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.InternalStorage;

import java.io.IOException;

import rx.Observer;
import rx.Subscription;

/**
 * Saves the CPF the user typed, then buys; buy and goTo are HomePresenter's.
 */
public class AskForCpfPresenter extends HomePresenter implements AskForCpfContract.UserActionsListener {

    @Override
    public void updateUser(Activity activity, NetworkService service, Subscription subscription, User user, Buyer buyer,
                           RelativeLayout buyingVideoContainer, VideoView buyingVideo,
                           RelativeLayout buyingFeedbackContainer, VideoView buyingFeedbackVideo,
                           AppCompatTextView buyingFeedback, AppCompatButton tryAgainButton,
                           AppCompatButton closeBuyingFeedbackButton, AppCompatButton goToWalletButton,
                           AppCompatButton finishShopButton, Event event) {
        service.getPreparedObservable(service.getAPI().editUser(user.getToken(), "API_SECRET_PLACEHOLDER", user),
                User.class, true, false).subscribe(new Observer<User>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On this path the purchase never starts, and the feedback views are left
                // untouched.
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(User result) {
                // The local user keeps the token and already holds the new CPF.
                ((OnniApplication) activity.getApplication()).setUser(user);
                // A failed write is only printed. The purchase still goes ahead, and the
                // application already holds the updated user.
                try {
                    InternalStorage.writeObject(activity, "user", user);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only this success path calls buy. Every view reference is handed to buy as
                // received, so it can drive the buying and feedback screens.
                buy(activity, service, subscription, user, buyer, buyingVideoContainer, buyingVideo, buyingFeedbackContainer,
                        buyingFeedbackVideo, buyingFeedback, tryAgainButton, closeBuyingFeedbackButton, goToWalletButton,
                        finishShopButton, event);
            }
        });
    }
}
