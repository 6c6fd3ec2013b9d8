/*
 * Declares the two sides of the home screen. View holds the screen's own steps: loading tabs and
 * content, quick access sections, permissions, checkout and highlights. UserActionsListener holds
 * actions that work directly on widgets the caller hands in. HomePresenter implements
 * UserActionsListener, so the view passes its layouts, animations, buttons and videos into each
 * call instead of the presenter keeping references to them.
 */
package br.com.welvovan.app.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import br.com.welvovan.app.repository.models.Banner;
import br.com.welvovan.app.repository.models.Buyer;
import br.com.welvovan.app.repository.models.Category;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.models.Party;
import br.com.welvovan.app.repository.models.Product;
import br.com.welvovan.app.repository.models.ShoppingCart;
import br.com.welvovan.app.repository.models.Ticket;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

import rx.Subscription;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface HomeContract {

    /**
     * Screen-side operations. The load methods fill the home content, and the showQuickAccess
     * methods fill sections of a SectionedRecyclerViewAdapter that the caller supplies.
     */
    interface View {

        void initializeVariables(android.view.View view);

        void loadContent();

        void loadFavorites();

        void loadEvents();

        void loadHighlights();

        void loadWallet();

        void setTypeface();

        void setListeners();

        void firstAccessCheck();

        void registerForPush();

        void checkForQuickAccess();

        void setTabs(TabLayout tabLayout);

        void updateHome();

        void showError();

        void setCategory(Category category);

        List<Category> loadCategories();

        /**
         * Overload of loadCategories that takes a party and returns nothing, unlike the
         * no-argument form, which returns the list.
         */
        void loadCategories(Party p);

        List<Product> loadPromotions();

        List<Ticket> loadTickets();

        /**
         * Looks up the party with this id.
         */
        void getParty(String partyId);

        Event getClosestParty(List<Event> events);

        void getUserLocation();

        void checkPermissions();

        void showQuickAccess(Event event);

        void showQuickAccessMenu(SectionedRecyclerViewAdapter sectionAdapter);

        void showQuickAccessWallet(SectionedRecyclerViewAdapter sectionAdapter);

        void showQuickAccessPromotions(SectionedRecyclerViewAdapter sectionAdapter);

        boolean setPermissions(List<String> requiredPermissions, String permission);

        /**
         * Shows the message; the OK listener runs when the user accepts it, so callers supply their
         * own action.
         */
        void askForPermissions(final String message, final DialogInterface.OnClickListener okListener);

        int getScreenHeightInPixels(Context context);

        void updateUserInfo();

        void setShopDetails();

        void setCheckout();

        void setPaymentMethods();

        void changeHighlightImage(AppCompatImageView image, List<Banner> productHighlightsList, int position);

        void refreshToken();

        /**
         * Takes the receiver and activity that the matching removeObserverForVoucherClick call
         * also takes, so the caller must keep the same receiver instance to unregister it.
         */
        void registerObserverForVoucherClick(BroadcastReceiver broadcastReceiver, Activity activity);

        void removeObserverForVoucherClick(BroadcastReceiver broadcastReceiver, Activity activity);
    }

    /**
     * Actions implemented by HomePresenter. Every parameter is a widget or object owned by the
     * caller, and the presenter keeps no field of its own.
     */
    interface UserActionsListener {

        void openCheckout(RelativeLayout checkoutImage, RelativeLayout checkoutImageDeployed, RelativeLayout checkoutContent, Animation slideUpAnimation);

        void goTo(Context context, Intent intent);

        void closeCheckout(RelativeLayout checkoutContent, Animation slideAnimation, RelativeLayout checkoutImage, RelativeLayout checkoutImageDeployed, Activity activity, ShoppingCart shoppingCart);

        void nextHighLight(ViewPager highlightViewPager);

        /**
         * Purchase entry point. The widgets listed let the presenter switch between the looping
         * buying video and the success or failure feedback state, and buyButton stays unclickable
         * while the request is pending.
         */
        void buy(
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
        );
    }
}
