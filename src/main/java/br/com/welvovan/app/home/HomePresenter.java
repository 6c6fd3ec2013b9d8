/*
 * Carries out the home screen's user actions on widgets passed in by the caller: cycling the
 * highlight pager, showing and hiding the checkout panel, and running a purchase. A purchase
 * disables the buy button and plays a looping buying video. It then sends the serialized buyer
 * through NetworkService. Either the success or the error callback logs analytics, swaps in a
 * looping feedback video, shows the matching button and re-enables buying. The class keeps no
 * fields; the only shared state is the shopping cart fetched from StateManager for the buyer's
 * party.
 */
package br.com.welvovan.app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.Buyer;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.models.ShoppingCart;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.FacebookAnalytics;
import br.com.welvovan.app.settings.FirebaseAnalytics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;
import rx.Subscription;

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */
public class HomePresenter implements HomeContract.UserActionsListener {

        /**
         * Starts the intent from the given context; no flags or extras are added here.
         */
        public void goTo(Context source, Intent intent) {
            source.startActivity(intent);
        }

        /**
         * Advances one page and wraps to the first page after the last one; with 3 pages, item 2
         * goes to 0 and item 1 goes to 2.
         */
        public void nextHighLight(ViewPager highlightViewPager) {
            if(highlightViewPager.getCurrentItem() != highlightViewPager.getAdapter().getCount() - 1)
                highlightViewPager.setCurrentItem(highlightViewPager.getCurrentItem() + 1);
            else
                highlightViewPager.setCurrentItem(0);
        }

        /**
         * Swaps the collapsed checkout icon for the deployed one, then slides the content up;
         * closeCheckout does the reverse.
         */
        public void openCheckout(RelativeLayout checkoutImage, RelativeLayout checkoutImageDeployed, RelativeLayout checkoutContent, Animation slideUpAnimation) {
            checkoutImage.setVisibility(View.GONE);
            checkoutImageDeployed.setVisibility(View.VISIBLE);
            checkoutContent.startAnimation(slideUpAnimation);
        }

