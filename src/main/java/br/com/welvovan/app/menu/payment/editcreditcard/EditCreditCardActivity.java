/*
 * Hosts the card-editing screen. It reads the card passed in the launching intent under the key
 * "creditCard" and hands it to an EditCreditCardFragment through the fragment's arguments bundle.
 * Up navigation is routed to the normal back action.
 */
package br.com.welvovan.app.menu.payment.editcreditcard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.CreditCard;

public class EditCreditCardActivity extends AppCompatActivity {

    CreditCard creditCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_credit_card);

        creditCard = getIntent().getParcelableExtra("creditCard");

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment it already holds, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            initFragment(EditCreditCardFragment.newInstance(), creditCard);
        }
    }

    private void initFragment(Fragment fragment, CreditCard creditCard) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("creditCard", creditCard);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = (getSupportFragmentManager()).beginTransaction();
        transaction.add(R.id.content_frame, fragment);
        transaction.commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
