/*
 * Carries out the club page's user actions for ClubFragment: stepping a counter string up or down,
 * opening the club's coordinates in a map app, and adding the club to or removing it from the
 * logged user's favorites. The favorite action picks the request body from the current favorite
 * state and sends it through NetworkService. On success it logs analytics, flips the button
 * drawable, plays a zoom-out then zoom-in animation and copies the returned favorite list into the
 * application's logged user. The presenter keeps no fields, so each call works only from its
 * arguments and the application object.
 */
package br.com.welvovan.app.club;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.Club;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.FacebookAnalytics;
import br.com.welvovan.app.settings.FirebaseAnalytics;
import br.com.welvovan.app.settings.OnniApplication;

import java.util.HashMap;
import java.util.List;

import rx.Observer;
import rx.Subscription;

public class ClubPresenter implements ClubContract.UserActionsListener {

    @Override
    public String addItem(int lastItem) {
        // Adds one and returns it as text; for example, 4 gives "5", and Integer.MAX_VALUE wraps
        // to Integer.MIN_VALUE.
        return String.valueOf(lastItem + 1);
    }

    @Override
    public String removeItem(int lastItem) {
        // Zero is the floor: 0 stays "0" and 3 gives "2". Only zero is checked, so -1 gives "-2".
        if (lastItem != 0) {
            return String.valueOf(lastItem - 1);
        }
        return String.valueOf(lastItem);
    }

    @Override
    public void goToLocation(Club club, Activity activity) {
        // Builds a geo URI that puts coordinates index 1 first and index 0 second, both as the
        // point and in the query, with the club name in parentheses as the label. For example,
        // coordinates [-46.6, -23.5] and name Club give geo:-23.5,-46.6?q=-23.5,-46.6(Club). The
        // list needs at least two entries.
        activity.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "geo:" + String.valueOf(club.location.coordinates.get(1)) + "," + String.valueOf(club.location.coordinates.get(0)) + "?q=" + String.valueOf(club.location.coordinates.get(1)) + "," + String.valueOf(club.location.coordinates.get(0)) + "(" + club.name + ")")));
    }

    @Override
    public void makeFavoriteOrUnmakeFavorite(
            NetworkService service,
            Subscription subscription,
            final Activity activity,
            final List<String> selectedClub,
            final boolean isFavorite,
            final AppCompatImageButton clubFavoriteButton,
            final String clubName) {
        // The body has a single key: addFavoriteClubs when the club is not yet a favorite and
        // removeFavoriteClubs when it is, each mapped to the given id list.
        final HashMap<String, List<String>> favorites = new HashMap<>();

        if (!isFavorite) {
            favorites.put("addFavoriteClubs", selectedClub);
        } else {
            favorites.put("removeFavoriteClubs", selectedClub);
        }

        // The token is read from the application's logged user at call time, not passed in by the
        // caller.
        service.getPreparedObservable(service.getAPI().editFavorite(
                ((OnniApplication) activity.getApplicationContext()).getLoggedUser().getToken(),
                "YOUR_API_KEY",
                favorites
        ), User.class, true, false).subscribe(new Observer<User>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(final User user) {
                // isFavorite is the state before the request, so true means the club was just
                // removed: unfollow events are logged and the not-favorite drawable is set. The
                // else branch logs follow events and sets the favorite drawable.
                if (isFavorite) {
                    Bundle bundle = new Bundle();
                    // Only the first id in selectedClub is logged; ClubFragment passes a one-item
                    // list.
                    bundle.putString("clubId", selectedClub.get(0));
                    bundle.putString("clubName", clubName);
                    FacebookAnalytics.log(activity, FacebookAnalytics.facebookAnalyticsEvents.ClubUnfollowed.toString(), bundle);
                    Bundle firebaseBundle = new Bundle();
                    firebaseBundle.putString("Email", user.getMail());
                    firebaseBundle.putString("CustomerId", user.getId());
                    firebaseBundle.putString("clubId", selectedClub.get(0));
                    firebaseBundle.putString("clubName", clubName);
                    FirebaseAnalytics.log(activity, FirebaseAnalytics.firebaseAnalyticsEvents.unfavorite_club.toString(), firebaseBundle);
                    clubFavoriteButton
                            .setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_not_favorite));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("clubId", selectedClub.get(0));
                    bundle.putString("clubName", clubName);
                    FacebookAnalytics.log(activity, FacebookAnalytics.facebookAnalyticsEvents.ClubFollowed.toString(), bundle);
                    Bundle firebaseBundle = new Bundle();
                    firebaseBundle.putString("Email", user.getMail());
                    firebaseBundle.putString("CustomerId", user.getId());
                    firebaseBundle.putString("clubId", selectedClub.get(0));
                    firebaseBundle.putString("clubName", clubName);
                    FirebaseAnalytics.log(activity, FirebaseAnalytics.firebaseAnalyticsEvents.favorite_club.toString(), firebaseBundle);
                    clubFavoriteButton
                            .setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_favorite));
                }
                // Zoom-out plays first, and its end listener starts zoom-in, so the button shrinks
                // and grows back showing the new icon.
                Animation animation = AnimationUtils.loadAnimation(
                        activity,
                        R.anim.zoom_out_animation);
                if (animation.hasStarted()) {
                    animation.cancel();
                }
                clubFavoriteButton.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation zoomIn = AnimationUtils.loadAnimation(
                                activity,
                                R.anim.zoom_in_animation);
                        clubFavoriteButton.startAnimation(zoomIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Only the favorite list from the server's User is copied onto the application's
                // logged user, which keeps its token and other fields, and is then stored back
                // with setUser.
                User userUpdated = ((OnniApplication) activity.getApplicationContext()).getLoggedUser();
                userUpdated.setFavoriteClubs(user.getFavoriteClubs());
                ((OnniApplication) activity.getApplicationContext()).setUser(userUpdated);
            }
        });
    }
}
