package br.com.welvovan.app.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import br.com.welvovan.app.R;
import br.com.welvovan.app.utils.interfaces.IBackButtonListener;

/**
 * Launcher: hosts the LoginFragment. Facebook's login result reaches the fragment through
 * FragmentActivity's own onActivityResult, since the fragment started the login.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to contain content_frame, which receives the fragment.
        setContentView(R.layout.activity_login);

        // On recreation the fragment manager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, LoginFragment.newInstance()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the fragment in content_frame when it handles back itself; otherwise the
        // default behaviour runs.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (currentFragment instanceof IBackButtonListener) {
            ((IBackButtonListener) currentFragment).OnBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
