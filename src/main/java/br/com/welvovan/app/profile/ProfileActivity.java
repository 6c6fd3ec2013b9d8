package br.com.welvovan.app.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.welvovan.app.R;

/**
 * Hosts the ProfileFragment, which sets its own toolbar as the action bar with an up arrow.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // On recreation the fragment manager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            // Added only on a fresh start; on recreation the fragment manager restores the
            // fragment.
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, ProfileFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves as back, which finishes this activity.
        onBackPressed();
        return true;
    }
}
