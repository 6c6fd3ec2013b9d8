/*
 * Hosts the sign-up screen. It reads the hasUser and isFromFacebook flags from the launching
 * intent, where a missing extra counts as false, and hands them to a new SingUpFragment as
 * arguments.
 */
package br.com.welvovan.app.login.singup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import br.com.welvovan.app.R;

public class SingUpActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_singup);

    Intent intent = getIntent();
    boolean hasUser = intent.getBooleanExtra("hasUser", false);
    boolean isFromFacebook = intent.getBooleanExtra("isFromFacebook", false);
    // The fragment is added only on first creation, because after recreation the fragment manager
    // restores the existing one and adding another would stack a second copy in content_frame.
    if (savedInstanceState == null) {
      SingUpFragment fragment = SingUpFragment.newInstance();
      initFragment(fragment, hasUser, isFromFacebook);
    }
  }

  private void initFragment(Fragment fragment, boolean hasUser, boolean isFromFacebook) {
    Bundle bundle = new Bundle();
    bundle.putBoolean("hasUser", hasUser);
    bundle.putBoolean("isFromFacebook", isFromFacebook);
    fragment.setArguments(bundle);
    FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
    transaction.add(R.id.content_frame, fragment);
    transaction.commit();
  }
}
