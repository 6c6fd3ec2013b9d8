/*
 * Declares the two sides of the event screen's view/presenter split. View is implemented by the
 * screen to build and refresh itself; UserActionsListener holds the actions the presenter carries
 * out when the user acts. The presenter keeps no reference to the screen: each layout, animation,
 * button and model it touches is passed in per call. Callers must therefore supply the exact
 * widgets to change every time they invoke an action.
 */
package br.com.welvovan.app.event;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import br.com.welvovan.app.repository.models.Buyer;
import br.com.welvovan.app.repository.models.CartItem;
import br.com.welvovan.app.repository.models.Category;
import br.com.welvovan.app.repository.models.CreditCard;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.models.Party;
import br.com.welvovan.app.repository.models.Product;
import br.com.welvovan.app.repository.models.ShoppingCart;
import br.com.welvovan.app.repository.models.Ticket;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

import rx.Subscription;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface EventContract {

    /**
     * The load methods return plain model lists, while the show methods receive ready-made
     * SectionedRecyclerViewAdapter instances, so building the adapters falls to the implementer.
     */
    interface View {
        /**
         * Written as android.view.View because the nested interface named View hides that class
         * inside this declaration.
         */
        void initializeVariables(android.view.View view);

        void setLoadingView(boolean loading);

        void setTypeFaces();

        void setListener();

        boolean addTransitionListener();

        void setTabs();

        void loadCategories(Party party);

        void loadDetails();

        void showError();

        void loadContent();

        void setCategory(Category categoryClicked);

        void showDetails();

        List<Ticket> loadTickets();

        List<Event> loadRelatedEvents();

        List<Product> loadPromotions();

        /**
         * Returns a boolean rather than a list, letting the screen branch on whether any tickets
         * exist without loading them.
         */
        boolean hasTickets();

        void showTickets(SectionedRecyclerViewAdapter sectionAdapterTickets);

        void showPromotions(SectionedRecyclerViewAdapter sectionAdapterPromo);

        void showMenu(SectionedRecyclerViewAdapter sectionAdapterDrink);

        void setShopDetails();

        void setPaymentMethods();

        List<CreditCard> loadPaymentMethods();

        void setCheckout();

        List<CartItem> loadCartItems();
    }

    /**
     * Implemented by EventPresenter; every method acts only on its arguments.
     */
    interface UserActionsListener {
        void goTo(Activity activity, Intent intent);

        void goToLocation(Party party, Activity activity);

        void closeCategory(SlidingUpPanelLayout mSlideUpPanelLayout);

        /**
         * Note the argument order: the unclicked layout comes first and the animation last, while
         * closeCheckout takes the animated layout and the animation first.
         */
        void openCheckout(RelativeLayout relativeLayoutUnClicked,
                          RelativeLayout relativeLayoutClicked,
                          RelativeLayout relativeLayoutAnimated,
                          Animation animation);

        /**
         * Takes the activity and the cart because EventPresenter empties the cart once the closing
         * animation has ended.
         */
        void closeCheckout(RelativeLayout relativeLayoutAnimated,
                           Animation animation,
                           RelativeLayout relativeLayoutUnClicked,
                           RelativeLayout relativeViewClicked,
                           Activity activity,
                           ShoppingCart shoppingCart);

        /**
         * Receives the service, user, buyer and every purchase feedback view in one call.
         * EventPresenter posts the buyer to the API and switches these views to a success or
         * failure state, re-enabling the checkout button in both cases.
         */
        void buy(Activity activity,
                 NetworkService networkService,
                 Subscription shoppingSubscription,
                 User user,
                 Buyer buyer,
                 RelativeLayout relativeLayoutVirtualCard,
                 VideoView videoViewVirtualCard,
                 RelativeLayout relativeLayoutFeedback,
                 VideoView videoViewFeedback,
                 AppCompatTextView appCompatTextViewFeedback,
                 AppCompatButton appCompatButtonFeedbackTryAgain,
                 AppCompatButton appCompatButtonFeedbackContinueBuying,
                 AppCompatButton appCompatButtonGoToWallet,
                 AppCompatButton appCompatButtonCheckout,
                 Event event);
    }
}
