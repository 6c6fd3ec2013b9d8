/*
 * Shows one party's screen: banner, club, date and place, tabs for promotions, tickets, menu and
 * details, a sliding checkout bar and the purchase flow. The party id comes from the fragment's
 * "eventId" argument. loadContent starts from onCreateView or from the end of the shared-element
 * enter transition. It fetches the party, fills the header, builds categories, cards and tabs,
 * then fetches other parties of the same club. Every request joins one CompositeSubscription that
 * onDestroy cancels. The cart, payment state and user location come from StateManager and announce
 * changes through broadcast receivers that refresh the checkout bar and card list, and
 * onDestroyView removes them.
 */
package br.com.welvovan.app.event;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import br.com.welvovan.app.R;
import br.com.welvovan.app.adapters.CategoriesAdapter;
import br.com.welvovan.app.adapters.ConsumablesAdapter;
import br.com.welvovan.app.adapters.EventsAdapter;
import br.com.welvovan.app.adapters.ItemsBeingBoughtAdapter;
import br.com.welvovan.app.adapters.ItemsFromCategoriesAdapter;
import br.com.welvovan.app.adapters.PaymentMethodsAdapter;
import br.com.welvovan.app.adapters.TicketsAdapter;
import br.com.welvovan.app.club.ClubFragment;
import br.com.welvovan.app.home.HomeFragment;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.menu.payment.addcreditcard.AddCreditCardActivity;
import br.com.welvovan.app.menu.wallet.WalletFragment;
import br.com.welvovan.app.profile.askforcpf.AskForCpfFragment;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.mock.Carts;
import br.com.welvovan.app.repository.mock.CreditCards;
import br.com.welvovan.app.repository.mock.Events;
import br.com.welvovan.app.repository.mock.Promotions;
import br.com.welvovan.app.repository.models.Buyer;
import br.com.welvovan.app.repository.models.CartItem;
import br.com.welvovan.app.repository.models.Category;
import br.com.welvovan.app.repository.models.CreditCard;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.models.Location;
import br.com.welvovan.app.repository.models.Party;
import br.com.welvovan.app.repository.models.PaymentMethods;
import br.com.welvovan.app.repository.models.Product;
import br.com.welvovan.app.repository.models.ShoppingCart;
import br.com.welvovan.app.repository.models.ShoppingLog;
import br.com.welvovan.app.repository.models.Ticket;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.FacebookAnalytics;
import br.com.welvovan.app.settings.FirebaseAnalytics;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.DateParser;
import br.com.welvovan.app.utils.classes.ItemOffsetDecoration;
import br.com.welvovan.app.utils.classes.Validator;
import br.com.welvovan.app.utils.interfaces.IBackButtonListener;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The fragment is its own click, tab, scroll, expand-state and location-client listener, so each
 * callback below reads and changes the same fields. setRetainInstance in onActivityCreated keeps
 * this instance across configuration changes, while onCreateView looks up every view field again
 * for the new view.
 */
