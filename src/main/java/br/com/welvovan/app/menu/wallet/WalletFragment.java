/*
 * Shows the logged user's vouchers grouped by party in a pull-to-refresh list. When a local
 * broadcast reports a clicked item, it slides up a pager of that party's QR codes. onCreateView
 * binds views, wires listeners and calls loadContent, which posts loadWallet. On each result,
 * loadWallet regroups walletItems, rebuilds the list adapter and swaps in a fresh broadcast
 * receiver. The close button and back press both play the slide-down animation, whose end hides
 * the overlay, re-enables the navigation drawer and loads again. onDestroy cancels the latest
 * subscription and unregisters the receiver.
 */
package br.com.welvovan.app.menu.wallet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.adapters.QrCodesAdapter;
import br.com.welvovan.app.adapters.WalletItemsAdapter;
import br.com.welvovan.app.home.HomeFragment;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.profile.ProfileActivity;
import br.com.welvovan.app.repository.mock.Events;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.models.Voucher;
import br.com.welvovan.app.repository.models.WalletItem;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.FacebookAnalytics;
import br.com.welvovan.app.settings.FirebaseAnalytics;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.interfaces.IBackButtonListener;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

import rx.Observer;
import rx.Subscription;

public class WalletFragment extends Fragment implements WalletContract.View, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, IBackButtonListener {

    /**
     * Vouchers keyed by partyId, each list in response order. It is cleared and refilled on every
     * non-null response and read later by the receiver, so a click resolves against the latest
     * load.
     */
    Map<String, List<Voucher>> walletItems = new HashMap<>();
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView walletItemsList;
    ViewPager qRcodesViewPager;
    MainNavigationActivity mainNavigationActivity;
    RelativeLayout qRCodeContainer;
    LinearLayout empty_state;
    Animation slideUpQrCode;
    /**
     * Action name the receiver's filter matches; a sender must broadcast this exact action through
     * LocalBroadcastManager for the QR pager to open.
     */
    private String notificationName = "voucherClick";
    /**
     * Current QR code receiver; loadWallet unregisters the old one before registering its
     * replacement, so at most one stays registered.
     */
    BroadcastReceiver bcr;
    private NetworkService service;
    private Subscription subscription;
    private User user;
    private  RelativeLayout loadingView;
    private AppCompatImageView blurImage;
    private AppCompatButton closeQrCodeButton;
    private WalletContract.UserActionsListener mActionsListener;
    private Animation slideDownQrCode;

    public static WalletFragment newInstance(){
        return new WalletFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across activity recreation, so fields such as walletItems and
        // subscription survive, while onCreateView still runs again and rebinds every view field.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, android.os.Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_wallet, container, false);

        Fabric.with(getContext(), new Crashlytics());

        // Order matters: setListeners and loadContent dereference the views, service and user that
        // initializeVariables assigns.
        initializeVariables(view);
        setListeners();
        loadContent();

        // Waits for the first global layout so the container has a size before Blurry captures it.
        // The listener removes itself, so the blur is captured once per created view.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Blurry.with(getContext())
                        .color(getResources().getColor(R.color.whiteWithOpacity40))
                        .capture(container)
                        .into(blurImage);

                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return view;
    }

    @Override
    public void setTypeface() {

    }

