/*
 * Lists the logged user's saved cards and keeps one of them marked as default. On view creation it
 * wires views and services and registers a receiver with the shared PaymentMethods state, so each
 * delivered broadcast fetches the cards again; it also fetches once right away. Every non-empty
 * fetch rebuilds the adapter, and if no card comes back as default, it promotes the last one on
 * the server and fetches again. The add button opens AddCreditCardActivity, and back returns to
 * HomeFragment through the navigation activity.
 */
package br.com.welvovan.app.menu.payment.paymentmethods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.adapters.PaymentMethodsAdapter;
import br.com.welvovan.app.home.HomeFragment;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.menu.payment.addcreditcard.AddCreditCardActivity;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.CreditCard;
import br.com.welvovan.app.repository.models.PaymentMethods;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.interfaces.IBackButtonListener;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;

public class PaymentMethodsFragment extends Fragment implements PaymentMethodsContract.View, View.OnClickListener, IBackButtonListener {

    private MainNavigationActivity mainNavigationActivity;

    private Typeface interUIBlack;
    private Typeface interUIBold;
    private Typeface interUIMedium;
    private Typeface interUIRegular;

    private User user;
    /**
     * Latest list from the server, replaced on every successful fetch; checkForDefaultCards reads
     * it.
     */
    private List<CreditCard> creditCards;
    private PaymentMethods paymentMethods;
    private PaymentMethodsAdapter paymentMethodsAdapter;

    private RecyclerView paymentMethodList;
    private RelativeLayout loadingView;
    private RelativeLayout addCardButton;

    private PaymentMethodsContract.UserActionsListener mActionsListener;

    private NetworkService service;
    /**
     * Holds whichever request started last, since both setPaymentMethods and makeMainCard write to
     * it.
     */
    private Subscription subscription;

    /**
     * Receiver currently registered with paymentMethods, kept so it can be removed on the next
     * loadContent and in onDestroy.
     */
    private BroadcastReceiver bcr;

    public static PaymentMethodsFragment newInstance() {
        return new PaymentMethodsFragment();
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
        // Retains this object across activity recreation, so onCreateView runs again with bcr
        // still set from the earlier view.
        this.setRetainInstance(true);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_payment_methods, container, false);

        // initializeVariables must come first, because the other three calls use the views,
        // service and user it assigns.
        initializeVariables(view);
        setTypeFaces();
        setListener();
        loadContent();

