/*
 * Puts the new password on the user and sends the whole user through editUser, with the user's
 * token and the application key. The reply arrives on the main thread, where the password is
 * cleared and either the activity finishes or a toast appears.
 */
package br.com.welvovan.app.profile.editpassword;

import android.app.Activity;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

import rx.Observer;

public class PasswordPresenter implements PasswordContract.UserActionsListener {

    @Override
    public void savePassword(final Activity activity, NetworkService service, final User user, String password) {
        user.setPassword(password);
        // Both flags are false, so nothing is cached and every save makes a fresh request;
        // User.class is only the cache key.
        service.getPreparedObservable(service.getAPI().editUser(user.getToken(),
                "API_SECRET_PLACEHOLDER", user), User.class, false, false).subscribe(new Observer<User>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The password is not kept on the user, so later profile edits do not send it again.
                user.setPassword(null);
                Toast.makeText(activity, R.string.password_not_changed, Toast.LENGTH_SHORT).show();
            }

            // The user the server returns is ignored; only the local password is cleared.
            @Override
            public void onNext(User saved) {
                user.setPassword(null);
                activity.finish();
            }
        });
    }
}
