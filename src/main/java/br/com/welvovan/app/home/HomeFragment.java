/*
 * Runs the home screen: a full-height banner carousel, nearby events in day tabs and, for a stored
 * user, a sliding quick-access panel for the nearest party where that user holds vouchers.
 * onCreateView binds views and listeners, then loadContent reads the user and calls updateHome.
 * updateHome loads the banners and either loads events at once or first refreshes the location
 * through a GoogleApiClient. Each events response for a logged-in user runs loadWallet, which
 * picks the closest voucher party and passes it to showQuickAccess, whose getParty call fills the
 * panel tabs. Requests share one CompositeSubscription that is cancelled in onDestroy.
 */
package br.com.welvovan.app.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.OnTabSelectedListener;
import android.support.design.widget.TabLayout.Tab;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import br.com.welvovan.app.adapters.FavoritesAdapter;
import br.com.welvovan.app.adapters.HighlightsAdapter;
import br.com.welvovan.app.adapters.ItemsBeingBoughtAdapter;
import br.com.welvovan.app.adapters.ItemsFromCategoriesAdapter;
import br.com.welvovan.app.adapters.PaymentMethodsAdapter;
import br.com.welvovan.app.adapters.QrCodesAdapter;
import br.com.welvovan.app.adapters.VouchersAdapter;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.menu.payment.addcreditcard.AddCreditCardActivity;
import br.com.welvovan.app.menu.wallet.WalletFragment;
import br.com.welvovan.app.profile.askforcpf.AskForCpfFragment;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.mock.Categories;
import br.com.welvovan.app.repository.mock.Promotions;
import br.com.welvovan.app.repository.models.Banner;
import br.com.welvovan.app.repository.models.Buyer;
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
import br.com.welvovan.app.repository.models.Voucher;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.FacebookAnalytics;
import br.com.welvovan.app.settings.FirebaseAnalytics;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.DateParser;
import br.com.welvovan.app.utils.classes.InternalStorage;
import br.com.welvovan.app.utils.classes.ItemOffsetDecoration;
import br.com.welvovan.app.utils.classes.LinePageIndicator;
import br.com.welvovan.app.utils.classes.NestedScrollableViewHelper;
import br.com.welvovan.app.utils.classes.Validator;
import br.com.welvovan.app.utils.interfaces.IBackButtonListener;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import rx.Observer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as the view half of HomeContract, with HomePresenter as mActionsListener doing carousel
 * paging, checkout open and close, and the purchase. The fragment is its own listener for clicks,
 * both tab layouts, scrolling, the sliding panel, back presses and Google API connection events.
 * onClick dispatches by view id and onTabSelected by tab text, so a new button or tab needs a case
 * there as well as its registration in setListeners or a tab added with a matching string.
 */