        return view;
    }

    @Override
    public void setTypeFaces() {
    }

    @Override
    public List<CreditCard> loadPaymentMethods() {
        return new ArrayList<>();
    }

    @Override
    public void checkForDefaultCards() {
        boolean noDefaultCard = true;
        // Scans the whole list; a single card with defaultCard set is enough to skip the promotion
        // below.
        for (int i = 0; i < creditCards.size(); i++) {
            if (creditCards.get(i).defaultCard) {
                noDefaultCard = false;
            }
        }
        //Sets last card as main if there is no main card
        if (noDefaultCard) {
            // Reached only with a non-empty list, since setPaymentMethods calls this just when
            // cards.size() > 0; with three cards and none default, index 2 is promoted.
            CreditCard creditCard = creditCards.get(creditCards.size() - 1);
            // The flag is set locally before the request, so it stays on this object even if the
            // server call fails.
            creditCard.defaultCard = true;
            makeMainCard(creditCard.id, creditCard);
        }
    }

    @Override
    public void initializeVariables(android.view.View view) {
        addCardButton = (RelativeLayout) view.findViewById(R.id.btn_add_payment_method);
        Fabric.with(getContext(), new Crashlytics());
        if (getActivity() != null) {
            interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            interUIBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBold.otf");
            interUIMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIMedium.otf");
            interUIRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIRegular.otf");
            // Stored for OnBackPressed, which switches fragments through it.
            mainNavigationActivity = ((OnniApplication) getActivity().getApplicationContext()).getMainNavigationActivity();
        }
        loadingView = (RelativeLayout) view.findViewById(R.id.loading_container);

        mActionsListener = new PaymentMethodsPresenter();
        // Shared card state from the StateManager singleton; the broadcast receiver is registered
        // and removed through it.
        paymentMethods = StateManager.instance.getPaymentMethods();
        paymentMethodList = (RecyclerView) view.findViewById(R.id.payment_methods_recycler_view);
        service = ((OnniApplication) getActivity().getApplication()).getNetworkService();
        user = ((OnniApplication) getActivity().getApplicationContext()).getLoggedUser();
    }

    @Override
    public void loadContent() {
        // Removes the receiver left by an earlier view of this retained fragment, so a single
        // broadcast does not trigger two fetches.
        if (bcr != null) {
            paymentMethods.removeObserverForPayment(bcr, getActivity());
        }
        bcr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setPaymentMethods();

            }
        };
        // Registers before the first fetch, then fetches at once so the list appears without
        // waiting for a broadcast.
        paymentMethods.registerObserverForPayment(bcr, getActivity());
        setPaymentMethods();
    }

    @Override
    public void makeMainCard(String id, CreditCard card) {
        // Overwrites subscription, so onDestroy can cancel only the most recent request.
        subscription = service.getPreparedObservable(service.getAPI().setDefaultCard(user.getToken(), "API_SECRET_PLACEHOLDER", id, card), CreditCard.class, true, false).subscribe(new Observer<CreditCard>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Shows the error and leaves the list as it was until the next fetch.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(CreditCard creditCard) {
                // The returned card is ignored and the full list is fetched again, which reruns
                // checkForDefaultCards; promotion therefore repeats until some card comes back
                // marked default.
                setPaymentMethods();
            }
        });
    }

    @Override
    public void setListener() {
        addCardButton.setOnClickListener(this);
    }

    @Override
    public void setPaymentMethods() {
        // Without a logged user, nothing is fetched and the loading view is left as it is.
        if (user != null) {
            // Shown before the request and hidden again in both onError and onNext.
            setLoadingView(true);
            subscription = service.getPreparedObservable(service.getAPI().getCustomerCards(user.getToken(), "API_SECRET_PLACEHOLDER"), CreditCard.class, true, false).subscribe(new Observer<List<CreditCard>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    showError(e.getMessage());
                    setLoadingView(false);
                }

                @Override
                public void onNext(List<CreditCard> cards) {
                    creditCards = cards;
                    if (paymentMethodsAdapter != null) {
                        // An empty answer clears the existing adapter, and no new adapter is built
                        // for it below.
                        if (creditCards.size() == 0) {
                            paymentMethodsAdapter.clearAdapter();
                        }
                    }
                    if (cards != null && cards.size() > 0) {
                        // Built afresh on every non-empty fetch and attached with a new layout
                        // manager, replacing the previous adapter.
                        paymentMethodsAdapter = new PaymentMethodsAdapter(getActivity(), creditCards, true, getParentFragment(), loadingView);
                        paymentMethodList.setLayoutManager(new LinearLayoutManager(getContext()));
                        paymentMethodList.setAdapter(paymentMethodsAdapter);
                        // Runs after the list is shown; it may start makeMainCard, which
                        // overwrites subscription and leads to another fetch.
                        checkForDefaultCards();
                    }
                    setLoadingView(false);
                }
            });
        }
    }

    @Override
    public void setLoadingView(boolean visible) {
        if (visible) {
            loadingView.setVisibility(android.view.View.VISIBLE);
        } else {
            loadingView.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void showError(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.btn_add_payment_method:
                Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
                intent.putExtra("isFromMenu", true);
                mActionsListener.addCard(getActivity(), intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending fetch once the screen is gone, so callbacks do not touch its views; a
        // pause lets it finish. The cards receiver goes with the screen.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        paymentMethods.removeObserverForPayment(bcr, getActivity());
        super.onDestroy();
    }

    @Override
    public void OnBackPressed() {
        // Back always replaces this screen with a new HomeFragment instead of popping a back
        // stack.
        mainNavigationActivity.changeFragment(new HomeFragment());
    }
}
