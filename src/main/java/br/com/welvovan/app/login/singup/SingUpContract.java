/*
 * Defines the two roles of the sign-up screen. View is the fragment that looks up its widgets,
 * applies fonts and wires listeners. UserActionsListener is the presenter that moves the step
 * pager, runs the sign-up, login, user-loading and update requests, and validates form fields.
 */
package br.com.welvovan.app.login.singup;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatEditText;

import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

import java.util.List;

import rx.Subscription;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface SingUpContract {
  interface View {

    void setTypeFaces();

    void initializeVariables(android.view.View view);

    void setListener();

    void setProgressDialog();

    void showError();
  }

  interface UserActionsListener {
    void goBack(ViewPager pager, Activity activity);

    void nextStep(ViewPager pager);

    /**
     * The network methods receive the activity, service and subscription from the caller instead
     * of holding them, so an implementation can keep no state of its own.
     */
    void singUp(Activity activity, Intent intent, NetworkService service,
        Subscription finalSubscription);

    void login(String token, NetworkService service, Subscription finalSubscription,
        Activity activity);

    void updateUser(Activity activity, Intent intent, NetworkService service,
        Subscription subscription, User user);

    void loadUser(User user, NetworkService service, Subscription subscription, Activity activity);

    /**
     * Returns whether the confirmation code equals any entry of the list.
     */
    boolean isConfirmationCodeRight(List<String> recoverCodes, String confirmationCode);

    boolean isFieldEmpty(AppCompatEditText appCompatEditText);

    boolean isInvalidPassword(AppCompatEditText appCompatEditText);

    /**
     * Returns true when the two fields' texts differ.
     */
    boolean areDifferentPasswords(AppCompatEditText appCompatEditText, AppCompatEditText firstText);
  }
}