public class HomeFragment extends Fragment implements ConnectionCallbacks, View.OnClickListener, HomeContract.View,
        OnTabSelectedListener, NestedScrollView.OnScrollChangeListener, PanelSlideListener, IBackButtonListener,
        OnConnectionFailedListener {
    /**
     * Sent as the application key argument of the card, location, voucher, push registration and
     * party requests; getParties, getBanners, getUserData and refreshToken are sent without it.
     */
    private static final String APPLICATION_KEY = "YOUR_APPLICATION_KEY";
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult handles only
     * this code and passes any other to super.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 123;
    private AppCompatTextView locationAddress;
    private NetworkService service;
    /**
     * Current user coordinates, taken from StateManager in loadEvents, onConnected and
     * onConnectionFailed, and refined in onConnected from the last fused location. Distance
     * sorting in getClosestParty, the reverse lookup in reallyGetUserLocation and the purchase log
     * all read it, so it must be set before they run.
     */
    private Location userLocation;
    /**
     * Holds every request this fragment starts, so one unsubscribe in onDestroy cancels them all.
     * Under RxJava 1 a subscription added to an unsubscribed CompositeSubscription is unsubscribed
     * as soon as it is added, so a request started after onDestroy does not deliver.
     */
    private CompositeSubscription subscription = new CompositeSubscription();

    /**
     * Kept between calls so showQuickAccessMenu can remove the spacing it added last time before
     * adding a new one; without the removal each Menu tab selection would add another offset
     * around every grid cell.
     */
    private ItemOffsetDecoration itemOffsetDecoration;
    private RecyclerView eventList, favoriteList;
    private AppCompatTextView eventsSchedule, favorites;
    private Typeface interUIBlack, interUIRegular, interUIBold;
    private SharedPreferences sp;
    private LinearLayout emptyState;
    private User user;
    private Toolbar toolbar;
    private ViewPager highlightsViewPager, qrCodesViewPager;
    private List<Category> categories;
    private List<Product> promotions;
    private List<Banner> highlights;
    /**
     * Party id to party, built from the vouchers in loadWallet; keying by id leaves one entry per
     * party however many vouchers the user holds for it.
     */
    private HashMap<String, Event> hashedQuickAccessParties;
    /**
     * Party id to that party's vouchers, cleared and rebuilt in loadWallet on each response.
     */
    private Map<String, List<Voucher>> walletItems;
    private List<CreditCard> creditCards;
    private RecyclerView categoryList, paymentMethodList, consumableCategoryList, walletList,
            shopDetailsList;
    /**
     * tabLayout holds the event day tabs and quickAccessTabLayout the panel's Wallet, Promotions
     * and Menu tabs; both report to onTabSelected.
     */
    private TabLayout tabLayout, quickAccessTabLayout;
    private PaymentMethodsAdapter paymentMethodsAdapter;
    private LinePageIndicator mIndicator;
    private AQuery aQuery;
    private HomeContract.UserActionsListener mActionsListener;
    private MainNavigationActivity mainNavigationActivity;
    private GoogleApiClient googleApiClient;
    private RelativeLayout categoryContainer, loadingContainer, highlightsContainer, qRCodeContainer, checkoutUnClickedContainer,
            checkoutClickedContainer, buyingVideoContainer, buyingFeedbackContainer, closeCheckoutButton, addPaymentMethod,
            checkout;
    private VideoView buyingVideo, buyingFeedbackVideo;
    private NestedScrollView nestedScrollView;
    private AppCompatButton finishShopButton, goToWalletButton, closeQrCodeButton, tryAgainButton,
            closeBuyingFeedbackButton, checkoutButton;
    private AppCompatTextView categoryName, checkoutValue, buyingFeedback, slideCheckoutTotalItems, slideCheckoutTotalValue;
	private AppCompatImageButton closeCategoryButton, slideViewButton;
    private AppCompatImageView arrowDown, categoryIcon, highlightImage;
    /**
     * Banner auto-advance timer: loadHighlights posts timerRunnable at once and then every 4000
     * ms, and onPause removes it.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;
    /**
     * Id of the quick-access party, set in showQuickAccess before getParty runs; the item,
     * category and promotion adapters and the purchase Buyer read it.
     */
    private String eventId;
    private PaymentMethods paymentMethods;
    /**
     * Each receiver is created on first use and kept, so later calls can unregister the same
     * object before registering it again; onDestroyView unregisters all three.
     */
    private BroadcastReceiver shoppingCartBroadcastReceiver, voucherClickBroadcastReceiver, paymentBroadcastReceiver;
    /**
     * Cart of the quick-access party, fetched from StateManager by event id in showQuickAccess; it
     * stays null until then.
     */
    private ShoppingCart shoppingCart;
    private SlidingUpPanelLayout slidingPaneLayout;
    private LinearLayout categoryListContainer;
    /**
     * Slide animations for the checkout bar, QR pager and category overlay; their end listeners
     * hide the matching view, so cancelling or restarting one can run that hide.
     */
    private Animation slideDownCheckout, slideUpCheckout, slideDownQrCode,
            slideUpQrCode, slideDownCategory, slideUpCategory;
    private List<Product> featured;
    /**
     * The nearest party with vouchers, chosen by loadWallet; checkout analytics, the purchase and
     * the CPF screen use its name, club and ids.
     */
    private Event quickAccessEvent;
    /**
     * Events from loadEvents, split by DateParser into the three day buckets that back the day
     * tabs.
     */
    private List<Event> partiesForToday, partiesForTomorrow, partiesForNextDays;
    private AppCompatTextView quickAccessEventName;
    private CircleImageView quickAccessClubImage;
    /**
     * Vouchers for quickAccessEvent alone, rebuilt in loadWallet; the voucher click receiver
     * reorders this list in place to tickets first, then the other products.
     */
    private List<Voucher> quickAccessWalletVouchersCleaned;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment;
     * newInstance just wraps it.
     */
    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * setRetainInstance(true) keeps this object across configuration changes while its view is
     * rebuilt, so the user, lists, receivers and subscription fields outlive a rotation, and
     * onDestroy runs only when the fragment is removed for good.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("whatever", "naruto");
        Log.i("whatever", "naruto");
        Log.i("whatever", "naruto");
        Log.i("whatever", "naruto");
        Log.i("whatever", "naruto");
        setRetainInstance(true);
    }

    /**
     * The order matters: initializeVariables fills every view field that setListeners and
     * loadContent dereference, and loadContent starts the network calls whose callbacks write into
     * those views. Crashlytics is set up on each view creation before any of that.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        Fabric.with(this.getContext(), new Crashlytics());
        initializeVariables(v);
        setListeners();
        loadContent();
        return v;
    }

    /**
     * Inflates R.menu.main into the menu before super adds its own items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds every view by id, creates the empty category list and the two wallet maps, loads the
     * three font files and the login preferences, and fetches the shared NetworkService and
     * payment-method state. It must run before any other method here, since nearly all of them
     * read these fields without null checks.
     */
    @Override
    public void initializeVariables(View view) {
        addPaymentMethod = (RelativeLayout) view.findViewById(R.id.btn_add_payment_method);
        aQuery = new AQuery(getActivity(), view);
        arrowDown = (AppCompatImageView) view.findViewById(R.id.arrow_down);
        buyingFeedback = (AppCompatTextView) view.findViewById(R.id.buying_feedback);
        buyingFeedbackContainer = (RelativeLayout) view.findViewById(R.id.buying_feedback_container);
        buyingFeedbackVideo = (VideoView) view.findViewById(R.id.buying_feedback_video);
        buyingVideo = (VideoView) view.findViewById(R.id.buying_video);
        buyingVideoContainer = (RelativeLayout) view.findViewById(R.id.buying_video_container);
        categories = new ArrayList<>();
        categoryContainer = (RelativeLayout) view.findViewById(R.id.category);
        categoryIcon = (AppCompatImageView) view.findViewById(R.id.category_icon);
        categoryName = (AppCompatTextView) view.findViewById(R.id.category_name);
        categoryList = (RecyclerView) view.findViewById(R.id.category_list);
        categoryListContainer = (LinearLayout) view.findViewById(R.id.category_list_container);
        checkout = (RelativeLayout) view.findViewById(R.id.checkout);
        checkoutButton = (AppCompatButton) view.findViewById(R.id.btn_checkout);
        checkoutClickedContainer = (RelativeLayout) view.findViewById(R.id.checkout_clicked_container);
        checkoutUnClickedContainer = (RelativeLayout) view.findViewById(R.id.checkout_unclicked_container);
        checkoutValue = (AppCompatTextView) view.findViewById(R.id.total_value);
        closeCategoryButton = (AppCompatImageButton) view.findViewById(R.id.btn_close_category);
        closeCheckoutButton = (RelativeLayout) view.findViewById(R.id.checkout_header);
        closeBuyingFeedbackButton = (AppCompatButton) view.findViewById(R.id.btn_close_buying_feedback);
        closeQrCodeButton = (AppCompatButton) view.findViewById(R.id.btn_close_qr_code);
        consumableCategoryList = (RecyclerView) view.findViewById(R.id.recycler_consumables_category);
        emptyState = (LinearLayout) view.findViewById(R.id.empty_state_container);
        eventsSchedule = (AppCompatTextView) view.findViewById(R.id.events_schedule);
        eventList = (RecyclerView) view.findViewById(R.id.recycler_events);
        favorites = (AppCompatTextView) view.findViewById(R.id.favorites);
        favoriteList = (RecyclerView) view.findViewById(R.id.recycler_favorites);
        finishShopButton = (AppCompatButton) view.findViewById(R.id.btn_finish_shop);
        goToWalletButton = (AppCompatButton) view.findViewById(R.id.btn_go_to_wallet);
        hashedQuickAccessParties = new HashMap<>();
        highlightImage = (AppCompatImageView) view.findViewById(R.id.highlight_image);
        highlightsContainer = (RelativeLayout) view.findViewById(R.id.highlights_container);
        highlightsViewPager = (ViewPager) view.findViewById(R.id.highlights_view_pager);
        // Fonts and the login SharedPreferences need an attached Activity; when it is missing they
        // stay null, and firstAccessCheck reads sp without a check.
        if (getActivity() != null) {
            interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            interUIBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBold.otf");
            interUIRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIRegular.otf");
            sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        }
        loadingContainer = (RelativeLayout) view.findViewById(R.id.loading_container);
        locationAddress = (AppCompatTextView) view.findViewById(R.id.location_address);
        // Each view creation gets a new HomePresenter; its calls receive the views and animations
        // they act on as arguments.
        mActionsListener = new HomePresenter();
        mainNavigationActivity = (MainNavigationActivity) getActivity();
        mIndicator = (LinePageIndicator) view.findViewById(R.id.indicator);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        // Payment state held by the StateManager singleton; setCheckout registers
        // paymentBroadcastReceiver on it so payment broadcasts re-run setPaymentMethods.
        paymentMethods = StateManager.instance.getPaymentMethods();
        paymentMethodList = (RecyclerView) view.findViewById(R.id.payment_methods_recycler_view);
        qrCodesViewPager = (ViewPager) view.findViewById(R.id.vouchers_pager);
        quickAccessClubImage = (CircleImageView) view.findViewById(R.id.quick_access_club_image);
        quickAccessEventName = (AppCompatTextView) view.findViewById(R.id.quick_access_event_name);
        quickAccessTabLayout = (TabLayout) view.findViewById(R.id.quick_access_tab);
        // The NetworkService comes from the application object, so all requests here go through
        // its API and getPreparedObservable.
        service = ((OnniApplication) getActivity().getApplication()).getNetworkService();
        shopDetailsList = (RecyclerView) view.findViewById(R.id.shop_details_recycler_view);
        // Animations load through the application context that FacebookSdk returns, the same
        // object other calls here cast to OnniApplication.
        slideDownCategory = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_down_category_animation);
        slideDownCheckout = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_down_checkout_animation);
        // The QR animations reuse the category slide resources but are separate Animation objects,
        // because each object carries one listener: slideDownQrCode's, set in setListeners, hides
        // the QR pager, while slideDownCategory's, set in setCategory, hides the category overlay.
        slideDownQrCode = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_down_category_animation);
        slideCheckoutTotalItems = (AppCompatTextView) view.findViewById(R.id.items_total);
        slideCheckoutTotalValue = (AppCompatTextView) view.findViewById(R.id.items_total_price);
        slideUpCategory = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_up_category_animation);
        slideUpCheckout = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_up_checkout_animation);
        slideUpQrCode = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_up_category_animation);
        slideViewButton = (AppCompatImageButton) view.findViewById(R.id.btn_slide_view);
        slidingPaneLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        qRCodeContainer = (RelativeLayout) view.findViewById(R.id.qr_code_container);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_main);
        tryAgainButton = (AppCompatButton) view.findViewById(R.id.btn_try_again);
        walletItems = new HashMap<>();
        walletList = (RecyclerView) view.findViewById(R.id.consumable_list);
    }

    /**
     * Turns the party's grouped products into categories in a fixed order, from BEERS through
     * MERCHS, appending one for each group that is not null, even an empty one. It appends, so
     * getParty clears the list first. The order decides grid positions in showQuickAccessMenu: if
     * only DRINKS and FOODS are present, categories is [drinks, foods] and a tap on the second
     * cell opens foods.
     */
    @Override
    public void loadCategories(Party response) {
        if (response.groupedProducts.BEERS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.BEERS);
            category.products = response.groupedProducts.BEERS;
            categories.add(category);
        }
        if (response.groupedProducts.DRINKS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.DRINKS);
            category.products = response.groupedProducts.DRINKS;
            categories.add(category);
        }
        if (response.groupedProducts.COMBOS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.COMBOS);
            category.products = response.groupedProducts.COMBOS;
            categories.add(category);
        }
        if (response.groupedProducts.DOSES != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.DOSES);
            category.products = response.groupedProducts.DOSES;
            categories.add(category);
        }
        if (response.groupedProducts.BOTTLES != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.BOTTLES);
            category.products = response.groupedProducts.BOTTLES;
            categories.add(category);
        }
        if (response.groupedProducts.SHOTS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.SHOTS);
            category.products = response.groupedProducts.SHOTS;
            categories.add(category);
        }
        if (response.groupedProducts.CAIPIRINHAS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.CAIPIRINHAS);
            category.products = response.groupedProducts.CAIPIRINHAS;
            categories.add(category);
        }
        if (response.groupedProducts.SOFT_DRINKS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.SOFT_DRINKS);
            category.products = response.groupedProducts.SOFT_DRINKS;
            categories.add(category);
        }
        if (response.groupedProducts.VARIOUS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.VARIOUS);
            category.products = response.groupedProducts.VARIOUS;
            categories.add(category);
        }
        if (response.groupedProducts.FOODS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.FOODS);
            category.products = response.groupedProducts.FOODS;
            categories.add(category);
        }
        if (response.groupedProducts.MERCHS != null) {
            Category category = new Category();
            category.setName(getActivity(), Category.MERCHS);
            category.products = response.groupedProducts.MERCHS;
            categories.add(category);
        }
    }

    /**
     * Keeps the checkout bar in step with the cart: re-registers the payment receiver, slides the
     * bar up when the cart gains its first items and down when it empties, and rewrites the
     * totals. The cart receiver from showQuickAccess calls it on each cart broadcast, and
     * shoppingCart must be set before any call.
     */
    @Override
    public void setCheckout() {
        // The second and later calls unregister the existing receiver before registering it again
        // below, so payment broadcasts reach it once rather than once per call.
        if (paymentBroadcastReceiver != null) {
            paymentMethods.removeObserverForPayment(paymentBroadcastReceiver, getActivity());
        } else {
            paymentBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    setPaymentMethods();
                }
            };
        }
        paymentMethods.registerObserverForPayment(paymentBroadcastReceiver, getActivity());
        // Setting this listener on each call replaces the previous one; it hides the bar when the
        // slide-down finishes.
        slideDownCheckout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                checkout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Slides up only on the hidden-to-visible change. Example: the first item added with the
        // bar GONE gives quantity 1 and animates; a second item with the bar already VISIBLE skips
        // this block and only updates the texts below.
        boolean hasItems = shoppingCart.getQuantityItems() != 0 && checkout.getVisibility() == View.GONE;
        if (hasItems) {
            // Both animations are cancelled before VISIBLE is set, because cancelling a running
            // slide-down fires its end listener, which sets the bar GONE; cancelling afterwards
            // would hide the bar just shown.
            slideDownCheckout.cancel();
            slideUpCheckout.cancel();
            checkout.setVisibility(View.VISIBLE);
            checkout.startAnimation(slideUpCheckout);
            checkoutClickedContainer.setVisibility(View.GONE);
            checkoutUnClickedContainer.setVisibility(View.VISIBLE);
        } else if (shoppingCart.getItems().size() == 0 && (shoppingCart.getQuantityItems() == 0 && checkout.getVisibility() == View.VISIBLE)) {
            slideDownCheckout.cancel();
            slideUpCheckout.cancel();
            checkout.startAnimation(slideDownCheckout);
        }
        // getTotalValue already returns the formatted amount as text, so it is shown after an R$
        // prefix with no parsing.
        checkoutValue.setText(String.format("R$ %s", shoppingCart.getTotalValue()));
        int quantity = shoppingCart.getQuantityItems();
        // Singular for 0 or 1: quantity 1 gives Total (1 item), 0 gives Total (0 item), and 3
        // gives Total (3 itens).
        if (quantity > 1) {
            slideCheckoutTotalItems.setText(String.format(Locale.getDefault(), "Total (%d itens)", quantity));
        } else {
            slideCheckoutTotalItems.setText(String.format(Locale.getDefault(), "Total (%d item)", quantity));
        }
        slideCheckoutTotalValue.setText(String.format("R$ %s", shoppingCart.getTotalValue()));
    }

    /**
     * All buttons share this fragment as click listener and both tab layouts share onTabSelected,
     * so registering a view here is only half the work; onClick or onTabSelected must also
     * recognise it.
     */
    @Override
    public void setListeners() {
        addPaymentMethod.setOnClickListener(this);
        buyingFeedbackContainer.setOnClickListener(this);
        checkoutButton.setOnClickListener(this);
        closeBuyingFeedbackButton.setOnClickListener(this);
        closeCategoryButton.setOnClickListener(this);
        closeCheckoutButton.setOnClickListener(this);
        closeQrCodeButton.setOnClickListener(this);
        finishShopButton.setOnClickListener(this);
        goToWalletButton.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
        nestedScrollView.setOnScrollChangeListener(this);
        quickAccessTabLayout.setOnTabSelectedListener(this);
        // When the QR pager has slid away it becomes INVISIBLE and, for a logged-in user, the
        // wallet reloads, which re-runs the nearest-party choice and showQuickAccess with the new
        // vouchers.
        slideDownQrCode.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                qRCodeContainer.setVisibility(View.INVISIBLE);
                if (user != null) {
                    loadWallet();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slidingPaneLayout.addPanelSlideListener(this);
        tabLayout.setOnTabSelectedListener(this);
    }

    /**
     * Fetches the logged user's saved cards and rebuilds the payment list. Errors are ignored and
     * leave the current list in place.
     */
    @Override
    public void setPaymentMethods() {
        subscription.add(service.getPreparedObservable(service.getAPI().getCustomerCards(((OnniApplication) FacebookSdk.getApplicationContext()).getLoggedUser().getToken(), APPLICATION_KEY), CreditCard.class, true, false).subscribe(new Observer<List<CreditCard>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<CreditCard> response) {
                creditCards = response;
                // An empty response clears the rows of the adapter already shown.
                if (paymentMethodsAdapter != null && creditCards.size() == 0) {
                    paymentMethodsAdapter.clearAdapter();
                }
                // Each non-empty response gets a new adapter rather than an update to the old one;
                // the field then points at it so a later empty response can clear it.
                if (response != null && response.size() > 0) {
                    paymentMethodsAdapter = new PaymentMethodsAdapter(getActivity(), creditCards, false, getParentFragment(), loadingContainer);
                    paymentMethodList.setLayoutManager(new LinearLayoutManager(getContext()));
                    paymentMethodList.setAdapter(paymentMethodsAdapter);
                }
            }
        }));
    }

    /**
     * Returns true when the permission is granted. Otherwise it adds the permission to the list
     * and returns whether the system would show a rationale, which is false on a first request, so
     * a first request gives false and checkPermissions then notes Location.
     */
    @Override
    public boolean setPermissions(List<String> listPermissionsNeeded, String permission) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(permission);
            return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
        }
        return true;
    }

    /**
     * A TabLayout's first child is its tab strip and each strip child is one tab view; every
     * TextView inside gets the bold font. Only tab views that exist when this runs are changed.
     */
    @Override
    public void setTabs(TabLayout tabLayoutArgument) {
        ViewGroup vg = (ViewGroup) tabLayoutArgument.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(interUIBold);
                }
            }
        }
    }

    @Override
    public void setTypeface() {
        eventsSchedule.setTypeface(interUIBlack);
        favorites.setTypeface(interUIBlack);
        locationAddress.setTypeface(interUIRegular);
    }

    /**
     * Shows the favourite clubs and hides the empty-state block when there is at least one;
     * otherwise hides the list and leaves the empty state as it was. user must be non-null;
     * updateUserInfo calls this after merging fresh user data.
     */
    @Override
    public void loadFavorites() {
        if (user.getFavoriteClubs() != null && user.getFavoriteClubs().size() > 0) {
            FavoritesAdapter adapter = new FavoritesAdapter(getActivity(), user.getFavoriteClubs());
            favoriteList.setAdapter(adapter);
            favoriteList.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
        } else {
            favoriteList.setVisibility(View.GONE);
        }
    }

    @Override
    public Event getClosestParty(List<Event> parties) {
        // Sorts the caller's list in place by straight-line distance from userLocation, nearest
        // first. Event coordinates are read as index 1 = latitude and index 0 = longitude. Callers must
        // pass a non-empty list, because get(0) throws on an empty one; loadWallet checks the size
        // and passes a fresh copy.
        Collections.sort(parties, (party1, party2) -> {
            double distanceFromEvent1 = Location.calcDistance(userLocation.latitude, userLocation.longitude, party1.location.coordinates.get(1), party1.location.coordinates.get(0));
            double distanceFromEvent2 = Location.calcDistance(userLocation.latitude, userLocation.longitude, party2.location.coordinates.get(1), party2.location.coordinates.get(0));
            // Equal distances keep their earlier relative order, since Collections.sort is stable,
            // but the list comes from HashMap values, whose order is unspecified, so ties fall in
            // no set order.
            return Double.compare(distanceFromEvent1, distanceFromEvent2);
        });
        return parties.get(0);
    }

    /**
     * Entry point for the city and state lookup; the request itself is made in
     * reallyGetUserLocation.
     */
    @Override
    public void getUserLocation() {
        Log.i("whatever", "cesco");
        Log.i("whatever", "cesco");
        reallyGetUserLocation();
	}

    // Shows the city and state for the user's current coordinates
    public void reallyGetUserLocation() {
        HashMap<String, Object> clubLocation = new HashMap<>();
        // Coordinates go as floats under lat and long, so precision drops to about seven
        // significant digits; a latitude near -23.5 keeps roughly five decimal places.
        clubLocation.put("lat", userLocation.latitude.floatValue());
        clubLocation.put("long", userLocation.longitude.floatValue());
        subscription.add(service.getPreparedObservable(service.getAPI().getUserLocation(APPLICATION_KEY, clubLocation), Event.class, true, false).subscribe(new Observer<HashMap<String, String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure the label falls back to the not-identified text, as the other
                // location error paths do.
                locationAddress.setText(R.string.location_not_identified);
            }

            @Override
            public void onNext(HashMap<String, String> response) {
                // The response map is read for City and State and joined with a comma; a missing
                // key is formatted as the word null, so a map with only City gives that city
                // followed by , null.
                locationAddress.setText(String.format("%s, %s", response.get("City"), response.get("State")));
            }
        }));
    }

    @Override
    public void loadHighlights() {
        if (getActivity() != null) {
            subscription.add(service.getPreparedObservable(service.getAPI().getBanners(), Banner.class, true, false).subscribe(new Observer<List<Banner>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(List<Banner> response) {
                    // An empty banner list sets up nothing, so the pager, indicator and timer stay
                    // as they were.
                    if (getActivity() != null && response.size() > 0) {
                        aQuery.id(highlightImage).image(NetworkService.getImageFile(response.get(0).bannerImage.fileId));
                        HighlightsAdapter adapter = new HighlightsAdapter(getActivity(), response);
                        highlightsViewPager.setAdapter(adapter);
                        final float density = getResources().getDisplayMetrics().density;
                        mIndicator.setStrokeWidth(4 * density);
                        mIndicator.setLineWidth(50 * density);
                        mIndicator.setViewPager(highlightsViewPager);
                        // Stored so the page listener reads the latest list when it changes the
                        // image.
                        highlights = response;
                        highlightsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                mIndicator.onPageSelected(position);
                                changeHighlightImage(highlightImage, highlights, position);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                        // new Handler() binds to the looper of the thread delivering onNext. The
                        // runnable asks the presenter to advance the pager and re-posts itself
                        // every 4000 ms, and the zero delay starts the first step at once. Each
                        // response makes a new handler and runnable, and onPause removes only the
                        // current pair.
                        timerHandler = new Handler();
                        timerRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mActionsListener.nextHighLight(highlightsViewPager);
                                timerHandler.postDelayed(this, 4000);
                            }
                        };
                        timerHandler.postDelayed(timerRunnable, 0);
                    }
                }
            }));
        }
    }

    /**
     * Fetches the user's vouchers, groups them by party, picks the nearest party that has vouchers
     * and shows it in the quick-access panel. An empty or null list returns without touching the
     * panel, and an error shows its message in a toast.
     */
    @Override
    public void loadWallet() {
        subscription.add(service.getPreparedObservable(service.getAPI().getVouchers(((OnniApplication) FacebookSdk.getApplicationContext()).getLoggedUser().getToken(), APPLICATION_KEY), Voucher.class, true, false).subscribe(new Observer<List<Voucher>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(List<Voucher> response) {
                // Vouchers are grouped by partyId, and both maps are rebuilt on every response, so
                // only parties with vouchers now are candidates for the nearest party.
                walletItems.clear();
                hashedQuickAccessParties.clear();
                if (response != null && response.size() > 0) {
                    for (Voucher voucher : response) {
                        String key = voucher.partyId;
                        // Example: vouchers A for p1, B for p2 and C for p1 give walletItems {p1:
                        // [A, C], p2: [B]}.
                        if (walletItems.containsKey(key)) {
                            List<Voucher> value = walletItems.get(key);
                            value.add(voucher);
                            walletItems.put(key, value);
                        } else {
                            List<Voucher> voucherList = new ArrayList<>();
                            voucherList.add(voucher);
                            walletItems.put(key, voucherList);
                        }
                    }
                    // Several vouchers for one party collapse to one entry; the party object from
                    // the last such voucher is the one kept.
                    for (int i = 0; i < response.size(); i++) {
                        hashedQuickAccessParties.put(response.get(i).partyId, response.get(i).party);
                    }
                    if (hashedQuickAccessParties.size() > 0) {
                        // getClosestParty sorts a List in place, and HashMap.values is only a
                        // Collection view, so the values are copied into a new ArrayList first.
                        quickAccessEvent = getClosestParty(new ArrayList<>(hashedQuickAccessParties.values()));
                        quickAccessWalletVouchersCleaned = new ArrayList<>();
                        // Keeps only the chosen party's vouchers; in the example above, if p1 is
                        // nearest the list becomes [A, C].
                        for (Voucher voucher : response) {
                            if (voucher.partyId.equals(quickAccessEvent.id)) {
                                quickAccessWalletVouchersCleaned.add(voucher);
                            }
                        }
                        showQuickAccess(quickAccessEvent);
                    }
                }
            }
        }));
    }

    /**
     * Swaps the current token for a new one: the old token goes under token, and the returned
     * token is set on user, written to internal storage under user and put on the application.
     * Request errors are ignored and a failed write is only printed, leaving the new token in
     * memory.
     */
    @Override
    public void refreshToken() {
        HashMap<String, String> token = new HashMap<>();
        token.put("token", ((OnniApplication) FacebookSdk.getApplicationContext()).getLoggedUser().getToken());
        subscription.add(service.getPreparedObservable(service.getAPI().refreshToken(token), HashMap.class, true, false).subscribe(new Observer<HashMap<String, String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(HashMap<String, String> map) {
                user.setToken(map.get("token"));
                try {
                    InternalStorage.writeObject(getActivity(), "user", user);
                    ((OnniApplication) getActivity().getApplication()).setUser(user);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }));
    }

    /**
     * Registers the device for push notifications with the Android ID as deviceUUID, the Firebase
     * instance token as deviceToken and platform ANDROID. The response and any error are ignored.
     */
    @Override
    public void registerForPush() {
        String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceUUID", deviceId);
        // FirebaseInstanceId.getToken returns null until a token exists, so an early call can send
        // a null deviceToken.
        params.put("deviceToken", FirebaseInstanceId.getInstance().getToken());
        params.put("platform", "ANDROID");
        subscription.add(service.getPreparedObservable(service.getAPI().registerForPushNotification(((OnniApplication) FacebookSdk.getApplicationContext()).getLoggedUser().getToken(), APPLICATION_KEY, params), CreditCard.class, true, false).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Void response) {
            }
        }));
    }

    /**
     * LocalBroadcastManager delivers only within this process; the receiver gets intents whose
     * action is voucherClick, and the receiver in showQuickAccess reads their position extra.
     */
    @Override
    public void registerObserverForVoucherClick(BroadcastReceiver voucherClickBroadcastReceiver, Activity parent) {
        LocalBroadcastManager.getInstance(parent).registerReceiver(voucherClickBroadcastReceiver,
                new IntentFilter("voucherClick"));
    }

    @Override
    public void removeObserverForVoucherClick(BroadcastReceiver voucherClickBroadcastReceiver, Activity parent) {
        LocalBroadcastManager.getInstance(parent).unregisterReceiver(voucherClickBroadcastReceiver);
    }

    /**
     * Opens the category overlay with the category's icon, name and item list, then slides it up.
     * The slide-down listener set here hides the overlay when the close button or a back press
     * plays that animation.
     */
    @Override
    public void setCategory(final Category category) {
        categoryIcon.setImageResource(category.getIcon(getActivity(), category.name));
        categoryName.setText(category.name);
        ItemsFromCategoriesAdapter adapter = new ItemsFromCategoriesAdapter(getActivity(), category.products, eventId);
        consumableCategoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        consumableCategoryList.setAdapter(adapter);
        consumableCategoryList.setNestedScrollingEnabled(false);
        slideDownCategory.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                categoryContainer.setVisibility(View.GONE);
            }
        });
        categoryContainer.setVisibility(View.VISIBLE);
        categoryContainer.startAnimation(slideUpCategory);
    }

    /**
     * Unlike loadCategories(Party), this overload returns the mock list from Categories and leaves
     * the categories field alone.
     */
    @Override
    public List<Category> loadCategories() {
        return Categories.getCategories(getActivity());
    }

    @Override
    public List<Product> loadPromotions() {
        return Promotions.getPromotions();
    }

    /**
     * Returns a new empty list on each call.
     */
    @Override
    public List<Ticket> loadTickets() {
        return new ArrayList<>();
    }

    /**
     * OK runs the caller's listener; Cancel only dismisses the dialog.
     */
    @Override
    public void askForPermissions(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Sets up the first screen: transparent status bar, full-height banner area, the first-access
     * arrow animation, list layout managers, a hidden quick-access panel and day tab colours, then
     * asks for location and starts loading. updateUserInfo must come before updateHome, since it
     * reads user from storage synchronously and the event callbacks check user to decide whether
     * to load quick access.
     */
    @Override
    public void loadContent() {
        // From Lollipop on, content draws behind a transparent status bar; onScrollChange turns
        // the bar black once the page scrolls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The banner container, image and pager all get the full display height from
        // getScreenHeightInPixels, so the carousel fills the first screen.
        int screenHeight = getScreenHeightInPixels(getActivity());
        highlightsContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenHeight));
        highlightImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenHeight));
        highlightsViewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenHeight));
        // The arrow's frames are set as its background and started here; it is seen only if
        // firstAccessCheck makes it visible.
        arrowDown.setBackgroundResource(R.drawable.arrow_down_animation);
        eventList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        AnimationDrawable arrowDownAnimation = (AnimationDrawable) arrowDown.getBackground();
        arrowDownAnimation.start();
        favoriteList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mainNavigationActivity.enableNavigationDrawer(true);
        slidingPaneLayout.setScrollableViewHelper(new NestedScrollableViewHelper());
        // The panel starts HIDDEN; getParty sets it to COLLAPSED once a quick-access party's data
        // arrives.
        slidingPaneLayout.setPanelState(PanelState.HIDDEN);
        // Unselected day tabs use the 40 percent white colour and the selected one plain white.
        tabLayout.setTabTextColors(getResources().getColor(R.color.whiteWithOpacity40), Color.WHITE);
        walletList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // checkPermissions may show the system prompt; updateHome checks the permission again on
        // its own, so without a grant yet it loads events from the stored location and
        // onRequestPermissionsResult connects the location client later.
        checkPermissions();
        firstAccessCheck();
        setTabs(tabLayout);
        setTabs(quickAccessTabLayout);
        updateUserInfo();
        updateHome();
    }

    /**
     * Loads parties from one hour ago to ten weeks ahead near the user and splits them into day
     * tabs. The from and till values are epoch milliseconds.
     */
    @Override
    public void loadEvents() {
        userLocation = StateManager.instance.getUserLocation();
        HashMap<String, Object> params = new HashMap<>();
        Calendar startDate = Calendar.getInstance();
        // setTimeZone changes how the calendar's fields are read, not its instant, and getTime
        // returns the instant, so these two lines do not change the millis sent; at 20:00 local,
        // from is the 19:00 instant whatever the zone.
        startDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        startDate.setTimeZone(TimeZone.getTimeZone("GMT-03:00"));
        startDate.add(Calendar.HOUR_OF_DAY, -1);
        Date dateFrom = startDate.getTime();
        Calendar endDate = Calendar.getInstance();
        // Ten weeks ahead is 70 days from now.
        endDate.add(Calendar.WEEK_OF_YEAR, 10);
        Date dateTill = endDate.getTime();
        params.put("from", dateFrom.getTime());
        params.put("till", dateTill.getTime());
        // userLocation was just read from StateManager and must not be null, since both
        // coordinates are read here.
        params.put("long", userLocation.longitude);
        params.put("lat", userLocation.latitude);
        if (getActivity() != null) {
            subscription.add(service.getPreparedObservable(service.getAPI().getParties(params), Event.class, true, false).subscribe(new Observer<List<Event>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(List<Event> response) {
                    // Tabs are rebuilt for non-empty buckets only, in today, tomorrow, later
                    // order. Adding a tab to an emptied TabLayout selects it, so the first
                    // non-empty bucket's events show through onTabSelected without a tap; with no
                    // events there is no tab and the list is not updated.
                    if (getActivity() != null) {
                        partiesForToday = DateParser.filter(response, DateParser.getTodayEvents);
                        partiesForTomorrow = DateParser.filter(response, DateParser.getTomorrowEvents);
                        partiesForNextDays = DateParser.filter(response, DateParser.getNextDaysEvents);
                        tabLayout.removeAllTabs();
                        if (partiesForToday.size() > 0) {
                            tabLayout.addTab(tabLayout.newTab().setText(R.string.today));
                        }
                        if (partiesForTomorrow.size() > 0) {
                            tabLayout.addTab(tabLayout.newTab().setText(R.string.tomorrow));
                        }
                        if (partiesForNextDays.size() > 0) {
                            tabLayout.addTab(tabLayout.newTab().setText(R.string.next_days));
                        }

                    }
                    // This check sits outside the Activity check above, so a stored user triggers
                    // the card and wallet loads on each events response.
                    if (user != null) {
                        checkForQuickAccess();
                    }
                }
            }));
        }
    }


    /**
     * Rebuilds the cart item list from the cart's current item map values; the cart receiver calls
     * it after setCheckout on each cart broadcast.
     */
    @Override
    public void setShopDetails() {
        ItemsBeingBoughtAdapter adapter = new ItemsBeingBoughtAdapter(getActivity(), shoppingCart.getItems().values(), eventId);
        shopDetailsList.setLayoutManager(new LinearLayoutManager(getContext()));
        shopDetailsList.setAdapter(adapter);
    }

    /**
     * Switches the quick-access panel to event: picks its cart, updates the checkout bar, hooks
     * the cart and voucher-click receivers, shows the event name and club image, records eventId
     * and requests the party's products.
     */
    @Override
    public void showQuickAccess(Event event) {
        shoppingCart = StateManager.instance.getShoppingCartsFor(event.id);
        // The first call creates the receiver; later calls remove it from the cart first so the
        // registration at the end of this method does not add it twice.
        if (shoppingCartBroadcastReceiver != null) {
            shoppingCart.removeObserverFor(shoppingCartBroadcastReceiver, getActivity());
        } else {
            shoppingCartBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    setCheckout();
                    setShopDetails();
                }
            };
        }
        setCheckout();
        if (voucherClickBroadcastReceiver != null) {
            removeObserverForVoucherClick(voucherClickBroadcastReceiver, getActivity());
        } else {
            voucherClickBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (getActivity() != null) {
                        // The vouchers are reordered in place to tickets first, then others,
                        // matching showQuickAccessWallet, which builds the products section with
                        // tickets.size() as its last argument; the clicked position is then used
                        // as an index into this combined order. Example: two tickets and three
                        // products put the first product at index 2.
                        List<Voucher> products = new ArrayList<>();
                        List<Voucher> tickets = new ArrayList<>();
                        for (int i = 0; i < quickAccessWalletVouchersCleaned.size(); i++) {
                            if (quickAccessWalletVouchersCleaned.get(i).product.type.equals("TICKET")) {
                                tickets.add(quickAccessWalletVouchersCleaned.get(i));
                            } else {
                                products.add(quickAccessWalletVouchersCleaned.get(i));
                            }
                        }
                        quickAccessWalletVouchersCleaned.clear();
                        if (tickets.size() > 0) {
                            quickAccessWalletVouchersCleaned.addAll(tickets);
                        }
                        if (products.size() > 0) {
                            quickAccessWalletVouchersCleaned.addAll(products);
                        }
                        QrCodesAdapter adapter = new QrCodesAdapter(getActivity(), quickAccessWalletVouchersCleaned);
                        qRCodeContainer.setVisibility(View.VISIBLE);
                        qrCodesViewPager.setAdapter(adapter);
                        qrCodesViewPager.setCurrentItem(intent.getIntExtra("position", 0));
                        qRCodeContainer.startAnimation(slideUpQrCode);
                        // The navigation drawer is turned off while the QR pager is shown.
                        mainNavigationActivity.enableNavigationDrawer(false);
                    }
                }
            };
        }
        registerObserverForVoucherClick(voucherClickBroadcastReceiver, getActivity());
        // Registers the cart receiver with an empty first argument; the cart's broadcasts then run
        // setCheckout and setShopDetails.
        shoppingCart.registerObserverFor("", shoppingCartBroadcastReceiver, getActivity());
        quickAccessEventName.setText(event.name);
        aQuery.id(quickAccessClubImage).image(NetworkService.getClubImageFile(event.clubId));
        // eventId is set before getParty so the adapters built when its tabs are selected use this
        // party.
        eventId = event.id;
        getParty(eventId);
    }

    @Override
    public void showQuickAccessPromotions(SectionedRecyclerViewAdapter sectionAdapter) {
        categoryListContainer.setVisibility(View.GONE);
        ConsumablesAdapter consumablesAdapter = new ConsumablesAdapter(getActivity(), this, getResources().getString(R.string.most_requested), promotions, eventId);
        // The sectionAdapter argument is replaced by a new one holding a single most-requested
        // section of the party promotions, and the category grid above is hidden.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        sectionAdapter.addSection(consumablesAdapter);
        walletList.setNestedScrollingEnabled(false);
        walletList.setAdapter(sectionAdapter);
        // The menu tab hides the list when there are no featured products.
        walletList.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the party's categories as a two-column grid and, when featured products exist, a
     * highlights section below it; without them the list below is hidden.
     */
    @Override
    public void showQuickAccessMenu(SectionedRecyclerViewAdapter sectionAdapter) {
        CategoriesAdapter adapter = new CategoriesAdapter(getActivity(), categories, eventId);
        categoryList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Replaces the spacing decoration that an earlier selection added.
        categoryList.removeItemDecoration(itemOffsetDecoration);
        itemOffsetDecoration = getActivity() != null
                ? new ItemOffsetDecoration(getActivity(), R.dimen.categories_offset) : null;
        categoryList.addItemDecoration(itemOffsetDecoration);
        categoryList.setNestedScrollingEnabled(false);
        categoryListContainer.setVisibility(View.VISIBLE);
        if (featured != null) {
            ConsumablesAdapter consumablesAdapter = new ConsumablesAdapter(getActivity(), this, getResources().getString(R.string.highlights), featured, eventId);
            sectionAdapter = new SectionedRecyclerViewAdapter();
            sectionAdapter.addSection(consumablesAdapter);
            walletList.setNestedScrollingEnabled(false);
            walletList.setAdapter(sectionAdapter);
        } else {
            walletList.setVisibility(View.GONE);
        }
        // The clicked view is mapped to a category by its adapter position in categoryList.
        adapter.setClickListener(view -> {
            int position = categoryList.getChildAdapterPosition(view);
            // Example: a tap on the second grid cell gives position 1 and opens categories.get(1),
            // the second non-null group from loadCategories.
            setCategory(categories.get(position));
        });
        categoryList.setAdapter(adapter);
    }

    /**
     * Splits the quick-access vouchers into a tickets section and a consumptions section, tickets
     * first, on the caller's new sectionAdapter; the products section gets tickets.size() as its
     * last argument. Example: [T1, P1, T2] gives tickets [T1, T2] with 0 and products [P1] with 2.
     * The Wallet tab is added only by getParty, which runs after loadWallet has filled the list.
     */
    @Override
    public void showQuickAccessWallet(SectionedRecyclerViewAdapter sectionAdapter) {
        categoryListContainer.setVisibility(View.GONE);
        List<Voucher> products = new ArrayList<>();
        List<Voucher> tickets = new ArrayList<>();
        for (int i = 0; i < quickAccessWalletVouchersCleaned.size(); i++) {
            if (quickAccessWalletVouchersCleaned.get(i).product.type.equals("TICKET")) {
                tickets.add(quickAccessWalletVouchersCleaned.get(i));
            } else {
                products.add(quickAccessWalletVouchersCleaned.get(i));
            }
        }
        if (tickets.size() > 0) {
            VouchersAdapter adapter = new VouchersAdapter(getActivity(), getActivity().getResources().getString(R.string.tickets), tickets, false, 0);
            sectionAdapter.addSection(adapter);
        }
        if (products.size() > 0) {
            VouchersAdapter adapter = new VouchersAdapter(getActivity(), getActivity().getResources().getString(R.string.consumptions), products, false, tickets.size());
            sectionAdapter.addSection(adapter);
        }
        // A new LinearLayoutManager is set here, while the promotions and menu tabs keep whichever
        // manager the list already has.
        walletList.setLayoutManager(new LinearLayoutManager(getActivity()));
        walletList.setAdapter(sectionAdapter);
        walletList.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the banner load, then loads events in one of two ways. Without the coarse location
     * permission it shows the not-identified text and loads events from the stored location at
     * once; with it, it builds and connects a GoogleApiClient, and onConnected or
     * onConnectionFailed loads the events.
     */
    @Override
    public void updateHome() {
        loadHighlights();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationAddress.setText(R.string.location_not_identified);
            loadEvents();
        } else {
            googleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            googleApiClient.connect();
        }
    }

    /**
     * Reads the stored user and, when present, fetches fresh profile data by id, merges it, saves
     * it, then loads favourites, registers for push and refreshes the token. A failed read is only
     * printed and leaves user as it was, so with no stored user none of the rest happens.
     */
    @Override
    public void updateUserInfo() {
        if (getActivity() != null) {
            try {
                user = (User) InternalStorage.readObject(getActivity(), "user");
                ((OnniApplication) getActivity().getApplication()).setUser(user);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (user != null) {
                subscription.add(service.getPreparedObservable(service.getAPI().getUserData(user.getId()), User.class, true, false).subscribe(new Observer<User>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(User response) {
                        if (getActivity() != null) {
                            // Ten fields are copied onto the stored object rather than replacing
                            // it, so fields not copied here, such as the token, keep their stored
                            // values.
                            user.setBirthDate(response.getBirthDate());
                            user.setDocumentNumber(response.getDocumentNumber());
                            user.setFacebookId(response.getFacebookId());
                            user.setFavoriteClubs(response.getFavoriteClubs());
                            user.setFirstName(response.getFirstName());
                            user.setId(response.getId());
                            user.setLastName(response.getLastName());
                            user.setMail(response.getMail());
                            user.setPhone(response.getPhone());
                            user.setUsername(response.getUsername());
                            ((OnniApplication) FacebookSdk.getApplicationContext()).setUser(user);
                            try {
                                InternalStorage.writeObject(getActivity(), "user", user);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            loadFavorites();
                            registerForPush();
                            refreshToken();
                        }
                    }
                }));
            }
        }
    }


    /**
     * Zooms the current banner image out, then at the end swaps in the banner at position and
     * zooms back in. The listener is attached after startAnimation, which still works because a
     * view animation begins on the next drawn frame.
     */
    @Override
    public void changeHighlightImage(AppCompatImageView highlightImage, List<Banner> highlights, final int position) {
        final Animation zoomOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out_animation);
        if (zoomOutAnimation.hasStarted()) {
            zoomOutAnimation.cancel();
        }
        highlightImage.startAnimation(zoomOutAnimation);
        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                aQuery.id(HomeFragment.this.highlightImage).image(NetworkService.getImageFile(highlights.get(position).bannerImage.fileId));
                Animation zoomInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in_animation);
                highlightImage.startAnimation(zoomInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Quick access needs a user; cards and vouchers are then requested side by side, and the
     * wallet response drives the panel.
     */
    @Override
    public void checkForQuickAccess() {
        if (user != null) {
            setPaymentMethods();
            loadWallet();
        }
    }

    /**
     * Only coarse location is checked. When it is missing, the system prompt is requested with
     * REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS; the rationale result only decides whether Location is
     * noted in listPermissionsNeeded, and both branches send the same request. The answer arrives
     * in onRequestPermissionsResult.
     */
    @Override
    public void checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        List<String> listPermissionsNotGranted = new ArrayList<>();
        if (!setPermissions(listPermissionsNotGranted, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            listPermissionsNeeded.add("Location");
        }
        if (listPermissionsNotGranted.size() > 0) {
            if (listPermissionsNeeded.size() > 0) {
                requestPermissions(listPermissionsNotGranted.toArray(new String[listPermissionsNotGranted.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else {
                requestPermissions(listPermissionsNotGranted.toArray(new String[listPermissionsNotGranted.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }
    }

    /**
     * firstAccess defaults to true when absent, so the animated arrow shows until something stores
     * false; any scroll event hides it again.
     */
    @Override
    public void firstAccessCheck() {
        if (sp.getBoolean("firstAccess", true)) {
            arrowDown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the party's product groups and promotions, rebuilds categories and the panel tabs:
     * Wallet, then Promotions if any, then Menu if any category. Adding Wallet to the emptied
     * layout selects it, so showQuickAccessWallet runs at once. The panel is then set COLLAPSED,
     * bringing it on screen; on error nothing changes and a first-time panel stays hidden.
     */
    @Override
    public void getParty(String id) {
        subscription.add(service.getPreparedObservable(service.getAPI().getParty(((OnniApplication) FacebookSdk.getApplicationContext()).getLoggedUser().getToken(), APPLICATION_KEY, user.getId(), id), Party.class, true, false).subscribe(new Observer<Party>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Party response) {
                // Cleared first because loadCategories appends; without it each reload would
                // repeat every category.
                categories.clear();
                loadCategories(response);
                promotions = response.promotions;
                featured = response.groupedProducts._featured;
                quickAccessTabLayout.removeAllTabs();
                quickAccessTabLayout.addTab(quickAccessTabLayout.newTab().setText(R.string.wallet));
                if (promotions != null && promotions.size() > 0) {
                    quickAccessTabLayout.addTab(quickAccessTabLayout.newTab().setText(R.string.promotions));
                }
                if (categories != null && categories.size() > 0) {
                    quickAccessTabLayout.addTab(quickAccessTabLayout.newTab().setText(R.string.menu));
                }
                quickAccessTabLayout.setTabTextColors(getResources().getColor(R.color.whiteWithOpacity40), Color.WHITE);
                slidingPaneLayout.setPanelState(PanelState.COLLAPSED);
            }
        }));
    }

    /**
     * Returns DisplayMetrics.heightPixels, the full display height in pixels. loadContent uses that
     * value directly as a layout height.
     */
    @Override
    public int getScreenHeightInPixels(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles every button registered in setListeners by its view id.
     */
    @SuppressLint("HardwareIds")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_checkout:
                Bundle bundle = new Bundle();
                bundle.putString("partyId", quickAccessEvent.id);
                bundle.putString("partyName", quickAccessEvent.name);
                bundle.putInt("totalItens", shoppingCart.getQuantityItems());
                // The total is parsed after its decimal comma becomes a point, so 12,50 becomes
                // 12.5.
                bundle.putDouble("totalValue", Double.parseDouble(shoppingCart.getTotalValue().replace(",", ".")));
                FacebookAnalytics.log(getActivity(), FacebookAnalytics.facebookAnalyticsEvents.QuickAccesCheckout.toString(), bundle);
                Bundle firebaseBundle = new Bundle();
                // Each value sits in its own try so one failure drops only that key; a
                // quick-access event with no club throws on club.name and the bundle still gets
                // the other seven fields.
                try {
                    firebaseBundle.putString("Email", user.getMail());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    firebaseBundle.putString("CustomerId", user.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    firebaseBundle.putString("ClubName", quickAccessEvent.club.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    firebaseBundle.putString("ClubId", quickAccessEvent.clubId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    firebaseBundle.putString("PartyName", quickAccessEvent.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    firebaseBundle.putString("PartyId", eventId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    firebaseBundle.putInt("TotalItems", shoppingCart.getQuantityItems());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    firebaseBundle.putDouble("TotalValue", Double.parseDouble(shoppingCart.getTotalValue().replace(",", ".")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FirebaseAnalytics.log(getActivity(), FirebaseAnalytics.firebaseAnalyticsEvents.purchase_clicked.toString(), firebaseBundle);
                // The presenter switches the bar from its collapsed container to the expanded one,
                // using slideUpCheckout.
                mActionsListener.openCheckout(checkoutUnClickedContainer, checkoutClickedContainer, checkout, slideUpCheckout);
                break;
            case R.id.checkout_header:
                // Tapping the expanded checkout header closes it through the presenter, which also
                // receives the cart.
                mActionsListener.closeCheckout(checkout, slideDownCheckout, checkoutUnClickedContainer, checkoutClickedContainer, getActivity(), shoppingCart);
                break;
            case R.id.btn_add_payment_method:
                Intent intent = new Intent(getContext(), AddCreditCardActivity.class);
                // The card screen is opened with isFromMenu set to false.
                intent.putExtra("isFromMenu", false);
                mActionsListener.goTo(getActivity(), intent);
                break;
            case R.id.btn_close_category:
                // The end listener set in setCategory hides the overlay once this slide finishes.
                categoryContainer.startAnimation(slideDownCategory);
                break;
            case R.id.btn_close_qr_code:
                qRCodeContainer.startAnimation(slideDownQrCode);
                break;
            case R.id.btn_close_buying_feedback:
                buyingFeedbackContainer.setVisibility(View.GONE);
                break;
            case R.id.btn_try_again:
                buyingFeedbackContainer.setVisibility(View.GONE);
                // Retry hides the feedback and replays the finish-shop branch, so the Buyer is
                // rebuilt from the cart's current shopping items.
                finishShopButton.performClick();
                break;
            case R.id.btn_go_to_wallet:
                WalletFragment walletFragment = new WalletFragment();
                // Navigation goes through the host activity, which swaps in the wallet fragment,
                // and the drawer is turned back on.
                mainNavigationActivity.changeFragment(walletFragment);
                mainNavigationActivity.enableNavigationDrawer(true);
                break;
            case R.id.btn_finish_shop:
                // Builds the purchase request from the user, the quick-access party and club, the
                // cart's shopping items, and a device log with the Android ID, the Android release
                // string stored as appVersion, and the current coordinates.
                Buyer buyer = new Buyer();
                buyer.customerId = user.getId();
                buyer.partyId = eventId;
                buyer.clubId = quickAccessEvent.clubId;
                buyer.itens = shoppingCart.getShoppingItems();
                ShoppingLog log = new ShoppingLog();
                log.deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                log.appVersion = Build.VERSION.RELEASE;
                log.deviceSO = "Android";
                log.latitude = userLocation.latitude;
                log.longitude = userLocation.longitude;
                buyer.log = log;
                Bundle closeShopBundle = new Bundle();
                try {
                    closeShopBundle.putString("Email", user.getMail());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    closeShopBundle.putString("CustomerId", user.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    closeShopBundle.putString("ClubName", quickAccessEvent.club.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    closeShopBundle.putString("ClubId", quickAccessEvent.clubId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    closeShopBundle.putString("PartyName", quickAccessEvent.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    closeShopBundle.putString("PartyId", eventId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    closeShopBundle.putInt("TotalItems", shoppingCart.getQuantityItems());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    closeShopBundle.putDouble("TotalValue", Double.parseDouble(shoppingCart.getTotalValue().replace(",", ".")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FirebaseAnalytics.log(getActivity(), FirebaseAnalytics.firebaseAnalyticsEvents.purchase_finished.toString(), closeShopBundle);
                // Without a valid CPF the buyer and event are handed to AskForCpfFragment as
                // serializable arguments and the drawer is turned off; with one, the presenter
                // runs the purchase with all the feedback views, and the cart's shopping items are
                // cleared as soon as that call returns.
                if (!Validator.isValidCpf(user.getDocumentNumber())) {
                    AskForCpfFragment cpfFragment = new AskForCpfFragment();
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("buyer", buyer);
                    arguments.putSerializable("event", quickAccessEvent);
                    cpfFragment.setArguments(arguments);
                    mainNavigationActivity.changeFragment(cpfFragment);
                    mainNavigationActivity.enableNavigationDrawer(false);
                } else {
                    mActionsListener.buy(getActivity(), service, subscription, user, buyer, buyingVideoContainer, buyingVideo, buyingFeedbackContainer, buyingFeedbackVideo, buyingFeedback, tryAgainButton, closeBuyingFeedbackButton, goToWalletButton, finishShopButton, quickAccessEvent);
                    shoppingCart.clearShoppingItems();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Serves both tab layouts and tells tabs apart only by their text against the localized
     * strings: the three day labels swap the event list, Wallet and Promotions open their panel
     * views, and any other text opens the menu. A new sectioned adapter is made for each
     * selection.
     */
    @Override
    public void onTabSelected(Tab tab) {
        SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
        if (tab.getText() != null) {
            if (tab.getText().equals(getResources().getString(R.string.today))) {
                EventsAdapter adapter = new EventsAdapter(getActivity(), partiesForToday, "home");
                eventList.setAdapter(adapter);
            } else if (tab.getText().equals(getResources().getString(R.string.tomorrow))) {
                EventsAdapter adapter = new EventsAdapter(getActivity(), partiesForTomorrow, "home");
                eventList.setAdapter(adapter);
            } else if (tab.getText().equals(getResources().getString(R.string.next_days))) {
                EventsAdapter adapter = new EventsAdapter(getActivity(), partiesForNextDays, "home");
                eventList.setAdapter(adapter);
            } else if (tab.getText().equals(getResources().getString(R.string.wallet))) {
                showQuickAccessWallet(sectionAdapter);
            } else if (tab.getText().equals(getResources().getString(R.string.promotions))) {
                showQuickAccessPromotions(sectionAdapter);
            } else {
                showQuickAccessMenu(sectionAdapter);
            }
        }
    }

    @Override
    public void onTabUnselected(Tab arg0) {

    }

    /**
     * Reselecting a tab does nothing, so tapping the current tab does not reload its list.
     */
    @Override
    public void onTabReselected(Tab arg0) {

    }

    /**
     * At the top the toolbar and status bar turn transparent, and once scrolled they turn black;
     * any scroll event also hides the first-access arrow.
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY == 0) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
        if (scrollY > 0) {
            toolbar.setBackgroundColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getActivity().getWindow().setStatusBarColor(Color.BLACK);
            }
        }
        arrowDown.setVisibility(View.GONE);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    /**
     * Only four transitions act. Leaving EXPANDED or HIDDEN for DRAGGING hides the checkout bar,
     * shows the toolbar, sets the up arrow and enables the drawer; leaving COLLAPSED for DRAGGING
     * or reaching EXPANDED from DRAGGING does the reverse and logs the panel opening. Others, such
     * as DRAGGING to COLLAPSED, change nothing.
     */
    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        if ((previousState == PanelState.EXPANDED && newState == PanelState.DRAGGING) || (previousState == PanelState.HIDDEN && newState == PanelState.DRAGGING)) {
            checkout.setVisibility(View.GONE);
            slideViewButton.setImageResource(R.mipmap.icon_arrow_up);
            toolbar.setVisibility(View.VISIBLE);
            if (mainNavigationActivity != null) {
                mainNavigationActivity.enableNavigationDrawer(true);
            }
        } else if ((previousState == PanelState.COLLAPSED && newState == PanelState.DRAGGING) || (previousState == PanelState.DRAGGING && newState == PanelState.EXPANDED)) {
            if (mainNavigationActivity != null) {
                mainNavigationActivity.enableNavigationDrawer(false);
            }
            slideViewButton.setImageResource(R.mipmap.icon_arrow_down);
            toolbar.setVisibility(View.GONE);
            FacebookAnalytics.log(getActivity(), FacebookAnalytics.facebookAnalyticsEvents.QuickAccesOpened.toString(), null);
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the cart and category lists recycles their rows, which stop observing the cart;
        // the cart, voucher and payment receivers go with the view too.
        shopDetailsList.setAdapter(null);
        consumableCategoryList.setAdapter(null);
        // The cart is null until showQuickAccess has run.
        if (shoppingCart != null) {
            shoppingCart.removeObserverFor(shoppingCartBroadcastReceiver, getActivity());
        }
        removeObserverForVoucherClick(voucherClickBroadcastReceiver, getActivity());
        paymentMethods.removeObserverForPayment(paymentBroadcastReceiver, getActivity());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Every request still running is cancelled once the fragment is gone; a pause lets them
        // finish.
        subscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * Stops the banner timer while paused; onResume does not post it again, and only a new
     * loadHighlights response starts one.
     */
    @Override
    public void onPause() {
        if (timerHandler != null && timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        super.onPause();
    }

    /**
     * The map starts with coarse location marked GRANTED and the results then overwrite it. A
     * cancelled prompt returns empty arrays, so the seeded GRANTED stays and the client connects.
     * Denied shows a toast, the not-identified text, a city lookup for a logged-in user, and
     * events from the stored location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
                    googleApiClient.connect();
                } else if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(getActivity(), "Precisamos da suas localiza\u00E7\u00E3o!", Toast.LENGTH_SHORT).show();
                    locationAddress.setText(R.string.location_not_identified);
					if (user != null) {
						getUserLocation();
					}
					loadEvents();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Starts from the StateManager location and overwrites it with the last fused fix when one
     * exists; a null fix keeps the stored coordinates. With the permission still granted it then
     * looks up the city for a logged-in user and loads events; if the permission was revoked
     * meanwhile nothing more loads.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        userLocation = StateManager.instance.getUserLocation();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            android.location.Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                userLocation.setLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), getActivity());
            }
            if (user != null) {
                getUserLocation();
			}
			loadEvents();
        }
    }

    /**
     * A suspended connection only resets the address label; events already loaded stay on screen.
     */
    @Override
    public void onConnectionSuspended(int i) {
        locationAddress.setText(R.string.location_not_identified);
    }

    /**
     * Falls back to the stored location so events still load without a fresh fix.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        locationAddress.setText(R.string.location_not_identified);
        userLocation = StateManager.instance.getUserLocation();
        loadEvents();
    }

    /**
     * Reconnects a client built earlier, and onStop disconnects it. On the first start updateHome
     * has already called connect, and connect on a client that is already connecting does nothing.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void showError() {
    }

    /**
     * Closes one layer per press, in this priority: the QR pager, an expanded checkout, the
     * category overlay, a collapsed checkout bar whose cart is emptied, then an expanded panel.
     * With the QR pager and a category both open, the first press closes the QR pager and the
     * second the category. With nothing open the device home screen is shown and this activity
     * stays in the background instead of finishing.
     */
    @Override
    public void OnBackPressed() {
        if (qRCodeContainer.getVisibility() == View.VISIBLE) {
            qRCodeContainer.startAnimation(slideDownQrCode);
        } else if (checkout.getVisibility() == View.VISIBLE && checkoutClickedContainer.getVisibility() == View.VISIBLE) {
            mActionsListener.closeCheckout(checkout, slideDownCheckout, checkoutUnClickedContainer, checkoutClickedContainer, getActivity(), shoppingCart);
        } else if (categoryContainer.getVisibility() == View.VISIBLE) {
            categoryContainer.startAnimation(slideDownCategory);
        } else if (checkoutUnClickedContainer.getVisibility() == View.VISIBLE && checkoutClickedContainer.getVisibility() == View.GONE && checkout.getVisibility() == View.VISIBLE) {
            shoppingCart.clearItems(getActivity());
            shoppingCart.cleanItems(getActivity());
            checkout.setVisibility(View.GONE);
        } else if (slidingPaneLayout.getPanelState() == PanelState.EXPANDED) {
            slidingPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
		}
	}
}