        public void closeCheckout(
                RelativeLayout checkoutContent,
                Animation slideAnimation,
                final RelativeLayout checkoutImage,
                final RelativeLayout checkoutImageDeployed,
                final Activity activity,
                final ShoppingCart shoppingCart
        ) {
            // The listener is attached after the animation starts, and its end callback runs once
            // the slide finishes. That is the point at which the icons are swapped back and the
            // cart is emptied.
            checkoutContent.startAnimation(slideAnimation);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    checkoutImage.setVisibility(View.VISIBLE);
                    checkoutImageDeployed.setVisibility(View.GONE);
                    shoppingCart.cleanItems(activity);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        public void buy(
                Activity activity,
                NetworkService networkService,
                Subscription subscription,
                User user,
                Buyer buyer,
                RelativeLayout buyingVideoContainer,
                VideoView buyingVideo,
                RelativeLayout feedbackVideoContainer,
                VideoView feedbackVideo,
                AppCompatTextView feedbackTextView,
                AppCompatButton tryAgainButton,
                AppCompatButton secondaryButton,
                AppCompatButton goToWalletButton,
                AppCompatButton buyButton,
                Event event
        ) {
            // Stays unclickable until onNext or onError re-enables it, so taps are ignored while
            // one request is pending.
            buyButton.setClickable(false);

            // Cart for this buyer's party, fetched before the request so both callbacks share the
            // same instance. It feeds the analytics totals and is emptied on success.
            final ShoppingCart shoppingCart = StateManager.instance.getShoppingCartsFor(buyer.partyId);

            feedbackVideoContainer.setVisibility(View.GONE);
            feedbackVideo.setVisibility(View.GONE);

            // The buy endpoint is handed a JsonObject, so the buyer model is serialized with Gson
            // and reparsed as a tree.
            String buyerJson = new Gson().toJson(buyer);
            JsonObject jsonObject = new JsonParser().parse(buyerJson).getAsJsonObject();

            // Builds an android.resource URI for the bundled raw video. The completion listener
            // restarts playback, so the video loops until a callback pauses it.
            String videoPath = "android.resource://" + activity.getPackageName() + "/" + R.raw.buying_video;
            buyingVideo.setVideoURI(Uri.parse(videoPath));
            buyingVideo.setOnCompletionListener(player -> buyingVideo.start());

            buyingVideoContainer.setVisibility(View.VISIBLE);
            buyingVideo.start();

            // Sends the user's token and the buyer JSON. The response has no body, hence
            // Void.class, and all UI work happens in onNext or onError.
            networkService.getPreparedObservable(
                    networkService
                            .getAPI()
                            .buy(
                                    user.getToken(),
                                    "YOUR_API_SECRET",
                                    jsonObject
                            ),
                    Void.class,
                    true,
                    false)
                    .subscribe(new Observer<Void>() {
                        // Left empty because success handling lives in onNext.
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only HTTP errors carry a readable body; any other throwable gets the
                            // standard message.
                            if (e instanceof HttpException) {
                                HttpException httpException = (HttpException) e;
                                String errorMessage;
                                try {
                                    errorMessage = httpException.response().errorBody().string();
                                } catch (IOException e1) {
                                    errorMessage = "";
                                    e1.printStackTrace();
                                }

                                // Checks run in order, and the first substring found in the body
                                // picks the feedback text; a body containing none of them falls
                                // through to the standard message.
                                if (errorMessage.contains("club.inactive")) {
                                    feedbackTextView.setText(R.string.negative_buying_feedback_for_invalid_club);
                                } else if (errorMessage.contains("ative sua localização")) {
                                    feedbackTextView.setText(R.string.negative_buying_feedback_for_invalid_location);
                                } else if (errorMessage.contains("Sem ambiente configurado para este tipo de transação") || errorMessage.contains("payment.messages.error")) {
                                    feedbackTextView.setText(R.string.negative_buying_feedback_for_payment_error);
                                } else if (errorMessage.contains("add.customer.card.error.customer.not.found")) {
                                    feedbackTextView.setText(R.string.negative_buying_feedback_for_user_banned);
                                } else {
                                    feedbackTextView.setText(R.string.standard_negative_buying_feedback);
                                }
                            } else {
                                feedbackTextView.setText(R.string.standard_negative_buying_feedback);
                            }

                            // Failure analytics go to both loggers. The error text logged here is
                            // e.getMessage(), not the parsed body.
                            Bundle params = new Bundle();
                            params.putString("partyId", buyer.partyId);
                            params.putString("error", e.getMessage());
                            FacebookAnalytics.log(
                                    activity,
                                    FacebookAnalytics.facebookAnalyticsEvents.PurchaseError.toString(),
                                    params
                            );

                            Bundle firebaseParams = new Bundle();
                            firebaseParams.putString("Email", user.getMail());
                            firebaseParams.putString("CustomerId", user.getId());
                            firebaseParams.putString("PartyName", event.name);
                            firebaseParams.putString("PartyId", event.id);
                            firebaseParams.putInt("TotalItems", shoppingCart.getQuantityItems());
                            // The total arrives as a comma-decimal string; replacing the comma
                            // lets parseDouble read it, so "12,50" becomes 12.5.
                            firebaseParams.putDouble("TotalValue", Double.parseDouble(shoppingCart.getTotalValue().replace(",", ".")));
                            FirebaseAnalytics.log(
                                    activity,
                                    FirebaseAnalytics.firebaseAnalyticsEvents.purchase_error.toString(),
                                    firebaseParams
                            );

                            // Stops the buying loop before switching to the negative feedback
                            // video, which loops the same way through its own completion listener.
                            buyingVideo.pause();
                            buyingVideoContainer.setVisibility(View.GONE);

                            Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.negative_buying_feedback);
                            feedbackVideo.pause();
                            feedbackVideo.setVideoURI(uri);
                            feedbackVideo.setOnCompletionListener(player -> feedbackVideo.start());
                            feedbackVideo.setVisibility(View.VISIBLE);

                            // On failure the wallet button is hidden and try again is shown;
                            // onNext does the reverse.
                            goToWalletButton.setVisibility(View.GONE);
                            tryAgainButton.setVisibility(View.VISIBLE);
                            feedbackVideoContainer.setVisibility(View.VISIBLE);
                            feedbackVideo.start();
                            // Re-enabled last so that a retry can start a new purchase.
                            buyButton.setClickable(true);
                        }

                        @Override
                        public void onNext(Void data) {
                            // Success analytics mirror the error ones, with the item count and
                            // total read from the cart before it is cleared further down.
                            Bundle params = new Bundle();
                            params.putString("partyId", buyer.partyId);
                            params.putString("partyName", "");
                            params.putInt("totalItens", shoppingCart.getQuantityItems());
                            params.putDouble("totalValue", Double.parseDouble(shoppingCart.getTotalValue().replace(",",".")));
                            FacebookAnalytics.log(
                                    activity,
                                    FacebookAnalytics.facebookAnalyticsEvents.PurchaseSuccess.toString(),
                                    params
                            );

                            Bundle firebaseParams = new Bundle();
                            firebaseParams.putString("Email", user.getMail());
                            firebaseParams.putString("CustomerId", user.getId());
                            firebaseParams.putString("PartyName", event.name);
                            firebaseParams.putString("PartyId", event.id);
                            firebaseParams.putInt("TotalItems", shoppingCart.getQuantityItems());
                            firebaseParams.putDouble("TotalValue", Double.parseDouble(shoppingCart.getTotalValue().replace(",", ".")));
                            FirebaseAnalytics.log(
                                    activity,
                                    FirebaseAnalytics.firebaseAnalyticsEvents.purchase_success.toString(),
                                    firebaseParams
                            );

                            buyingVideo.pause();
                            buyingVideoContainer.setVisibility(View.GONE);

                            Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.positive_buying_feedback);
                            feedbackVideo.pause();
                            feedbackVideo.setVideoURI(uri);
                            feedbackVideo.setOnCompletionListener(player -> feedbackVideo.start());
                            feedbackVideo.setVisibility(View.VISIBLE);

                            feedbackTextView.setText(R.string.positive_buying_feedback);

                            goToWalletButton.setVisibility(View.VISIBLE);
                            tryAgainButton.setVisibility(View.GONE);
                            feedbackVideoContainer.setVisibility(View.VISIBLE);
                            feedbackVideo.start();

                            // Both cart-clearing calls come after the totals above were read for
                            // analytics. The cart is emptied only on success, while the error path
                            // leaves it in place for a retry.
                            shoppingCart.clearItems(activity);
                            shoppingCart.cleanItems(activity);

                            buyButton.setClickable(true);
                        }
                    });

        }
}