public class EventFragment extends Fragment implements EventContract.View, View.OnClickListener, TabLayout.OnTabSelectedListener, NestedScrollView.OnScrollChangeListener, IBackButtonListener, ExpandableTextView.OnExpandStateChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * The slide animations are loaded once per view in initializeVariables. setCategory and
     * setCheckout give the two slide-downs listeners that hide their panel when the animation
     * ends, so starting a slide-down anywhere is enough to close that panel.
     */
    private Animation slideUpCategory;

    private AppCompatTextView categoryName;

    private AppBarLayout appBarLayout;

    private RelativeLayout checkout;

    private RecyclerView categoryList;

    private AppCompatTextView emptyMessage;

    /**
     * Built and connected in loadContent, so it stays null until content starts loading; onStart
     * and onStop connect and disconnect it only when it exists.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Filled by loadCategories in a fixed order. The grid in showMenu shows this list, and a
     * tapped cell's adapter position indexes back into it. Each new view gets a new empty list.
     */
    private List<Category> categories;

    /**
     * Read from the "eventId" argument, or null when there are no arguments. It keys the shared
     * cart and is passed to the party request and to every product adapter.
     */
    private String eventId;

    private AppCompatImageView arrow;

    private Animation slideDownCategory;

    private VideoView buyingFeedbackVideo;

    /**
     * Shared location object from StateManager, read again in onConnected and written through
     * setLocation when the device reports a last known position.
     */
    private Location userLocation;

    private AppCompatTextView checkoutValue;

    private RecyclerView consumableCategoryList;

    private AppCompatTextView clubName;

    private RelativeLayout checkoutUnClickedContainer;

    /**
     * The party returned by the party request, null until that request's onNext runs. Tabs,
     * checkout, purchase and related-event code all read it; only the club image and location
     * clicks check it for null first.
     */
    private Party event;

    private RelativeLayout addPaymentMethod;

    private AppCompatImageView eventImage;

    /**
     * Last card list received by setPaymentMethods, also the list handed to the payment methods
     * adapter.
     */
    private List<CreditCard> creditCards;

    private RelativeLayout checkoutClickedContainer;

    private AppCompatTextView eventTime;

    private AppCompatTextView slideCheckoutTotalItems;

    private PaymentMethodsAdapter paymentMethodsAdapter;

    private AppCompatTextView eventLocation;

    private RelativeLayout categoryContainer;

    private AppCompatImageView categoryIcon;

    private RelativeLayout locationButton;

    private AppCompatTextView eventName;

    private RecyclerView relatedEventsList;

    private LinearLayout consumableListContainer;

    private Toolbar toolbar;

    private AQuery aQuery;

    private RelativeLayout closeCheckoutButton;

    /**
     * Payment state from StateManager; setCheckout observes it so that a payment change reloads
     * the card list.
     */
    private PaymentMethods paymentMethods;

    private CircleImageView clubImage;

    private RecyclerView highlightList;

    /**
     * Presenter created per view. Opening and closing the checkout, navigation and the purchase
     * itself are delegated to it, together with the views it animates.
     */
    private EventContract.UserActionsListener mActionsListener;

    private Animation slideDownCheckout;

    private NetworkService networkService;

    private AppCompatButton closeBuyingFeedbackButton;

    /**
     * bcr watches payment changes and is replaced on every setCheckout call. cartReceiver
     * refreshes the checkout bar and shop details on cart changes. paymentMethodsReceiver reloads
     * cards and is registered on the user location. onDestroyView removes all three.
     */
    private BroadcastReceiver bcr, cartReceiver, paymentMethodsReceiver;

    private LinearLayout detailsContainer;

    private LinearLayout categoryListContainer;

    /**
     * Highlighted products of the party; when null the menu tab shows no highlight list.
     */
    private List<Product> featured;

    private AppCompatImageButton closeCategoryButton;

    /**
     * Cart that StateManager keeps for this event id, so the checkout bar totals the same cart the
     * product adapters work on for that event.
     */
    private ShoppingCart shoppingCart;

    /**
     * Spacing decoration last added to the category grid, kept so the next menu selection can
     * remove it before adding its own.
     */
    private ItemOffsetDecoration itemDecoration;

    private AppCompatTextView buyingFeedback;

    /**
     * Holds every network request of the screen, including the purchase handed to the presenter.
     * Whether it has subscriptions is also how the transition callback tells that loading has
     * already begun.
     */
    private CompositeSubscription subscription = new CompositeSubscription();

    private ExpandableTextView eventDescription;

    private Typeface interUIBlack;

    private Typeface interUIMedium;

    private VideoView buyingVideo;

    private RelativeLayout loadingView;

    /**
     * Logged user from the application; it supplies the token and ids for every request and
     * analytics event. On a fresh instance it stays null when no activity was attached during
     * initializeVariables.
     */
    private User user;

    private RecyclerView shopDetailsList;

    /**
     * Promotions of the party; the promotions tab is added only when this list is non-empty.
     */
    private List<Product> promotions;

    private AppCompatButton tryAgainButton;

    private AppCompatButton finishShopButton;

    private AppCompatButton checkoutButton;

    private View bottomGradient;

    private MainNavigationActivity mainNavigationActivity;

    private AppCompatImageButton goBackButton;

    private Animation slideUpCheckout;

    private RelativeLayout buyingFeedbackContainer;

    private RecyclerView paymentMethodList;

    private NestedScrollView nestedScrollView;

    private RelativeLayout buyingVideoContainer;

    private RecyclerView consumableList;

    private AppCompatButton goToWalletButton;

    private TabLayout tabLayout;

    private AppCompatTextView slideCheckoutTotalValue;

    /**
     * Products shown by the tickets tab adapter.
     */
    private List<Product> tickets;

    private Typeface interUIBold;

    private Typeface interUIRegular;

    /**
     * Creates the fragment without arguments, so eventId resolves to null unless the caller sets
     * arguments before the view is built.
     */
    public static EventFragment newInstance() {
        EventFragment fragment = new EventFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showError() {

    }

    /**
     * Retaining the instance keeps fields such as the cart, the subscriptions and the party across
     * configuration changes; the views are still rebuilt by onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setRetainInstance(true);
    }

    /**
     * Order matters: initializeVariables sets the views, fonts and user that setTypeFaces and
     * setListener use. setListener registers the transition callback before any load can start.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event, container, false);

        initializeVariables(view);

        setTypeFaces();

        setListener();

        // Content loads here only when a user is available. Otherwise the transition listener
        // registered in setListener calls loadContent when it ends.
        if (user != null) loadContent();

        return view;
    }

    /**
     * Any ticketStatus other than "ZERO" counts as having tickets. It reads event, so it only has
     * an answer after the party request has returned.
     */
    @Override
    public boolean hasTickets() {
        return !event.ticketStatus.equals("ZERO");
    }

    /**
     * Returns true only on Lollipop or later when the activity window has a shared-element enter
     * transition, and then loads content once that transition ends. The listener removes itself on
     * end or on cancel, so it runs at most once; a cancelled transition starts no load.
     */
    @Override
    public boolean addTransitionListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = getActivity().getWindow().getSharedElementEnterTransition();

            if (transition != null) {
                transition.addListener(new Transition.TransitionListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // Loads only when onCreateView has not already started the load.
                        if (!subscription.hasSubscriptions()) loadContent();
                        transition.removeListener(this);
                    }

                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onTransitionCancel(Transition transition) {
                        transition.removeListener(this);
                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                });

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Looks up the views, reads the event id, and pulls shared objects from the application and
     * StateManager. eventId is read before getShoppingCartsFor, so the cart fetched below belongs
     * to this event.
     */
    @Override
    public void initializeVariables(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.addPaymentMethod = (RelativeLayout) view.findViewById(R.id.btn_add_payment_method);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        aQuery = new AQuery(getActivity());
        arrow = (AppCompatImageView) view.findViewById(R.id.arrow);
        bottomGradient = view.findViewById(R.id.bottom_gradient_view);
        buyingFeedbackContainer = (RelativeLayout) view.findViewById(R.id.buying_feedback_container);
        buyingFeedbackVideo = (VideoView) view.findViewById(R.id.buying_feedback_video);
        buyingVideo = (VideoView) view.findViewById(R.id.buying_video);
        buyingVideoContainer = (RelativeLayout) view.findViewById(R.id.buying_video_container);
        categoryContainer = (RelativeLayout)view.findViewById(R.id.category);
        categories = new ArrayList<>();
        categoryList = (RecyclerView) view.findViewById(R.id.category_list);
        categoryListContainer = (LinearLayout) view.findViewById(R.id.category_list_container);
        categoryName = (AppCompatTextView)view.findViewById(R.id.category_name);
        categoryIcon = (AppCompatImageView) view.findViewById(R.id.category_icon);
        checkout = (RelativeLayout) view.findViewById(R.id.checkout);
        checkoutClickedContainer = (RelativeLayout)view.findViewById(R.id.checkout_clicked_container);
        checkoutButton = (AppCompatButton)view.findViewById(R.id.btn_checkout);
        checkoutUnClickedContainer = (RelativeLayout)view.findViewById(R.id.checkout_unclicked_container);
        checkoutValue = (AppCompatTextView)view.findViewById(R.id.total_value);
        closeCategoryButton = (AppCompatImageButton) view.findViewById(R.id.btn_close_category);
        closeCheckoutButton = (RelativeLayout)view.findViewById(R.id.checkout_header);
        clubImage = (CircleImageView)view.findViewById(R.id.club_image);
        clubName = (AppCompatTextView)view.findViewById(R.id.club_name);
        consumableCategoryList = (RecyclerView)view.findViewById(R.id.recycler_consumables_category);
        consumableList = (RecyclerView) view.findViewById(R.id.consumable_list);
        consumableListContainer = (LinearLayout) view.findViewById(R.id.consumable_list_container);
        detailsContainer = (LinearLayout) view.findViewById(R.id.details_container);
        emptyMessage = (AppCompatTextView) view.findViewById(R.id.empty_message);
        eventDescription = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
        eventId = (getArguments() != null)?getArguments().getString("eventId"):null;
        eventImage = (AppCompatImageView) view.findViewById(R.id.event_banner);
        eventLocation = (AppCompatTextView)view.findViewById(R.id.club_location);
        eventName = (AppCompatTextView)view.findViewById(R.id.event_name);
        eventTime = (AppCompatTextView)view.findViewById(R.id.club_working_time);
        // Starts Crashlytics reporting through Fabric each time a view is built.
        Fabric.with(getContext(), new Crashlytics());
        goBackButton = (AppCompatImageButton) view.findViewById(R.id.btn_go_back);
        goToWalletButton = (AppCompatButton) view.findViewById(R.id.btn_go_to_wallet);
        buyingFeedback = (AppCompatTextView) view.findViewById(R.id.buying_feedback);
        finishShopButton = (AppCompatButton)view.findViewById(R.id.btn_finish_shop);
        highlightList = (RecyclerView) view.findViewById(R.id.highlight_list);

        // Fonts, the navigation activity, the network service and the user are set only when an
        // activity is attached. Without one they keep their earlier values, null on a fresh
        // instance, and onCreateView then skips loadContent.
        if (getActivity() != null) {
            interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            interUIBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBold.otf");
            interUIMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIMedium.otf");
            interUIRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIRegular.otf");
            mainNavigationActivity = ((OnniApplication) getActivity().getApplicationContext()).getMainNavigationActivity();
            networkService = ((OnniApplication) getActivity().getApplication()).getNetworkService();
            user = ((OnniApplication) FacebookSdk.getApplicationContext()).getLoggedUser();
        }

        loadingView = (RelativeLayout) view.findViewById(R.id.loading_container);

        locationButton = (RelativeLayout) view.findViewById(R.id.go_to_container);

        // A new presenter for each view.
        mActionsListener = new EventPresenter();

        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);

        // Payment state, cart and user location are shared objects read from StateManager once per
        // view.
        paymentMethods = StateManager.instance.getPaymentMethods();

        paymentMethodList = (RecyclerView) view.findViewById(R.id.payment_methods_recycler_view);

        relatedEventsList = (RecyclerView) view.findViewById(R.id.recycler_events);

        shopDetailsList = (RecyclerView) view.findViewById(R.id.shop_details_recycler_view);

        shoppingCart = StateManager.instance.getShoppingCartsFor(eventId);

        slideDownCategory = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_down_category_animation);

        slideDownCheckout = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_down_checkout_animation);

        slideUpCategory = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_up_category_animation);

        slideUpCheckout = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_up_checkout_animation);

        slideCheckoutTotalItems = (AppCompatTextView)view.findViewById(R.id.items_total);

        slideCheckoutTotalValue = (AppCompatTextView)view.findViewById(R.id.items_total_price);

        closeBuyingFeedbackButton = (AppCompatButton) view.findViewById(R.id.btn_close_buying_feedback);

        tabLayout = (TabLayout)view.findViewById(R.id.tabs);

        tryAgainButton = (AppCompatButton) view.findViewById(R.id.btn_try_again);

        userLocation = StateManager.instance.getUserLocation();
    }

    /**
     * Asks for the club's active parties using event.club.id, so it must run after event is set;
     * loadContent's onNext calls it near its end. A failure shows the error message as a toast.
     */
    @Override
    public void loadDetails() {
        subscription.add(networkService
                .getPreparedObservable(networkService.getAPI().getActivePartiesById(user.getToken(), "YOUR_API_KEY", event.club.id), Event.class, true, false)
                .subscribe(new Observer<List<Event>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(EventFragment.this.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(List<Event> p) {
                        // A null or empty answer leaves the related list without an adapter.
                        if (p != null && p.size() > 0) {
                            for (int i = 0; i < p.size(); i++) {
                                // The current party's entry is dropped from the result so the
                                // party is not offered as related to itself.
                                if (p.get(i).id.equals(event.party.id)) {
                                    p.remove(i);
                                }
                            }
                            EventsAdapter eventsAdapter = new EventsAdapter(EventFragment.this.getActivity(), p ,"party");
                            // Related parties scroll horizontally.
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EventFragment.this.getContext(), LinearLayoutManager.HORIZONTAL, false);
                            relatedEventsList.setLayoutManager(linearLayoutManager);
                            relatedEventsList.setAdapter(eventsAdapter);
                        }
                    }
                }));

    }

    /**
     * Needs user, mainNavigationActivity and networkService from initializeVariables. It turns off
     * the drawer, registers the cart and payment observers, shows the loading view, requests the
     * party and connects the location client. The screen is filled only when the party arrives.
     */
    @Override
    public void loadContent() {
        mainNavigationActivity.enableNavigationDrawer(false);
        mainNavigationActivity.paintStatusBar(Color.TRANSPARENT);

        // The top of the visible display frame is the height the status bar takes. Padding the app
        // bar by it, for example 72 px, keeps the toolbar below a status bar that is painted
        // transparent just above.
        Rect visibleThrowDecor = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleThrowDecor);
        int padding = visibleThrowDecor.top;
        appBarLayout.setPadding(0, padding, 0, 0);

        cartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setCheckout();
                setShopDetails();
            }
        };
        // Each cart change reruns setCheckout and setShopDetails, so the bar's totals and the
        // expanded item list follow the cart.
        shoppingCart.registerObserverFor("", cartReceiver, getActivity());

        // Run once now, so a cart that already holds items for this event shows the checkout bar
        // at once.
        setCheckout();

        BroadcastReceiver locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                userLocation = userLocation.getLocation();
            }
        };
        userLocation.removeObserver(locationReceiver, getActivity());

        paymentMethodsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setPaymentMethods();
            }
        };
        // Payment cards are reloaded whenever the shared user location notifies its observers;
        // onDestroyView removes this receiver.
        userLocation.registerObserver(paymentMethodsReceiver, getActivity());

        // The loading view stays up until the party request's onNext or onError hides it.
        setLoadingView(true);

        // Kept with the screen's other requests, which onDestroy cancels.
        subscription.add(networkService
                .getPreparedObservable(networkService.getAPI().getParty(user.getToken(), "YOUR_API_KEY", user.getId(), eventId), Party.class, true, false)
                .subscribe(new Observer<Party>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A failed party request sends the user back to the home screen.
                    @Override
                    public void onError(Throwable e) {
                        mainNavigationActivity.changeFragment(HomeFragment.newInstance());
                        setLoadingView(false);
                    }

                    @Override
                    public void onNext(Party p) {
                        // Both analytics logs use the party as received, before it is stored in
                        // event.
                        Bundle params = new Bundle();
                        params.putString("partyId", p.party.id);
                        params.putString("partyName", p.party.name);
                        FacebookAnalytics.log(EventFragment.this.getActivity(), FacebookAnalytics.facebookAnalyticsEvents.PartyViewed.toString(), params);

                        Bundle firebaseParams = new Bundle();
                        firebaseParams.putString("Email", user.getMail());
                        firebaseParams.putString("CustomerId", user.getId());
                        firebaseParams.putString("ClubName", p.club.name);
                        firebaseParams.putString("ClubId", p.club.id);
                        firebaseParams.putString("PartyName", p.party.name);
                        firebaseParams.putString("PartyId", p.party.id);
                        FirebaseAnalytics.log(EventFragment.this.getActivity(), FirebaseAnalytics.firebaseAnalyticsEvents.event_viewed.toString(), firebaseParams);

                        // Club and party images load through AQuery from the file locations
                        // NetworkService builds from their ids.
                        aQuery.id(clubImage).image(NetworkService.getClubImageFile(p.club.id));
                        aQuery.id(eventImage).image(NetworkService.getPartyImageFile(p.party.id));

                        // The consumables list gets its vertical layout manager here; the tab
                        // handlers later only swap its adapter.
                        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                        consumableList.setLayoutManager(llm);

                        clubName.setText(p.club.name);

                        // Stored before loadCategories, setTabs and loadDetails run, because
                        // setTabs and loadDetails read the party through event.
                        event = p;

                        eventDescription.setText(p.party.description);

                        // The address is shown as street and number, so street "Rua A" with number
                        // "10" gives "Rua A, 10".
                        eventLocation.setText(String.format("%s, %s", p.party.address.street, p.party.address.number));

                        eventName.setText(p.party.name);

                        // Shows the day and month of the start date, then the start and end times,
                        // each formatted by DateParser.
                        eventTime.setText(String.format("%s %s, %s - %s",
                                DateParser.getDay(p.party.startDate),
                                DateParser.getMonth(p.party.startDate),
                                DateParser.getTime(p.party.startDate),
                                DateParser.getTime(p.party.endDate)
                        ));

                        // Categories are appended to the list each time a party arrives; the list
                        // is only replaced when a new view is built.
                        loadCategories(p);

                        // Promotions, tickets and featured products must be assigned before
                        // setTabs, because selecting its first tab shows them.
                        promotions = p.promotions;
                        tickets = p.groupedProducts._empty;
                        featured = p.groupedProducts._featured;

                        setPaymentMethods();
                        setShopDetails();

                        // Adding the first tab selects it and fires onTabSelected, which reads
                        // promotions, tickets, featured and event set above.
                        setTabs();

                        // Related parties are fetched only after the party, because the request
                        // needs its club id.
                        loadDetails();

                        setLoadingView(false);
                    }
                }));

        // Built with this fragment as its connection callbacks, so onConnected stores the device's
        // last known location once the client connects.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * Shows only the details block; the tab handler hides the empty message separately.
     */
    @Override
    public void showDetails() {
        categoryListContainer.setVisibility(View.GONE);
        consumableListContainer.setVisibility(View.GONE);
        detailsContainer.setVisibility(View.VISIBLE);
    }



    /**
     * Returns cart items from the Carts repository class; the screen itself shows the StateManager
     * cart.
     */
    @Override
    public List<CartItem> loadCartItems() {
        return Carts.getCartItems();
    }

    /**
     * Returns related events from the Events repository class; the related list shown on screen
     * comes from loadDetails instead.
     */
    @Override
    public List<Event> loadRelatedEvents() {
        return Events.getRelatedEvents();
    }

    /**
     * Adds one Category for each product group the party returned, in a fixed order from BEERS to
     * MERCHS. Null groups are skipped, so the grid holds only the groups that are present. For
     * example, with only DRINKS and FOODS present the grid shows two cells, drinks first.
     */
    @Override
    public void loadCategories(Party event) {

        if (event.groupedProducts.BEERS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.BEERS);
            category.products = event.groupedProducts.BEERS;
            categories.add(category);
        }

        if (event.groupedProducts.DRINKS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.DRINKS);
            category.products = event.groupedProducts.DRINKS;
            categories.add(category);
        }

        if (event.groupedProducts.COMBOS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.COMBOS);
            category.products = event.groupedProducts.COMBOS;
            categories.add(category);
        }

        if (event.groupedProducts.DOSES != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.DOSES);
            category.products = event.groupedProducts.DOSES;
            categories.add(category);
        }

        if (event.groupedProducts.BOTTLES != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.BOTTLES);
            category.products = event.groupedProducts.BOTTLES;
            categories.add(category);
        }

        if (event.groupedProducts.SHOTS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.SHOTS);
            category.products = event.groupedProducts.SHOTS;
            categories.add(category);
        }

        if (event.groupedProducts.CAIPIRINHAS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.CAIPIRINHAS);
            category.products = event.groupedProducts.CAIPIRINHAS;
            categories.add(category);
        }

        if (event.groupedProducts.SOFT_DRINKS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.SOFT_DRINKS);
            category.products = event.groupedProducts.SOFT_DRINKS;
            categories.add(category);
        }

        if (event.groupedProducts.VARIOUS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.VARIOUS);
            category.products = event.groupedProducts.VARIOUS;
            categories.add(category);
        }

        if (event.groupedProducts.FOODS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.FOODS);
            category.products = event.groupedProducts.FOODS;
            categories.add(category);
        }

        if (event.groupedProducts.MERCHS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.MERCHS);
            category.products = event.groupedProducts.MERCHS;
            categories.add(category);
        }
    }

    /**
     * Returns cards from the CreditCards repository class; the card list on screen comes from
     * setPaymentMethods.
     */
    @Override
    public List<CreditCard> loadPaymentMethods() {
        return CreditCards.getCreditCards();
    }

    /**
     * Returns products from the Promotions repository class; the promotions tab shows the party's
     * own promotions.
     */
    @Override
    public List<Product> loadPromotions() {
        return Promotions.getPromotions();
    }

    /**
     * Returns tickets from the Events repository class; the tickets tab shows the party's products
     * instead.
     */
    @Override
    public List<Ticket> loadTickets() {
        return Events.getTickets();
    }

    /**
     * Opens the slide-up panel listing one category's products. Its slide-down listener hides the
     * panel when the animation ends, which is how the close button and the back press, which only
     * start that animation, actually close it.
     */
    @Override
    public void setCategory(Category category) {
        categoryIcon.setImageResource(category.getIcon(getActivity(), category.name));
        categoryName.setText(category.name);

        ItemsFromCategoriesAdapter adapter = new ItemsFromCategoriesAdapter(getActivity(), category.products, eventId);
        consumableCategoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        consumableCategoryList.setAdapter(adapter);

        slideDownCategory.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                categoryContainer.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        categoryContainer.setVisibility(View.VISIBLE);
        categoryContainer.startAnimation(slideUpCategory);
    }

    /**
     * The transition callback is registered first. Every click target here is dispatched by the
     * switch in onClick on its view id.
     */
    @Override
    public void setListener() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            this.addTransitionListener();
        }
        addPaymentMethod.setOnClickListener(this);
        checkoutButton.setOnClickListener(this);
        closeBuyingFeedbackButton.setOnClickListener(this);
        closeCategoryButton.setOnClickListener(this);
        closeCheckoutButton.setOnClickListener(this);
        clubImage.setOnClickListener(this);
        eventDescription.setOnExpandStateChangeListener(this);
        finishShopButton.setOnClickListener(this);
        goBackButton.setOnClickListener(this);
        goToWalletButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
        nestedScrollView.setOnScrollChangeListener(this);
        tabLayout.setOnTabSelectedListener(this);
    }

    /**
     * Uses the fonts loaded in initializeVariables for the header texts.
     */
    @Override
    public void setTypeFaces() {
        clubName.setTypeface(interUIMedium);
        eventLocation.setTypeface(interUIRegular);
        eventName.setTypeface(interUIBold);
        eventTime.setTypeface(interUIRegular);
    }

    /**
     * Fetches the customer's cards and rebuilds the payment list. It runs when the party arrives,
     * on payment-state broadcasts and on location broadcasts, and each call adds another
     * subscription to the shared set.
     */
    @Override
    public void setPaymentMethods() {
        subscription.add(networkService
                .getPreparedObservable(networkService.getAPI().getCustomerCards(user.getToken(), "YOUR_API_KEY"), CreditCard.class, true, false)
                .subscribe(new Observer<List<CreditCard>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast is shown only while an activity is attached, because the
                        // answer can arrive after the fragment has left it.
                        if (getActivity() != null) {
                            Toast.makeText(EventFragment.this.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(List<CreditCard> p) {
                        creditCards = p;
                        // An empty answer clears the adapter already showing cards, so removed
                        // cards disappear; a non-empty answer replaces the adapter with a new one.
                        if (EventFragment.this.paymentMethodsAdapter != null) {
                            if (creditCards.size() == 0) {
                                EventFragment.this.paymentMethodsAdapter.clearAdapter();
                            }
                        }
                        if (p != null && creditCards.size() > 0) {
                            paymentMethodsAdapter = new PaymentMethodsAdapter(
                                    EventFragment.this.getActivity(),
                                    EventFragment.this.creditCards,
                                    false,
                                    getParentFragment(),
                                    loadingView
                            );
                            paymentMethodList.setLayoutManager(new LinearLayoutManager(EventFragment.this.getContext()));
                            paymentMethodList.setAdapter(paymentMethodsAdapter);
                        }
                    }
                }));
    }

    /**
     * The same loading view is also handed to the payment methods adapter, which can show it.
     */
    @Override
    public void setLoadingView(boolean loading) {
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on load and on each cart broadcast. It registers the payment observer again, decides
     * whether the checkout bar should slide in or out, and rewrites the totals.
     */
    @Override
    public void setCheckout() {

        // The previous receiver is removed first, so repeated calls leave exactly one payment
        // observer, the one held in bcr.
        if (bcr != null) paymentMethods.removeObserverForPayment(bcr, getActivity());

        bcr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setPaymentMethods();
            }
        };
        paymentMethods.registerObserverForPayment(bcr, getActivity());

        // The bar is hidden only when the slide-down ends, not when it starts.
        slideDownCheckout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                checkout.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The bar slides in only when the cart holds items and the bar is hidden; adding the first
        // item takes the quantity from 0 to 1 while the bar is GONE. It slides out only when the
        // cart has no items, zero quantity and the bar is showing.
        boolean isFirstCheckoutTime = shoppingCart.getQuantityItems() != 0 && checkout.getVisibility() == View.GONE;

        if (isFirstCheckoutTime) {
            // Both slides are cancelled before a new one starts, so a slide still running from an
            // earlier change does not play over it. A bar that slides in always opens in its
            // collapsed state.
            slideDownCheckout.cancel();
            slideUpCheckout.cancel();
            checkout.setVisibility(View.VISIBLE);
            checkout.startAnimation(slideUpCheckout);
            checkoutClickedContainer.setVisibility(View.GONE);
            checkoutUnClickedContainer.setVisibility(View.VISIBLE);
        } else if (shoppingCart.getItems().size() == 0 && shoppingCart.getQuantityItems() == 0 && checkout.getVisibility() == View.VISIBLE) {
            slideDownCheckout.cancel();
            slideUpCheckout.cancel();
            checkout.startAnimation(slideDownCheckout);
        }

        // The total is shown after "R$ " exactly as the cart formats it.
        checkoutValue.setText(String.format("R$ %s", shoppingCart.getTotalValue()));

        int quantityItems = shoppingCart.getQuantityItems();

        // The plural form is used only above one: 0 and 1 give "Total (0 item)" and "Total (1
        // item)", while 3 gives "Total (3 itens)".
        if (quantityItems > 1) {
            slideCheckoutTotalItems.setText(String.format(Locale.getDefault(), "Total (%d itens)", quantityItems));
        } else {
            slideCheckoutTotalItems.setText(String.format(Locale.getDefault(), "Total (%d item)", quantityItems));
        }

        slideCheckoutTotalValue.setText(String.format("R$ %s", shoppingCart.getTotalValue()));
    }

    /**
     * Tab order is promotions when any exist, then tickets, then menu unless drinkStatus is "N_A",
     * then details. With no promotions and drinkStatus "N_A" only tickets and details appear. The
     * first tab added becomes selected and fires onTabSelected.
     */
    @Override
    public void setTabs() {
        if (promotions != null && promotions.size() > 0) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.promotions));
        }

        tabLayout.addTab(tabLayout.newTab().setText(R.string.tickets));

        if (!event.drinkStatus.equals("N_A")) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.menu));
        }

        tabLayout.addTab(tabLayout.newTab().setText(R.string.details));

        tabLayout.setTabTextColors(getResources().getColor(R.color.whiteWithOpacity40), Color.WHITE);

        // The TabLayout's first child holds one view per tab, and every TextView inside them gets
        // the bold font. The walk runs after all tabs are added, so it covers each of them.
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        {
            for (int i = 0, count = slidingTabStrip.getChildCount(); i < count; i++) {
                ViewGroup tab = (ViewGroup) slidingTabStrip.getChildAt(i);
                for (int j = 0, count1 = tab.getChildCount(); j < count1; j++) {
                    View tabViewChild = tab.getChildAt(j);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(interUIBold);
                    }
                }
            }
        }
    }

    /**
     * Builds a new adapter over the cart's current items each time, so the expanded checkout list
     * matches the cart after every broadcast.
     */
    @Override
    public void setShopDetails() {
        ItemsBeingBoughtAdapter shopDetailsAdapter = new ItemsBeingBoughtAdapter(getActivity(), shoppingCart.getItems().values(), eventId);
        shopDetailsList.setLayoutManager(new LinearLayoutManager(getContext()));
        shopDetailsList.setAdapter(shopDetailsAdapter);
    }

    /**
     * Adds a most-requested section over the party's promotions to the new sectioned adapter that
     * onTabSelected creates. Because that adapter is new on each selection, sections do not pile
     * up across tab switches.
     */
    @Override
    public void showPromotions(SectionedRecyclerViewAdapter mSectionedRecyclerViewAdapter) {
        categoryListContainer.setVisibility(View.GONE);
        consumableListContainer.setVisibility(View.VISIBLE);
        ConsumablesAdapter consumablesAdapter = new ConsumablesAdapter(getActivity(), this, getResources().getString(R.string.most_requested), promotions, eventId);
        detailsContainer.setVisibility(View.GONE);
        mSectionedRecyclerViewAdapter.addSection(consumablesAdapter);
        consumableList.setAdapter(mSectionedRecyclerViewAdapter);
    }

    /**
     * Adds the ticket section to the new sectioned adapter and shows it in the consumables list,
     * hiding the category grid and the details.
     */
    @Override
    public void showTickets(SectionedRecyclerViewAdapter mSectionedRecyclerViewAdapter) {
        categoryListContainer.setVisibility(View.GONE);
        consumableListContainer.setVisibility(View.VISIBLE);
        detailsContainer.setVisibility(View.GONE);
        TicketsAdapter ticketsAdapter = new TicketsAdapter(this, null, tickets, eventId);
        mSectionedRecyclerViewAdapter.addSection(ticketsAdapter);
        consumableList.setAdapter(mSectionedRecyclerViewAdapter);
    }

    /**
     * Shows the highlights list when featured products exist, then a two-column grid of
     * categories. Tapping a cell opens that category's panel through setCategory.
     */
    @Override
    public void showMenu(SectionedRecyclerViewAdapter mSectionedRecyclerViewAdapter) {

        if (featured != null) {
            ConsumablesAdapter highlightAdapter = new ConsumablesAdapter(getActivity(), this, getResources().getString(R.string.highlights), featured, eventId);

            SectionedRecyclerViewAdapter mHighlightAdapter = new SectionedRecyclerViewAdapter();
            mHighlightAdapter.addSection(highlightAdapter);
            highlightList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            highlightList.setAdapter(mHighlightAdapter);
        }

        CategoriesAdapter categoriesAdapter = new CategoriesAdapter(getActivity(), categories, eventId);
        categoriesAdapter.setClickListener(v -> {
            // The position is the clicked view's adapter position in the grid.
            int position = categoryList.getChildAdapterPosition(v);
            setCategory(categories.get(position));
        });

        // Two cells per row.
        categoryList.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // The item spacing decoration is created only while attached to an activity, and replaces
        // the one an earlier selection added.
        categoryList.removeItemDecoration(itemDecoration);
        itemDecoration = (getActivity() != null)?new ItemOffsetDecoration(getActivity(), R.dimen.categories_offset):null;
        categoryList.addItemDecoration(itemDecoration);
        categoryList.setAdapter(categoriesAdapter);
        categoryListContainer.setVisibility(View.VISIBLE);
        consumableListContainer.setVisibility(View.GONE);
        detailsContainer.setVisibility(View.GONE);
    }

    /**
     * One switch over view ids covers every click target that setListener registered.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The card screen is opened through the presenter with isFromMenu set to false.
            case R.id.btn_add_payment_method:
                Intent intent = new Intent(getContext(), AddCreditCardActivity.class);
                intent.putExtra("isFromMenu", false);
                mActionsListener.goTo(getActivity(), intent);
                break;

            // Logs the checkout to both analytics services, then asks the presenter to expand the
            // bar. The total is a comma-decimal string turned into a double: "12,50" becomes
            // "12.50" and then 12.5.
            case R.id.btn_checkout:
                Bundle params = new Bundle();
                params.putString("partyId", eventId);
                params.putString("partyName", event.party.name);
                params.putInt("totalItens", shoppingCart.getQuantityItems());
                params.putDouble("totalValue", Double.parseDouble(shoppingCart.getTotalValue().replace(",", ".")));
                FacebookAnalytics.log(EventFragment.this.getActivity(), FacebookAnalytics.facebookAnalyticsEvents.Checkout.toString(), params);

                Bundle firebaseParams = new Bundle();
                firebaseParams.putString("Email", user.getMail());
                firebaseParams.putString("CustomerId", user.getId());
                firebaseParams.putString("ClubName", event.club.name);
                firebaseParams.putString("ClubId", event.club.id);
                firebaseParams.putString("PartyName", event.party.name);
                firebaseParams.putString("PartyId", eventId);
                firebaseParams.putInt("TotalItems", shoppingCart.getQuantityItems());
                firebaseParams.putDouble("TotalValue", Double.parseDouble(shoppingCart.getTotalValue().replace(",", ".")));
                FirebaseAnalytics.log(EventFragment.this.getActivity(), FirebaseAnalytics.firebaseAnalyticsEvents.purchase_clicked.toString(), firebaseParams);

                mActionsListener.openCheckout(checkoutUnClickedContainer, checkoutClickedContainer, checkout, slideUpCheckout);
                break;

            // Builds the order from the cart, attaches a device log with a location, logs the
            // finished purchase, then either asks for a CPF first or buys at once.
            case R.id.btn_finish_shop:
                Buyer buyer = new Buyer();
                buyer.customerId = user.getId();
                buyer.partyId = eventId;
                buyer.clubId = event.club.id;

                buyer.itens = shoppingCart.getShoppingItems();

                ShoppingLog log = new ShoppingLog();

                // The device log records the Android id, the OS release string and the fixed
                // system name.
                log.deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                log.appVersion = android.os.Build.VERSION.RELEASE;
                log.deviceSO = "Android";

                // A zero on either coordinate is treated as no known location. In that case, with
                // fine or coarse location permission granted, the last fused location is requested
                // before the purchase log is filled; the purchase is sent either way.
                if ((userLocation.latitude == 0 || userLocation.longitude == 0) && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // When a last location is returned it is saved into the shared user location
                    // through setLocation, before the log reads the coordinates.
                    android.location.Location mLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    if (mLocation != null) {
                        userLocation.setLocation(mLocation.getLatitude(), mLocation.getLongitude(), getActivity());
                    }
                }

                // The coordinates stay at zero when none were known and none could be read.
                log.latitude = userLocation.latitude;
                log.longitude = userLocation.longitude;

                buyer.log = log;

                Bundle finishedParams = new Bundle();
                finishedParams.putString("Email", user.getMail());
                finishedParams.putString("CustomerId", user.getId());
                finishedParams.putString("ClubName", event.club.name);
                finishedParams.putString("ClubId", event.club.id);
                finishedParams.putString("PartyName", event.party.name);
                finishedParams.putString("PartyId", eventId);
                finishedParams.putInt("TotalItems", shoppingCart.getQuantityItems());
                finishedParams.putDouble("TotalValue", Double.parseDouble(shoppingCart.getTotalValue().replace(",", ".")));
                FirebaseAnalytics.log(EventFragment.this.getActivity(), FirebaseAnalytics.firebaseAnalyticsEvents.purchase_finished.toString(), finishedParams);

                // When the user has no valid CPF, the prepared buyer and party go to
                // AskForCpfFragment as arguments, and no purchase is sent from here.
                if (!Validator.isValidCpf(user.getDocumentNumber())) {
                    AskForCpfFragment askForCpfFragment = new AskForCpfFragment();
                    Bundle askForCpfFragmentArgs = new Bundle();
                    askForCpfFragmentArgs.putSerializable("buyer", buyer);
                    askForCpfFragmentArgs.putSerializable("event", event.party);
                    askForCpfFragment.setArguments(askForCpfFragmentArgs);
                    mainNavigationActivity.changeFragment(askForCpfFragment);
                    mainNavigationActivity.enableNavigationDrawer(false);
                } else {
                    // The presenter gets the feedback views and buttons it shows during and after
                    // the purchase, plus the shared subscription, so onDestroy also cancels the
                    // purchase request.
                    mActionsListener.buy(getActivity(), networkService, subscription, user, buyer, buyingVideoContainer, buyingVideo, buyingFeedbackContainer, buyingFeedbackVideo, buyingFeedback, tryAgainButton, closeBuyingFeedbackButton, goToWalletButton, finishShopButton, event.party);
                    // The cart's shopping items are cleared right after the request is handed
                    // over, without waiting for its result.
                    shoppingCart.clearShoppingItems();
                }
                break;

            case R.id.btn_close_buying_feedback:
                buyingFeedbackContainer.setVisibility(View.GONE);
                break;

            // Retrying hides the feedback and clicks the finish button again, so the whole finish
            // path runs anew, analytics and the CPF check included.
            case R.id.btn_try_again:
                buyingFeedbackContainer.setVisibility(View.GONE);
                finishShopButton.performClick();
                break;

            // Only starts the slide; setCategory's listener hides the panel when it ends.
            case R.id.btn_close_category:
                categoryContainer.startAnimation(slideDownCategory);
                break;

            case R.id.btn_go_back:
                HomeFragment homeFragment = new HomeFragment();
                mainNavigationActivity.changeFragment(homeFragment);
                break;

            // Going to the wallet turns the drawer back on after loadContent turned it off.
            case R.id.btn_go_to_wallet:
                WalletFragment fragment = new WalletFragment();
                mainNavigationActivity.changeFragment(fragment);
                mainNavigationActivity.enableNavigationDrawer(true);
                break;

            // Tapping the header of the expanded bar hands closing to the presenter along with the
            // cart.
            case R.id.checkout_header:
                mActionsListener.closeCheckout(checkout, slideDownCheckout, checkoutUnClickedContainer, checkoutClickedContainer, getActivity(), shoppingCart);
                break;

            // Opens the club's screen only once the party has loaded, and logs the click first.
            case R.id.club_image:
                if (event != null && event.club != null) {
                    Bundle clubParams = new Bundle();
                    clubParams.putString("clubId", event.club.id);
                    clubParams.putString("clubName", event.club.name);
                    FacebookAnalytics.log(EventFragment.this.getActivity(), FacebookAnalytics.facebookAnalyticsEvents.ClubClickedParty.toString(), clubParams);

                    ClubFragment nextFragment = new ClubFragment();
                    Bundle args = new Bundle();
                    args.putString("clubId", event.club.id);
                    nextFragment.setArguments(args);
                    mainNavigationActivity.changeFragment(nextFragment);
                    mainNavigationActivity.enableNavigationDrawer(false);
                }
                break;

            // Opening the location is left to the presenter, and only after the party has loaded.
            case R.id.go_to_container:
                if (event != null) {
                    mActionsListener.goToLocation(event, getActivity());
                }
                break;

            default:

                break;
        }
    }

    /**
     * Tabs are told apart by comparing their text with the string resources. A new sectioned
     * adapter is made on every selection and passed to the chosen show method.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        SectionedRecyclerViewAdapter mSectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();

        if (tab.getText() != null && tab.getText().equals(getResources().getString(R.string.promotions))) {

            showPromotions(mSectionedRecyclerViewAdapter);

            emptyMessage.setVisibility(View.GONE);

        } else if (tab.getText() != null && tab.getText().equals(getResources().getString(R.string.tickets))) {

            // When tickets are sold out, the message takes the place of all three content blocks.
            if (hasTickets()) {
                showTickets(mSectionedRecyclerViewAdapter);
                emptyMessage.setVisibility(View.GONE);
            } else {
                emptyMessage.setVisibility(View.VISIBLE);
                emptyMessage.setText(R.string.all_tickets_has_been_sold);
                detailsContainer.setVisibility(View.GONE);
                categoryListContainer.setVisibility(View.GONE);
                consumableListContainer.setVisibility(View.GONE);
            }

        } else if (tab.getText() != null && tab.getText().equals(getResources().getString(R.string.menu))) {

            // A drinkStatus of "ZERO" shows the out-of-stock message instead of the menu.
            if (event.drinkStatus.equals("ZERO")) {
                emptyMessage.setText(R.string.out_of_stock);
                emptyMessage.setVisibility(View.VISIBLE);
                consumableListContainer.setVisibility(View.GONE);
                detailsContainer.setVisibility(View.GONE);
            } else {
                showMenu(mSectionedRecyclerViewAdapter);
                emptyMessage.setVisibility(View.GONE);
            }

        } else if (tab.getText() != null && tab.getText().equals(getResources().getString(R.string.details))) {

            showDetails();
            emptyMessage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onDestroy() {
        // The running requests are cancelled once the fragment is gone, so their callbacks do not
        // touch it after the user leaves; a pause lets them finish.
        if (subscription != null) {
            if (!subscription.isUnsubscribed()) subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Dropping the cart and category lists recycles their rows, which stop observing the cart;
        // the receivers that loadContent and setCheckout registered go with the view too.
        shopDetailsList.setAdapter(null);
        consumableCategoryList.setAdapter(null);
        shoppingCart.removeObserverFor(cartReceiver, getActivity());
        paymentMethods.removeObserverForPayment(bcr, getActivity());
        userLocation.removeObserver(paymentMethodsReceiver, getActivity());
        super.onDestroyView();
    }

    /**
     * Once the scroll reaches the banner's bottom edge, the toolbar and status bar turn black;
     * above it both stay transparent. With the banner's bottom at 600 px, scrollY 600 gives black
     * and 599 gives transparent.
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY >= eventImage.getBottom()) {
            toolbar.setBackgroundColor(Color.BLACK);
            mainNavigationActivity.paintStatusBar(Color.BLACK);
        } else {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            mainNavigationActivity.paintStatusBar(Color.TRANSPARENT);
        }
    }

    /**
     * The checks run in order: an expanded checkout closes, an open category panel slides away, a
     * collapsed bar empties the cart and hides, and otherwise the home screen opens. Leaving with
     * items in the cart therefore takes two presses, and the first one discards them.
     */
    @Override
    public void OnBackPressed() {
        if (checkout.getVisibility() == View.VISIBLE && checkoutClickedContainer.getVisibility() == View.VISIBLE) {
            mActionsListener.closeCheckout(checkout, slideDownCheckout, checkoutUnClickedContainer, checkoutClickedContainer, getActivity(), shoppingCart);
        } else if (categoryContainer.getVisibility() == View.VISIBLE) {
            categoryContainer.startAnimation(slideDownCategory);
        } else if (checkoutUnClickedContainer.getVisibility() == View.VISIBLE && checkoutClickedContainer.getVisibility() == View.GONE && checkout.getVisibility() == View.VISIBLE) {
            // Both cart-clearing methods run, then the bar is hidden at once, without the slide.
            shoppingCart.clearItems(getActivity());
            shoppingCart.cleanItems(getActivity());
            checkout.setVisibility(View.GONE);
        } else {
            mainNavigationActivity.changeFragment(HomeFragment.newInstance());
        }
    }

    /**
     * The bottom gradient shows only while the description is collapsed.
     */
    @Override
    public void onExpandStateChanged(TextView textView, boolean isExpanded) {
        if (isExpanded) {
            bottomGradient.setVisibility(View.GONE);
        } else {
            bottomGradient.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the shared location again and, when coarse location permission is granted, stores the
     * last fused location in it; when there is no last location the stored one stays.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        userLocation = StateManager.instance.getUserLocation();
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            android.location.Location mLocation = LocationServices.FusedLocationApi
                    .getLastLocation(googleApiClient);
            if (mLocation != null) {
                userLocation.setLocation(mLocation.getLatitude(), mLocation.getLongitude(), getActivity());
            }
        }
    }

    /**
     * The client exists only after loadContent, so on the first start nothing connects here and
     * loadContent connects it itself.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Connect the client.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Paired with onStart: the client stays built and is only connected again on the next start.
     */
    @Override
    public void onStop() {
        // Disconnect the client.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