    @Override
    public void initializeVariables(android.view.View view) {
        blurImage = (AppCompatImageView) view.findViewById(R.id.blur_image);
        closeQrCodeButton = (AppCompatButton) view.findViewById(R.id.btn_close_qr_code);
        empty_state = (LinearLayout) view.findViewById(R.id.empty_state_container);
        // Without an activity, service and user stay unset; a null user makes loadContent and
        // onRefresh skip the network load.
        if (getActivity() != null) {
            service = ((OnniApplication) getActivity().getApplication()).getNetworkService();
            user = ((OnniApplication) getActivity().getApplicationContext()).getLoggedUser();
        }
        loadingView = (RelativeLayout) view.findViewById(R.id.loading_container);
        // A fresh presenter per created view; it keeps no state, so nothing carries over between
        // views.
        mActionsListener = new WalletPresenter();
        mainNavigationActivity = (MainNavigationActivity) getActivity();
        qRCodeContainer = (RelativeLayout) view.findViewById(R.id.qr_code_container);
        qRcodesViewPager = (ViewPager) view.findViewById(R.id.vouchers_pager);
        // Both slide animations are loaded once per view creation from the application context;
        // setListeners later attaches the close callback to slideDownQrCode.
        slideDownQrCode = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_down_category_animation);
        slideUpQrCode = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_up_category_animation);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        walletItemsList = (RecyclerView) view.findViewById(R.id.wallet_list);
    }

    @Override
    public void loadWallet(){
        // The overlay shown here is hidden again by both onNext and onError.
        setLoadingView(true);

        // Each call replaces the stored subscription; onDestroy unsubscribes only the latest one.
        subscription = service.getPreparedObservable(service.getAPI().getVouchers(user.getToken(), "YOUR_API_HASH"),
                Voucher.class, true, false)
                .subscribe(new Observer<List<Voucher>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // On error, both the loading overlay and the pull-to-refresh spinner are
                        // cleared so the screen does not stay busy, and the failure is told.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        setLoadingView(false);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(List<Voucher> vouchers) {

                        // A null list keeps the previous groups, adapter and receiver, but still
                        // reaches the loading reset below.
                        if (vouchers != null){
                            walletItems.clear();

                            // Groups by partyId: a response with parties A, B, A gives {A:[v1,
                            // v3], B:[v2]}. HashMap order is unspecified, so the list's group
                            // order need not match the response.
                            for (Voucher voucher : vouchers) {

                                String partyId = voucher.partyId;
                                if(walletItems.containsKey(partyId)) {
                                    walletItems.get(partyId).add(voucher);
                                } else {
                                    List<Voucher> values = new ArrayList<>();
                                    values.add(voucher);
                                    walletItems.put(partyId, values);
                                }
                            }
                            Bundle params = new Bundle();
                            // Counts groups, not vouchers: the example above logs 2 for three
                            // vouchers.
                            params.putInt("TotalVouchers", walletItems.size());
                            FirebaseAnalytics.log(getActivity(), FirebaseAnalytics.firebaseAnalyticsEvents.wallet_viewed.toString(), params);
                            WalletItemsAdapter walletItemsAdapter = new WalletItemsAdapter(getActivity(), walletItems.values());
                            // An item click reported by the adapter starts a reload through
                            // loadContent.
                            walletItemsAdapter.setClickListener(view -> loadContent());
                            // The empty-state block shows only when the response produced no
                            // group.
                            if (walletItems.size() > 0){ empty_state.setVisibility(android.view.View.GONE); }
                            else { empty_state.setVisibility(android.view.View.VISIBLE); }
                            walletItemsList.setHasFixedSize(true);
                            walletItemsList.setItemAnimator(new DefaultItemAnimator());
                            walletItemsList.setLayoutManager(new LinearLayoutManager(getActivity()));
                            walletItemsList.setAdapter(walletItemsAdapter);

                            // Dropping the previous receiver first keeps a single registration
                            // across refreshes, so one click opens the pager once.
                            if (bcr != null) {
                                removeObserver(bcr, getActivity());
                            }

                            //------------- receiver que abre os QR codes do grupo do item clicado ------
                            bcr = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    // A broadcast arriving after the fragment detaches does
                                    // nothing.
                                    if (getActivity() != null) {

                                        List<Voucher> vouchers = new ArrayList<>();

                                        WalletItem walletItem = new WalletItem();
                                        // An unknown or missing partyId yields null, so the pager
                                        // below opens with no pages.
                                        walletItem.walletVouchers = walletItems.get(intent.getStringExtra("partyId"));

                                        List<Voucher> commonVouchers = new ArrayList<>();
                                        List<Voucher> ticketVouchers = new ArrayList<>();

                                        // Tickets come before all other vouchers, each kind
                                        // keeping its order: [meal, ticket1, drink, ticket2]
                                        // becomes [ticket1, ticket2, meal, drink]. The type match
                                        // is exact and case-sensitive.
                                        if (walletItem.walletVouchers != null) {
                                            for (int i = 0; i < walletItem.walletVouchers.size(); i++) {
                                                if (walletItem.walletVouchers.get(i).product.type.equals("TICKET"))
                                                    ticketVouchers.add(walletItem.walletVouchers.get(i));
                                                else {
                                                    commonVouchers.add(walletItem.walletVouchers.get(i));
                                                }
                                            }
                                        }
                                        if (ticketVouchers.size() > 0) {
                                            vouchers.addAll(ticketVouchers);
                                        }
                                        if (commonVouchers.size() > 0) {
                                            vouchers.addAll(commonVouchers);
                                        }

                                        QrCodesAdapter qrCodesAdapter = new QrCodesAdapter(getActivity(), vouchers);
                                        qRCodeContainer.setVisibility(android.view.View.VISIBLE);
                                        qRcodesViewPager.setAdapter(qrCodesAdapter);
                                        // The position extra, default 0, indexes the reordered
                                        // list, not the group's order in walletItems.
                                        qRcodesViewPager.setCurrentItem(intent.getIntExtra("position", 0));
                                        qRCodeContainer.startAnimation(slideUpQrCode);
                                        // The drawer stays locked while the QR codes are open;
                                        // only the slide-down end callback unlocks it.
                                        mainNavigationActivity.enableNavigationDrawer(false);
                                    }
                                }
                            };

                            registerObserver(bcr, getActivity());

                        }

                        // Runs for null and non-null lists alike, ending both busy indicators.
                        setLoadingView(false);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void registerObserver(BroadcastReceiver bcr, Activity context) {
        // LocalBroadcastManager delivers only in-process broadcasts, here those whose action
        // equals notificationName.
        LocalBroadcastManager.getInstance(context).
                registerReceiver(bcr, new IntentFilter(notificationName));
    }

    @Override
    public void removeObserver(BroadcastReceiver bcr, Activity context) {
        LocalBroadcastManager.getInstance(context).
                unregisterReceiver(bcr);
    }

    @Override
    public void setListeners() {
        closeQrCodeButton.setOnClickListener(this);

        // Both the close button and back press go through this animation. Every close therefore
        // leaves the overlay INVISIBLE, unlocks the drawer and reloads the wallet.
        slideDownQrCode.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                qRCodeContainer.setVisibility(android.view.View.INVISIBLE);
                mainNavigationActivity.enableNavigationDrawer(true);
                loadContent();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public List<Event> loadWalletItems() {
        return Events.getWalletEvents();
    }

    @Override
    public void loadContent() {
        // Logs WalletViewed on every call, including reloads after closing the QR codes or
        // clicking an item.
        FacebookAnalytics.log(getActivity(), FacebookAnalytics.facebookAnalyticsEvents.WalletViewed.toString(), null);

        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        if (user != null) {
            // Posting defers loadWallet to the refresh layout's message queue, so when called from
            // onCreateView the load starts after the view has been returned.
            swipeRefreshLayout.post(()-> {
                loadWallet();
            });
        }
    }

    @Override
    public void setLoadingView(boolean isLoading) {
        if (isLoading) {
            loadingView.setVisibility(android.view.View.VISIBLE);
        } else {
            loadingView.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void showError() {

    }

    @Override
    public void onClick(android.view.View view) {
        // The profile case opens ProfileActivity through the presenter.
        switch (view.getId()){
            case R.id.btn_close_qr_code:
            {
                qRCodeContainer.startAnimation(slideDownQrCode);

                break;
            }
            case R.id.ll_profile_infos:
            {
                mActionsListener.goTo(getContext(), new Intent(getContext(), ProfileActivity.class));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling once the fragment is gone stops callbacks from touching its views; a pause
        // lets the load finish. The QR code receiver goes with the fragment.
        if (subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        if (bcr != null) {
            removeObserver(bcr, getActivity());
        }

        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Swipe refresh loads directly, without the post or analytics of loadContent; loadWallet
        // stops the spinner on both outcomes.
        if (user != null) {
            loadWallet();
        }
    }

    @Override
    public void OnBackPressed() {
        // Back closes the QR overlay first when it is showing; otherwise it replaces this screen
        // with HomeFragment.
        if (qRCodeContainer.getVisibility() == android.view.View.VISIBLE) {
            qRCodeContainer.startAnimation(slideDownQrCode);
        } else {
            mainNavigationActivity.changeFragment(new HomeFragment());
        }
    }
}
