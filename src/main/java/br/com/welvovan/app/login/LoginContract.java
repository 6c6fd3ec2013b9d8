/*
 * Declares the login screen's view operations, such as loading the user, showing errors, the
 * progress dialog and the login check, along with the presenter's actions. loginWithFacebook takes
 * the fragment, a Facebook CallbackManager and a callback, so login results arrive through that
 * callback.
 */
package br.com.welvovan.app.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import br.com.welvovan.app.repository.models.User;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface LoginContract {

    interface View {

        void login(String token);

        void loadContent();

        void initializeVariables(android.view.View view);

        void setTypeFaces();

        void loadUser(User user);

        void showError(String s);

        void setListener();

        void setProgressDialog();

        void loginCheck();
    }

    interface UserActionsListener {

        void goTo(Context context, Intent intent);

        public void loginWithFacebook(Fragment fragment, CallbackManager callbackManager, FacebookCallback<LoginResult> facebookLoginCallback);
    }

}
