/*
 * Carries out the user actions for the edit-profile screen. It checks whether a field is empty,
 * and it sends the edited User to the edit endpoint. While that request runs, the loading view is
 * shown. On failure it shows a toast and hides the loading view again. On success it logs an
 * account-update event to both analytics services, with the changed-fields bundle sent to
 * Firebase, and finishes the activity.
 */
package br.com.welvovan.app.profile.editprofile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.FacebookAnalytics;
import br.com.welvovan.app.settings.FirebaseAnalytics;

import rx.Observer;
import rx.Subscription;

public class PersonalInformationPresenter implements PersonalInformationContract.UserActionsListener {

    @Override
    public boolean isFieldEmpty(AppCompatEditText editText) {
        // Text made only of spaces counts as not empty, because nothing is trimmed.
        return editText.getText().toString().isEmpty();
    }

    @Override
    public void saveChanges(NetworkService service, String token, User user, Subscription subscription, final Activity activity, final RelativeLayout loadingView,
                            final Bundle params) {
        // The loading view stays visible until the request fails or the activity finishes.
        loadingView.setVisibility(View.VISIBLE);

        service.getPreparedObservable(service.getAPI().editUser(token,
                "API_SECRET_PLACEHOLDER", user), User.class, true, false).subscribe(new Observer<User>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNext(User user) {
                FacebookAnalytics.log(
                    activity,
                    FacebookAnalytics.facebookAnalyticsEvents.AccountUpdated.toString(),
                    null
                );
                FirebaseAnalytics.log(
                    activity,
                    FirebaseAnalytics.firebaseAnalyticsEvents.updated_user.toString(),
                    params
                );
                // Success closes the whole activity, not just the fragment, so the loading view is
                // never hidden on this path.
                activity.finish();
            }
        });


    }
}
