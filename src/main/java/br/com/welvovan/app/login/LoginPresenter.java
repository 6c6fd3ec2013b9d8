/*
 * Presenter for the login screen that starts Facebook login with read permissions and launches
 * activities through a given context.
 */
package br.com.welvovan.app.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class LoginPresenter implements LoginContract.UserActionsListener {
    @Override
    public void loginWithFacebook(Fragment fragment, CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // Logging out first drops any previous Facebook session before the permission request
        // starts.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("email", "user_birthday", "public_profile"));
        // The result arrives later through the fragment's onActivityResult, so registering right
        // after starting login is in time.
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    @Override
    public void goTo(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
