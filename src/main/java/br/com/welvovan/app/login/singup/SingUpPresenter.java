/*
 * Presenter for the sign-up flow; it has no fields and works only on its arguments. singUp posts
 * the logged user to the Facebook sign-up endpoint, then continues to login when the result
 * carries an access token, or to loadUser otherwise. login posts the access token and hands the
 * returned user to loadUser. loadUser and updateUser fetch or edit the user, copy the returned
 * profile fields, save the token in the "login" preferences, write the application's logged user
 * to internal storage and open MainNavigationActivity. The remaining methods check form input.
 */
package br.com.welvovan.app.login.singup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatEditText;
import android.widget.Toast;

import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.FacebookAnalytics;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.InternalStorage;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;
import rx.Subscription;

/**
 * Listens to user actions from the UI ({@link SingUpFragment}), retrieves the data and updates the
 * UI as required.
 */
public class SingUpPresenter implements SingUpContract.UserActionsListener {

  /**
   * Moves back one page, for example from page 2 to page 1. On page 0 it passes a back press to
   * the activity instead.
   */
  @Override public void goBack(ViewPager pager, Activity activity) {
    if (pager.getCurrentItem() != 0) {
      pager.setCurrentItem(pager.getCurrentItem() - 1);
    } else {
      activity.onBackPressed();
    }
  }

  @Override public void nextStep(ViewPager pager) {
    pager.setCurrentItem(pager.getCurrentItem() + 1);
  }

  /**
   * Nothing is requested when the application has no logged user.
   */
  @Override public void singUp(final Activity activity, Intent intent, final NetworkService service,
      final Subscription finalSubscription) {
    final User user =
        ((OnniApplication) activity.getApplicationContext()).getLoggedUser();

    if (user != null) {

      service.getPreparedObservable(service.getAPI().facebookSingUp(user), User.class, true, false)
          .subscribe(new Observer<User>() {
            @Override public void onCompleted() {

            }

            @Override public void onError(Throwable e) {
              // For HTTP errors the toast shows the failed request's description rather than an
              // error message.
              if (e instanceof HttpException) {
                HttpException error = (HttpException) e;
                Toast.makeText(activity, error.response().raw().request().toString(),
                    Toast.LENGTH_SHORT).show();
              } else {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
              }
            }

            @Override public void onNext(User result) {
              FacebookAnalytics.log(activity,
                  FacebookAnalytics.facebookAnalyticsEvents.SignupCompleted.toString(), null);
              // The returned fields are copied onto the user object obtained from the application
              // instead of replacing it. This copy includes the token, while loadUser and
              // updateUser do not copy the token.
              user.setBirthDate(result.getBirthDate());
              user.setDocumentNumber(result.getDocumentNumber());
              user.setFacebookId(result.getFacebookId());
              user.setFavoriteClubs(result.getFavoriteClubs());
              user.setFirstName(result.getFirstName());
              user.setLastName(result.getLastName());
              user.setId(result.getId());
              user.setPhone(result.getPhone());
              user.setUsername(result.getUsername());
              user.setToken(result.getToken());
              activity.getSharedPreferences("login", Context.MODE_PRIVATE)
                  .edit()
                  .putString("token", user.getToken())
                  .apply();

              try {
                // The application's logged user is read again and written under the "user" key. A
                // write failure is only printed and the flow continues.
                InternalStorage.writeObject(activity, "user",
                    ((OnniApplication) activity.getApplication())
                        .getLoggedUser());
              } catch (IOException e) {
                e.printStackTrace();
              }

              // Without an access token the user is loaded by id; with one, the Facebook login
              // runs first.
              if (user.getAccessToken() == null) {
                loadUser(user, service, finalSubscription, activity);
              } else {
                login(user.getAccessToken(), service, finalSubscription, activity);
              }
            }
          });
    }
  }

