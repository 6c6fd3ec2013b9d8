/*
 * Declares the two sides of the forgot-my-password screen: View, which the fragment implements to
 * build and style its widgets, and UserActionsListener, which the presenter implements to send the
 * recovery request or leave the screen.
 */
package br.com.welvovan.app.login.forgotmypassword;

import android.app.Activity;
import android.widget.RelativeLayout;

import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

import rx.Subscription;

public interface ForgotMyPasswordContract {

    interface View {
        void initializeVariables(android.view.View view);
        void setListener();
        void setProgressDialog();
        void setTypeFaces();
        void showError();
    }

    interface UserActionsListener {
        void goBack(Activity activity);
        void recoverPassword(Activity activity, NetworkService service, User user, Subscription subscription, String mail, RelativeLayout relativeLayout);
    }
}
