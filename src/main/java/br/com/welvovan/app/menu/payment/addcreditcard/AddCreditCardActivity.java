package br.com.welvovan.app.menu.payment.addcreditcard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.welvovan.app.R;

/**
 * Hosts the AddCreditCardFragment. Callers pass "isFromMenu", but the screen acts the same either
 * way: every open card list reloads on the "payments" broadcast.
 */
public class AddCreditCardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_credit_card);

        // Added only on a fresh start; on recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, AddCreditCardFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts as back, which finishes this activity.
        onBackPressed();
        return true;
    }
}