  @Override public void login(final String token, final NetworkService service,
      final Subscription finalSubscription, final Activity activity) {
    // The request body is a one-entry map whose only key is "accessToken", built with an instance
    // initializer.
    service.getPreparedObservable(service.getAPI().loginFacebook(new HashMap<String, String>() {
      {
        put("accessToken", token);
      }
    }), User.class, true, false).subscribe(new Observer<User>() {
      @Override public void onCompleted() {

      }

      @Override public void onError(Throwable e) {
        // A 400 response restarts SingUpActivity as a Facebook sign-up with no existing user; any
        // other error is shown as a toast.
        if (e instanceof HttpException
            && ((HttpException) e).code() == 400) {
          Intent intent = new Intent(activity, SingUpActivity.class);
          intent.putExtra("hasUser", false);
          intent.putExtra("isFromFacebook", true);
          activity.startActivity(intent);
        } else {
          Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
      }

      @Override public void onNext(User user) {
        // The picture from the application's current user is kept, because the login response's
        // user replaces the one passed on to loadUser.
        user.setPicture(((OnniApplication) activity.getApplicationContext())
            .getLoggedUser()
            .getPicture());
        loadUser(user, service, finalSubscription, activity);
      }
    });
  }

  /**
   * Fetches the user by id and copies the profile fields onto the given user. It then sets that
   * user as the application's user, saves its existing token, persists it and opens the main
   * navigation.
   */
  @Override public void loadUser(final User user, final NetworkService service, Subscription subscription,
      final Activity activity){
    service.getPreparedObservable(service.getAPI().getUserData(user.getId()), User.class, true,
        false)
        .subscribe(new Observer<User>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
          }

          @Override public void onNext(User result) {
            user.setBirthDate(result.getBirthDate());
            user.setDocumentNumber(result.getDocumentNumber());
            user.setFacebookId(result.getFacebookId());
            user.setFavoriteClubs(result.getFavoriteClubs());
            user.setFirstName(result.getFirstName());
            user.setLastName(result.getLastName());
            user.setId(result.getId());
            user.setPhone(result.getPhone());
            user.setUsername(result.getUsername());

            ((OnniApplication) activity.getApplicationContext()).setUser(user);
            activity.getSharedPreferences("login", Context.MODE_PRIVATE)
                .edit()
                .putString("token", user.getToken())
                .apply();

            try {
              InternalStorage.writeObject(activity, "user",
                  ((OnniApplication) activity.getApplication())
                      .getLoggedUser());
            } catch (IOException e) {
              e.printStackTrace();
            }

            activity.startActivity(new Intent(activity, MainNavigationActivity.class));
          }
        });
  }

  /**
   * Sends the edited user with its token. On success it logs SignupUpdated, copies the returned
   * fields and persists them like loadUser, but without calling setUser.
   */
  @Override public void updateUser(final Activity activity, Intent intent, NetworkService service,
      final Subscription finalSubscription, final User user) {
    service.getPreparedObservable(
        service.getAPI()
            .editUser(user.getToken(), "YOUR_API_SECRET", user),
        User.class, true, false).subscribe(new Observer<User>() {
      @Override public void onCompleted() {

      }

      @Override public void onError(Throwable e) {
        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
      }

      @Override public void onNext(User result) {
        FacebookAnalytics.log(activity, FacebookAnalytics.facebookAnalyticsEvents.SignupUpdated.toString(), null);
        user.setBirthDate(result.getBirthDate());
        user.setDocumentNumber(result.getDocumentNumber());
        user.setFacebookId(result.getFacebookId());
        user.setFavoriteClubs(result.getFavoriteClubs());
        user.setFirstName(result.getFirstName());
        user.setLastName(result.getLastName());
        user.setId(result.getId());
        user.setPhone(result.getPhone());
        user.setUsername(result.getUsername());
        activity.getSharedPreferences("login", Context.MODE_PRIVATE)
            .edit()
            .putString("token", user.getToken())
            .apply();

        try {
          InternalStorage.writeObject(activity, "user",
              ((OnniApplication) activity.getApplication()).getLoggedUser());
        } catch (IOException e) {
          e.printStackTrace();
        }

        activity.startActivity(new Intent(activity, MainNavigationActivity.class));
      }
    });
  }

  /**
   * Scans the list in order and stops at the first equal entry. An empty list gives false, and so
   * does a null confirmationCode, because equals(null) is false.
   */
  @Override public boolean isConfirmationCodeRight(List<String> recoverCodes,
      String confirmationCode) {
    for (String recoverCode : recoverCodes) {
      if (recoverCode.equals(confirmationCode)) {
        return true;
      }
    }
    return false;
  }

  @Override public boolean isFieldEmpty(AppCompatEditText appCompatEditText) {
    return appCompatEditText.getText().toString().isEmpty();
  }

  /**
   * The password is invalid when it is empty or shorter than 8 characters. For example, "abc1234"
   * has 7 characters and fails, while "abc12345" passes.
   */
  @Override public boolean isInvalidPassword(AppCompatEditText appCompatEditText) {
    return appCompatEditText.getText().toString().isEmpty()
      || appCompatEditText.getText().length() < 8;
  }

  @Override public boolean areDifferentPasswords(AppCompatEditText appCompatEditText,
      AppCompatEditText firstText) {
    // The comparison is exact: case and surrounding spaces count as differences.
    return !appCompatEditText.getText().toString().equals(firstText.getText().toString());
  }
}
