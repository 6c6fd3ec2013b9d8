/*
 * Runs the email login as two chained network calls and then routes the user. login posts the
 * credentials, and on success hands the returned user and the login SharedPreferences to loadUser.
 * loadUser fetches the full profile by id and merges it into that same user object. A user missing
 * any required field is sent to sign-up; otherwise the token is stored and the user saved before
 * the main navigation screen opens. A failure in either call shows a toast and hides the loading
 * overlay.
 */
package br.com.welvovan.app.login.loginWithEmail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.welvovan.app.login.singup.SingUpActivity;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.InternalStorage;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;
import rx.Subscription;

public class LoginWithEmailPresenter implements LoginWithEmailContract.UserActionsListener {

    @Override
    public void goTo(Context context, Intent intent) {
        context.startActivity(intent);
    }

    @Override
    public void loadUser(final User user, final NetworkService service, Subscription subscription, final Activity activity, final SharedPreferences sp, final RelativeLayout loadingView) {
        // Profile request keyed by the id from the login response; the overlay shown by login
        // stays up until this call ends.
        service.getPreparedObservable(service.getAPI().getUserData(user.getId()), User.class, true, false).subscribe(new Observer<User>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(activity, "Erro ao logar", Toast.LENGTH_SHORT).show();
                loadingView.setVisibility(android.view.View.GONE);
            }

            @Override
            public void onNext(User response) {
                loadingView.setVisibility(android.view.View.GONE);

                if (activity != null) {
                    // Copies profile fields onto the login user. Mail and token are not copied, so
                    // they keep the values from the login response.
                    user.setBirthDate(response.getBirthDate());
                    user.setDocumentNumber(response.getDocumentNumber());
                    user.setFacebookId(response.getFacebookId());
                    user.setFavoriteClubs(response.getFavoriteClubs());
                    user.setFirstName(response.getFirstName());
                    user.setLastName(response.getLastName());
                    user.setId(response.getId());
                    user.setPhone(response.getPhone());
                    user.setUsername(response.getUsername());
                    // The picture URL is built from the Facebook id; a null id is concatenated as
                    // the text null.
                    user.setPicture("https://graph.facebook.com/" + response.getFacebookId() + "/picture?type=large");

                    ((OnniApplication) activity.getApplicationContext()).setUser(user);
                }
                // Any empty or missing required field sends the user to sign-up to complete the
                // profile instead of logging in.
                if (TextUtils.isEmpty(user.getFirstName()) ||
                        TextUtils.isEmpty(user.getLastName()) ||
                        TextUtils.isEmpty(user.getMail()) ||
                        TextUtils.isEmpty(user.getPhone()) ||
                        TextUtils.isEmpty(user.getUsername())) {
                    Intent intent = new Intent(activity, SingUpActivity.class);
                    intent.putExtra("hasUser", true);

                    activity.startActivity(intent);
                } else {
                    // Saves the token under the key token in the login preferences file,
                    // asynchronously through apply.
                    sp.edit().putString("token", user.getToken()).apply();

                    try {
                        // Writes whatever the application returns as the logged user, under the
                        // name user. A write failure is only printed, and navigation still goes
                        // ahead.
                        InternalStorage.writeObject(activity, "user", ((OnniApplication) activity.getApplication()).getLoggedUser());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    goTo(activity, new Intent(activity, MainNavigationActivity.class));
                }
            }
        });
    }

    @Override
    public void login(final NetworkService service, final String email, final String password, final Subscription subscription, final Activity activity, final RelativeLayout loadingView) {
        loadingView.setVisibility(android.view.View.VISIBLE);
        // Credentials go in a two-entry map under the keys email and password.
        service.getPreparedObservable(service.getAPI().login(new HashMap<String, String>() {{
            put("email", email);
            put("password", password);
        }}), User.class, true, false).subscribe(new Observer<User>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                // Only HTTP errors carry a body to inspect; any other failure goes straight to the
                // generic toast.
                if (e instanceof HttpException) {
                    try {
                        ResponseBody body = ((HttpException) e).response().errorBody();
                        String json = body.string();
                        JSONObject jsonObject = new JSONObject(json);
                        // Throws JSONException when the body has no reason key, and that exception
                        // is only printed.
                        String reason = jsonObject.getString("reason");

                        // Example: a body of {"reason":"not found"} shows the invalid
                        // user-or-password toast and then the generic one below, so two toasts
                        // appear.
                        if (reason.equals("not found")) {
                            Toast.makeText(activity, "Usuário ou senha inválido", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                // Shown for every error, including after the specific message above.
                Toast.makeText(activity, "Erro ao logar", Toast.LENGTH_SHORT).show();
                loadingView.setVisibility(android.view.View.GONE);
            }

            @Override
            public void onNext(final User user) {
                // With no activity the login result is dropped and the overlay is left visible.
                if (activity != null) {
                    SharedPreferences sp = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
                    loadUser(user, service, subscription, activity, sp, loadingView);
                }
            }
        });
    }

    @Override
    public void goBack(Activity activity) {
        activity.onBackPressed();
    }
}
