/*
 * Declares the contract between the email login fragment and its presenter. View covers building,
 * styling and error display for the screen. UserActionsListener covers logging in, loading the
 * full profile, opening another screen and going back.
 */
package br.com.welvovan.app.login.loginWithEmail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

import rx.Subscription;

public interface LoginWithEmailContract {
    interface View {
        void initializeVariables(android.view.View view);

        void setListener();

        void setProgressDialog();

        void setTypeFaces();

        void showError();

    }

    interface UserActionsListener {
        void login(NetworkService service, String login, String password, Subscription subscription, Activity activity, RelativeLayout loadingView);

        /**
         * Called by login after a successful response, with the user that login returned and the
         * login preferences file.
         */
        void loadUser(User user, NetworkService service, Subscription subscription, Activity activity, SharedPreferences sharedPreferences, RelativeLayout loadingView);

        void goTo(Context context, Intent intent);

        void goBack(Activity activity);
    }
}
