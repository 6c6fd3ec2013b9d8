/*
 * Shows one saved credit card as a masked number and lets the user delete it. onCreateView reads
 * the card from the arguments, then wires the views, the toolbar, the network service and the
 * logged user. The delete button hands off to EditCreditCardPresenter with the card's id. On
 * success the presenter closes the hosting activity; on failure it shows a toast.
 */
package br.com.welvovan.app.menu.payment.editcreditcard;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.CreditCard;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import rx.Subscription;

public class EditCreditCardFragment extends Fragment implements EditCreditCardContract.View, View.OnClickListener {

    private Typeface interUIBlack;
    private Typeface interUIBold;
    private Typeface interUIMedium;
    private Typeface interUIRegular;

    /**
     * Set from the "creditCard" argument that EditCreditCardActivity puts in the bundle;
     * loadContent and onClick both read it.
     */
    private CreditCard creditCard;

    private AppCompatTextView creditCardSampleExpiration;
    private AppCompatTextView creditCardSampleName;
    private AppCompatTextView creditCardSampleNumber;
    private AppCompatButton removeCardButton;

    private EditCreditCardContract.UserActionsListener mActionsListener;
    private User user;
    private Toolbar toolbar;

    private NetworkService service;
    private Subscription subscription;

    public static EditCreditCardFragment newInstance() {
        return new EditCreditCardFragment();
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
        // Keeps this fragment object, with its fields, across activity recreation; the view is
        // still rebuilt through onCreateView.
        this.setRetainInstance(true);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            creditCard = getArguments().getParcelable("creditCard");
        }
        android.view.View view = inflater.inflate(R.layout.fragment_edit_credit_card, container, false);
        // Order matters: initializeVariables assigns the views and collaborators that setListener
        // and loadContent then use.
        initializeVariables(view);
        setTypeFaces();
        setListener();
        loadContent();
        return view;
    }

    @Override
    public void initializeVariables(android.view.View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.icon_arrow_left);

        creditCardSampleExpiration = (AppCompatTextView) view.findViewById(R.id.credit_card_sample_expiration);
        creditCardSampleName = (AppCompatTextView) view.findViewById(R.id.credit_card_sample_name);
        creditCardSampleNumber = (AppCompatTextView) view.findViewById(R.id.credit_card_sample_number);

        Fabric.with(getContext(), new Crashlytics());
        // Fonts, service and user come from the attached activity and its OnniApplication, and
        // they are read only when an activity is attached.
        if (getActivity() != null) {
            interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            interUIBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBold.otf");
            interUIMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIMedium.otf");
            interUIRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIRegular.otf");
            service = ((OnniApplication) getActivity().getApplicationContext()).getNetworkService();
            user = (((OnniApplication) getActivity().getApplicationContext()).getLoggedUser());
        }
        // A presenter is created on each onCreateView; since it has no fields, nothing carries
        // over between instances.
        mActionsListener = new EditCreditCardPresenter();

        removeCardButton = (AppCompatButton) view.findViewById(R.id.btn_remove_card);
    }

    @Override
    public void setTypeFaces() {
    }

    @Override
    public void loadContent() {

        // Only the last four digits are shown, so a card whose last4 is "4242" displays as "****
        // **** **** 4242".
        creditCardSampleNumber.setText(String.format("**** **** **** %s", creditCard.last4));

    }

    @Override
    public void setListener() {
        removeCardButton.setOnClickListener(this);
    }

    @Override
    public void setProgressDialog() {
    }

    @Override
    public void showError(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.btn_remove_card:
                // Hands off the delete with the card's id; on success the presenter broadcasts and
                // finishes the activity, so nothing else is done here.
                mActionsListener.removeCard(getActivity(), service, subscription, user, creditCard.id);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Cancels a request still held in subscription before the superclass pause, so it cannot
        // deliver after the screen leaves the foreground.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onPause();
    }
}
