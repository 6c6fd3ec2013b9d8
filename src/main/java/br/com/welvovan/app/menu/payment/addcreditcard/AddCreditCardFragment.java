/*
 * Builds the add-card form: the toolbar becomes the activity's action bar, input masks are set on
 * the number, expiration and CVV fields, and a presenter is created. When the button is tapped,
 * the field texts are copied into a CreditCard and handed to the presenter, together with the
 * network service and the user read at view creation. Nothing is checked before sending.
 */
package br.com.welvovan.app.menu.payment.addcreditcard;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.CreditCard;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.MaskEditUtil;

/**
 * Card number, holder name, expiration (MM/AA) and CVV of a new card. The number goes as digits
 * only and the expiration as shown; the backend checks them and answers with the card's brand.
 */
public class AddCreditCardFragment extends Fragment implements AddCreditCardContract.View, View.OnClickListener {

    private AppCompatEditText cardNumber;
    private AppCompatEditText holderName;
    private AppCompatEditText expiration;
    private AppCompatEditText cvv;
    private AppCompatButton addCardButton;

    /**
     * A new presenter is made each time the view is created.
     */
    private AddCreditCardContract.UserActionsListener mActionsListener;
    private NetworkService service;
    /**
     * The user is read once when the view is created. A login made later does not reach this
     * screen.
     */
    private User user;

    public static AddCreditCardFragment newInstance() {
        return new AddCreditCardFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_credit_card, container, false);
        // initializeVariables must run first, because setListener uses the fields that it fills.
        initializeVariables(view);
        setListener();
        return view;
    }

    @Override
    public void initializeVariables(View view) {
        // The host must be an AppCompatActivity, since the toolbar is made its support action bar
        // and that bar is then configured.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.icon_arrow_left);
        actionBar.setTitle(R.string.add_credit_card);

        cardNumber = view.findViewById(R.id.et_card_number);
        holderName = view.findViewById(R.id.et_holder_name);
        expiration = view.findViewById(R.id.et_card_expiration);
        cvv = view.findViewById(R.id.et_card_cvv);
        addCardButton = view.findViewById(R.id.btn_add_card);

        mActionsListener = new AddCreditCardPresenter();
        service = ((OnniApplication) getActivity().getApplicationContext()).getNetworkService();
        user = ((OnniApplication) getActivity().getApplication()).getLoggedUser();
    }

    @Override
    public void setListener() {
        // Each mask is a TextWatcher on its own field, so the formatting happens as the user
        // types.
        cardNumber.addTextChangedListener(MaskEditUtil.mask(cardNumber, "#### #### #### #### ###"));
        expiration.addTextChangedListener(MaskEditUtil.mask(expiration, "##/##"));
        cvv.addTextChangedListener(MaskEditUtil.mask(cvv, "####"));
        addCardButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no logged user the tap does nothing, with no message.
        if (v.getId() == R.id.btn_add_card && user != null) {
            CreditCard card = new CreditCard();
            // The mask's spaces are removed before sending, so "1234 5678 9012 3456" goes as
            // "1234567890123456".
            card.card_number = cardNumber.getText().toString().replace(" ", "");
            // Only the holder name is trimmed.
            card.holdername = holderName.getText().toString().trim();
            // The expiration is sent with its slash, for example "08/27".
            card.card_expiration_date = expiration.getText().toString();
            card.card_cvv = cvv.getText().toString();
            mActionsListener.addCard(getActivity(), service, user, card);
        }
    }
}
