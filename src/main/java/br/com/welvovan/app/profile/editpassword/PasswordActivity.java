package br.com.welvovan.app.profile.editpassword;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.welvovan.app.R;

/**
 * Hosts the PasswordFragment, which sets its own toolbar as the action bar with an up arrow; its
 * presenter finishes this activity once the new password is saved.
 */
public class PasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Added only on a fresh start; on recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, PasswordFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves as back, which finishes this activity.
        onBackPressed();
        return true;
    }
}
