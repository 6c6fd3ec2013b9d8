package br.com.welvovan.app.login.forgotmypassword;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.welvovan.app.R;

public class ForgotMyPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login layout is reused only for its content_frame container.
        setContentView(R.layout.activity_login);

        // On recreation the fragment manager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, ForgotMyPasswordFragment.newInstance()).commit();
        }
    }
}
