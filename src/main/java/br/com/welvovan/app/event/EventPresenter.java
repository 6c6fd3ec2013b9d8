/*
 * Carries out the event screen's user actions on views passed in by the caller: starting
 * activities, opening a map at the party's coordinates, hiding the category panel, animating the
 * checkout open and shut, and placing an order. buy drives the purchase. It locks the checkout
 * button and loops a video, then sends the buyer as JSON through NetworkService. On success or
 * error it logs analytics to Facebook and Firebase, swaps in a feedback video and message, and
 * unlocks the button. The class holds no fields; the cart is looked up from StateManager by the
 * buyer's party id.
 */
package br.com.welvovan.app.event;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.Buyer;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.models.Party;
import br.com.welvovan.app.repository.models.ShoppingCart;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.FacebookAnalytics;
import br.com.welvovan.app.settings.FirebaseAnalytics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.sql.DriverManager;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;
import rx.Subscription;

/**
 * Listens to user actions from the UI, retrieves the data and updates
 * the UI as required.
 */

public class EventPresenter implements EventContract.UserActionsListener {

    public EventPresenter() {
    }

    @Override
    public void goTo(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void goToLocation(Party item, Activity activity) {
        // Each club or party field gets its own try, so a null value only leaves that key out of
        // the analytics bundle instead of stopping navigation.
        Bundle analyticsbundle = new Bundle();
        analyticsbundle.putString("application", activity.getResources().getString(R.string.app_name));
        try {
            analyticsbundle.putString("clubId", Objects.requireNonNull(item.club.id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            analyticsbundle.putString("clubName", Objects.requireNonNull(item.club.name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            analyticsbundle.putString("partyId", Objects.requireNonNull(item.party.id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        analyticsbundle.putString("partyName", item.party.name);
        FacebookAnalytics.log(activity, FacebookAnalytics.facebookAnalyticsEvents.HowToGo.toString(), analyticsbundle);

        // With latitude -23.5, longitude -46.6 and a club called Club, the URI is
        // geo:-23.5,-46.6?q=-23.5,-46.6(Club). This centres the map on the point and queries the
        // same coordinates with the club name as the pin label.
        Intent navigation = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + item.party.location.latitude + "," + item.party.location.longitude + "?q=" + item.party.location.latitude + "," + item.party.location.longitude + "(" + item.club.name + ")"));
        activity.startActivity(navigation);
    }

    @Override
    public void closeCategory(SlidingUpPanelLayout mSlideUpPanelLayout) {
        // HIDDEN removes the panel from view entirely rather than collapsing it to its peek
        // height.
        mSlideUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    @Override
    public void openCheckout(RelativeLayout relativeLayoutUnClicked, RelativeLayout relativeLayoutClicked, RelativeLayout relativeLayoutAnimated, Animation animation) {
        // The two layouts swap at once; only the third layout runs the animation, which plays over
        // the already-swapped views.
        relativeLayoutUnClicked.setVisibility(View.GONE);
        relativeLayoutClicked.setVisibility(View.VISIBLE);
        relativeLayoutAnimated.startAnimation(animation);
    }

    @Override
    public void closeCheckout(RelativeLayout relativeLayoutAnimated, Animation animation, RelativeLayout relativeLayoutUnClicked, RelativeLayout relativeViewClicked, Activity activity, ShoppingCart shoppingCart) {
        // The listener is attached right after the animation starts and still receives its end,
        // because animation callbacks fire on later frames. Setting it replaces any listener this
        // Animation object held before.
        relativeLayoutAnimated.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The swap and the cart emptying wait for the end, so the checkout content stays
                // visible while it animates away.
                relativeLayoutUnClicked.setVisibility(View.VISIBLE);
                relativeViewClicked.setVisibility(View.GONE);
                shoppingCart.cleanItems(activity);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void buy(Activity activity, NetworkService networkService, Subscription shoppingSubscription, User user, Buyer buyer, RelativeLayout relativeLayoutVirtualCard, VideoView videoViewVirtualCard, RelativeLayout relativeLayoutFeedback, VideoView videoViewFeedback, AppCompatTextView appCompatTextViewFeedback, AppCompatButton appCompatButtonFeedbackTryAgain, AppCompatButton appCompatButtonFeedbackContinueBuying, AppCompatButton appCompatButtonGoToWallet, AppCompatButton appCompatButtonCheckout, Event party) {
        // Re-enabled only in onError and onNext, so repeated taps cannot send a second order while
        // this request is pending.
        appCompatButtonCheckout.setClickable(false);
        // Looked up by the buyer's party id. Both callbacks read its item count and total for
        // analytics, and onNext empties it.
        ShoppingCart shoppingCart = StateManager.instance.getShoppingCartsFor(buyer.partyId);
        relativeLayoutFeedback.setVisibility(View.GONE);
        videoViewFeedback.setVisibility(View.GONE);
        // The buyer is serialized with Gson and parsed back into a JsonObject, so the API receives
        // a JSON tree of the buyer's fields rather than the model object.
        Gson gson = new Gson();
        String json = gson.toJson(buyer);
        JsonParser parser = new JsonParser();
        JsonObject obj = parser.parse(json).getAsJsonObject();
        // Passed to the buy call as its second argument, after the user's token.
        String encryptionKey = "YOUR_API_KEY_HERE";
        // The video plays from the app's raw resources. Its completion listener restarts it, so it
        // loops until a callback pauses it and hides its layout.
        videoViewVirtualCard.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.buying_video));
        videoViewVirtualCard.setOnCompletionListener(mp -> videoViewVirtualCard.start());
        relativeLayoutVirtualCard.setVisibility(View.VISIBLE);
        videoViewVirtualCard.start();
        // Only onError and onNext change the screen; onCompleted writes a log line only.
        networkService.getPreparedObservable(networkService.getAPI().buy(
                user.getToken(),
                encryptionKey,
                obj
        ), Void.class, true, false)
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                        Log.i("whatever", "completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("whatever", e.toString());
                        Log.i("whatever", e.toString());
                        Log.i("whatever", e.toString());
                        Log.i("whatever", "erro");
                        Log.i("whatever", "erro");
                        Log.i("whatever", "erro");
                        Log.i("whatever", "erro");
                        Log.i("whatever", "erro");
                        Log.i("whatever", "erro");
                        Log.i("whatever", "erro");
                        Log.i("whatever", "erro");

                        // An HTTP error body is matched by substring against known server messages
                        // in this order, and the first match picks the text. For example, a body
                        // mentioning both club.inactive and payment.messages.error shows the
                        // invalid-club message. Failures that are not HTTP errors get the standard
                        // message.
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            // Starts empty, so if the body cannot be read no branch matches and
                            // the standard message is shown.
                            String error = "";
                            try {
                                error = Objects.requireNonNull(httpException.response().errorBody()).string();
                                DriverManager.println(httpException.response().errorBody().string());
                                DriverManager.println(httpException.response().errorBody().string());
                                DriverManager.println(httpException.response().errorBody().string());
                                DriverManager.println(httpException.response().errorBody().string());
                                DriverManager.println(httpException.response().errorBody().string());
                            } catch (IOException i) {
                                i.printStackTrace();
                            }
                            if (error.contains("club.inactive")) {
                                appCompatTextViewFeedback.setText(R.string.negative_buying_feedback_for_invalid_club);
                            } else if (error.contains("ative sua localização")) {
                                appCompatTextViewFeedback.setText(R.string.negative_buying_feedback_for_invalid_location);
                            } else if (error.contains("Sem ambiente configurado para este tipo de transação") || error.contains("payment.messages.error")) {
                                appCompatTextViewFeedback.setText(R.string.negative_buying_feedback_for_payment_error);
                            } else if (error.contains("add.customer.card.error.customer.not.found")) {
                                appCompatTextViewFeedback.setText(R.string.negative_buying_feedback_for_user_banned);
                            } else {
                                appCompatTextViewFeedback.setText(R.string.standard_negative_buying_feedback);
                            }
                        } else {
                            DriverManager.println(e.getMessage());
                            appCompatTextViewFeedback.setText(R.string.standard_negative_buying_feedback);
                        }

                        DriverManager.println(e.getMessage());
                        DriverManager.println(e.getMessage());
                        DriverManager.println(e.getMessage());
                        DriverManager.println(e.getMessage());
                        DriverManager.println(e.getMessage());
                        DriverManager.println(e.getMessage());


                        // Facebook receives the throwable's message, while Firebase receives the
                        // user, party and cart figures.
                        Bundle bundlefacebook = new Bundle();
                        bundlefacebook.putString("partyId", buyer.partyId);
                        bundlefacebook.putString("error", e.getMessage());
                        FacebookAnalytics.log(activity, FacebookAnalytics.facebookAnalyticsEvents.PurchaseError.toString(), bundlefacebook);

                        Bundle bundlebase = new Bundle();
                        bundlebase.putString("Email", user.getMail());
                        bundlebase.putString("CustomerId", user.getId());
                        bundlebase.putString("PartyName", party.name);
                        bundlebase.putString("PartyId", party.id);
                        bundlebase.putInt("TotalItems", shoppingCart.getQuantityItems());
                        // Totals use a comma as the decimal mark, which is replaced before
                        // parsing; "12,50" is logged as 12.5.
                        bundlebase.putDouble("TotalValue", Double.parseDouble(shoppingCart.getTotalValue().replace(",", ".")));
                        FirebaseAnalytics.log(activity, FirebaseAnalytics.firebaseAnalyticsEvents.purchase_error.toString(), bundlebase);

                        // Stops the purchase video and loops the failure video in the same way.
                        // Try Again is shown and Go To Wallet hidden, and the checkout button is
                        // unlocked last.
                        videoViewVirtualCard.pause();
                        relativeLayoutVirtualCard.setVisibility(View.GONE);
                        videoViewFeedback.setVisibility(View.GONE);
                        Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.negative_buying_feedback);
                        videoViewFeedback.pause();
                        videoViewFeedback.setVideoURI(uri);
                        videoViewFeedback.setOnCompletionListener(mp -> videoViewFeedback.start());
                        videoViewFeedback.setVisibility(View.VISIBLE);
                        appCompatButtonGoToWallet.setVisibility(View.GONE);
                        appCompatButtonFeedbackTryAgain.setVisibility(View.VISIBLE);
                        relativeLayoutFeedback.setVisibility(View.VISIBLE);
                        videoViewFeedback.start();
                        appCompatButtonCheckout.setClickable(true);
                    }

                    @Override
                    public void onNext(Void response) {

                        // Both analytics bundles read the cart before it is emptied further down,
                        // so they report the quantity and total just bought.
                        Bundle bundlefacebook = new Bundle();
                        bundlefacebook.putString("partyId", buyer.partyId);
                        // Facebook gets an empty party name here, while the Firebase bundle below
                        // carries party.name.
                        bundlefacebook.putString("partyName", "");
                        bundlefacebook.putInt("totalItens", shoppingCart.getQuantityItems());
                        bundlefacebook.putDouble("totalValue", Double.parseDouble(shoppingCart.getTotalValue().replace(",", ".")));
                        FacebookAnalytics.log(activity, FacebookAnalytics.facebookAnalyticsEvents.PurchaseSuccess.toString(), bundlefacebook);

                        Bundle bundlebase = new Bundle();
                        bundlebase.putString("Email", user.getMail());
                        bundlebase.putString("CustomerId", user.getId());
                        bundlebase.putString("PartyName", party.name);
                        bundlebase.putString("PartyId", party.id);
                        bundlebase.putInt("TotalItems", shoppingCart.getQuantityItems());
                        bundlebase.putDouble("TotalValue", Double.parseDouble(shoppingCart.getTotalValue().replace(",", ".")));
                        FirebaseAnalytics.log(activity, FirebaseAnalytics.firebaseAnalyticsEvents.purchase_success.toString(), bundlebase);

                        // Mirrors the failure path with the positive video and text, but shows Go
                        // To Wallet and hides Try Again.
                        videoViewVirtualCard.pause();
                        relativeLayoutVirtualCard.setVisibility(View.GONE);
                        Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.positive_buying_feedback);
                        videoViewFeedback.pause();
                        videoViewFeedback.setVideoURI(uri);
                        videoViewFeedback.setOnCompletionListener(mp -> videoViewFeedback.start());
                        videoViewFeedback.setVisibility(View.VISIBLE);
                        appCompatTextViewFeedback.setText(R.string.positive_buying_feedback);
                        appCompatButtonGoToWallet.setVisibility(View.VISIBLE);
                        appCompatButtonFeedbackTryAgain.setVisibility(View.GONE);
                        relativeLayoutFeedback.setVisibility(View.VISIBLE);
                        videoViewFeedback.start();
                        // The cart is emptied only on success, so after a failure its items remain
                        // and Try Again can resend the same order.
                        shoppingCart.clearItems(activity);
                        shoppingCart.cleanItems(activity);
                        appCompatButtonCheckout.setClickable(true);
                    }
                });

    }
}
