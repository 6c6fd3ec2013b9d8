/*
 * Shows the logged-in user's saved credit cards as a RecyclerView list, one row per card with a
 * brand image, the last four digits and a check mark on the default card. The constructor takes
 * the network service and the logged-in user from the application object, and the list itself is
 * read straight from the caller's List. Tapping a row either opens EditCreditCardActivity with
 * that card (edit mode) or asks the server to make the card the default, showing the loading
 * overlay until the reply and then sending a local "payments" broadcast.
 */
package br.com.welvovan.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.event.EventContract;
import br.com.welvovan.app.event.EventPresenter;
import br.com.welvovan.app.menu.payment.editcreditcard.EditCreditCardActivity;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.CreditCard;
import br.com.welvovan.app.repository.models.PaymentMethods;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;

import com.androidquery.AQuery;

import java.util.List;

import rx.Observer;
import rx.Subscription;

public class PaymentMethodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private EventContract.UserActionsListener mActionListeners;
    private PaymentMethods paymentMethods;
    /**
     * Chooses what a row tap does: true opens the card editor, false sends the set-default request
     * and also paints rows with the list_itens background.
     */
    private boolean shouldEdit;
    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder read the caller's list,
     * and clearAdapter empties that same list.
     */
    private List<CreditCard> creditCards;
    private Activity activity;
    private Fragment fragment;
    private AQuery aQuery;
    private NetworkService service;
    private RelativeLayout loadingContainer;
    private Subscription subscription;
    private User user;

    public PaymentMethodsAdapter(Activity activity, List<CreditCard> creditCards, boolean shouldEdit, Fragment fragment, RelativeLayout loadingContainer) {
        this.aQuery = new AQuery(activity);
        this.activity = activity;
        this.creditCards = creditCards;
        this.fragment = fragment;
        this.loadingContainer = loadingContainer;
        this.shouldEdit = shouldEdit;

        // service and user stay null without an activity, and setMainCard dereferences both, so
        // tapping a row outside edit mode needs a non-null activity here; inflation in
        // onCreateViewHolder also uses it.
        if (activity != null) {
            this.service = ((OnniApplication) activity.getApplicationContext()).getNetworkService();
            this.user = ((OnniApplication) activity.getApplicationContext()).getLoggedUser();
        }

        // Reads the payment methods from the shared StateManager once, at construction.
        initializeVariables();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_payment_method_item, parent, false);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VHItem itemHolder = (VHItem) holder;
        CreditCard creditCard = this.creditCards.get(position);
        PaymentMethodsAdapter adapter = this;

        // Brands match only as exact upper-case strings; any other value clears the image so a
        // recycled row does not keep the previous card's flag, and a null brand throws
        // NullPointerException, as switching on a null String does.
        switch (creditCard.brand) {
            case "MASTERCARD":
               aQuery.id(itemHolder.creditCardImage).image(activity.getResources().getDrawable(R.drawable.master_card_flag));
                break;

            case "VISA":
                aQuery.id(itemHolder.creditCardImage).image(activity.getResources().getDrawable(R.drawable.visa_card_flag));
                break;

            case "ELO":
                aQuery.id(itemHolder.creditCardImage).image(activity.getResources().getDrawable(R.drawable.elo_card_flag));
                break;

            case "AMEX":
                aQuery.id(itemHolder.creditCardImage).image(activity.getResources().getDrawable(R.drawable.american_express_card_flag));
                break;

            case "DISCOVER":
                aQuery.id(itemHolder.creditCardImage).image(activity.getResources().getDrawable(R.drawable.dsicover_card_flag));
                break;

            case "AURA":
                aQuery.id(itemHolder.creditCardImage).image(activity.getResources().getDrawable(R.drawable.aura_card_flag));
                break;
            case "JCB":
                aQuery.id(itemHolder.creditCardImage).image(activity.getResources().getDrawable(R.drawable.jcb_card_flag));
                break;

            case "HIPERCARD":
                aQuery.id(itemHolder.creditCardImage).image(activity.getResources().getDrawable(R.drawable.hipercard_card_flag));
                break;

            default:
                itemHolder.creditCardImage.setImageDrawable(null);
                break;
        }
        itemHolder.creditCardNumber.setText(creditCard.last4);

        // Both branches set visibility, so a recycled row that showed the default mark is reset
        // when it is bound to a non-default card.
        if (creditCard.defaultCard) {
            itemHolder.creditCardCheckButton.setVisibility(View.VISIBLE);
        } else {
            itemHolder.creditCardCheckButton.setVisibility(View.GONE);
        }

        // In edit mode the layout's own background is kept.
        if (!this.shouldEdit) {
            itemHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.list_itens));
        }

        mActionListeners = new EventPresenter();

        // The lambda captures this row's card, so each row acts on its own card; putExtra with an
        // object requires CreditCard to be Parcelable or Serializable.
        itemHolder.itemView.setOnClickListener(view -> {
            if (adapter.shouldEdit) {
                Intent intentEditCard = new Intent(adapter.activity, EditCreditCardActivity.class);
                intentEditCard.putExtra("creditCard", creditCard);
                adapter.activity.startActivity(intentEditCard);
            } else {
                // AQUI VAI FAZER O REQUEST PARA SETAR O CARTÃO COMO PADRÃO
               adapter.setMainCard(creditCard, adapter.loadingContainer);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.creditCards.size();
    }

    private void initializeVariables() {
        paymentMethods = StateManager.instance.getPaymentMethods();
    }

    /**
     * Marks the card default locally before the request; a failed call puts the flag back.
     */
    private void setMainCard(CreditCard card, RelativeLayout loadingContainer) {
        // wasDefault is captured before the overwrite so onError can restore it; a card whose flag
        // was false becomes true at once and goes back to false if the request fails. Other cards'
        // flags are not changed here and notifyDataSetChanged is not called.
        boolean wasDefault = card.defaultCard;
        card.defaultCard = true;
        loadingContainer.setVisibility(View.VISIBLE);
        // setDefaultCard is called with the user's token, the card id and the card itself, wrapped
        // by getPreparedObservable; the Subscription is kept in a field and replaced on every tap.
        subscription = this.service.getPreparedObservable(this.service.getAPI().setDefaultCard(user.getToken(), "YOUR_API_SECRET", card.id, card), CreditCard.class, true, false)
                .subscribe(new Observer<CreditCard>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error text is shown, the flag put back and the loading
                        // overlay hidden.
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        card.defaultCard = wasDefault;
                        loadingContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(CreditCard creditCard) {
                        // Sends a local broadcast with action "payments" and no extras, so
                        // receivers inside the app learn the default card changed, then hides the
                        // overlay.
                        Intent intent = new Intent("payments");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        loadingContainer.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Caches a row's views, looked up once when the row is inflated.
     */
    class VHItem extends RecyclerView.ViewHolder {

        AppCompatImageButton creditCardCheckButton;
        AppCompatImageView creditCardImage;
        AppCompatTextView creditCardNumber;

        public VHItem(View itemView) {
            super(itemView);

            creditCardCheckButton = (AppCompatImageButton) itemView.findViewById(R.id.btn_credit_card_check);
            creditCardImage = (AppCompatImageView) itemView.findViewById(R.id.credit_card_image);
            creditCardNumber = (AppCompatTextView) itemView.findViewById(R.id.credit_card_number);
        }
    }

    /**
     * Empties the caller's list and redraws everything; getItemCount then returns 0.
     */
    public void clearAdapter() {
        creditCards.clear();
        this.notifyDataSetChanged();
    }
}
