/*
 * Carries out the two user actions of the forgot-my-password screen and keeps no state.
 * recoverPassword shows the loading overlay and posts the address to the reset-password endpoint.
 * On success it finishes the activity; on failure it shows the error message and hides the overlay
 * again.
 */
package br.com.welvovan.app.login.forgotmypassword;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

import java.util.HashMap;

import rx.Observer;
import rx.Subscription;

public class ForgotMyPasswordPresenter implements ForgotMyPasswordContract.UserActionsListener {

    @Override
    public void recoverPassword(final Activity activity, final NetworkService service, User user, Subscription subscription, final String mail, final RelativeLayout relativeLayout) {
        relativeLayout.setVisibility(android.view.View.VISIBLE);
        // The request body is a single map entry under the key mail, built as an anonymous HashMap
        // subclass.
        service.getPreparedObservable(service.getAPI().resetPassword("YOUR_RESET_PASSWORD_KEY", new HashMap<String, String>() {{
            put("mail", mail);
        }}), User.class, true, false).subscribe(new Observer<User>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                relativeLayout.setVisibility(android.view.View.GONE);
            }

            @Override
            public void onNext(User usr) {
                // Closing the activity is the only success handling: the returned User is not
                // read, and the overlay is not hidden.
                activity.finish();
            }
        });
    }

    @Override
    public void goBack(Activity activity) {
        activity.onBackPressed();
    }
}
