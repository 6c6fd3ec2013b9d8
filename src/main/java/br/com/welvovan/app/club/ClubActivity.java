/*
 * Hosts a ClubFragment in content_frame and passes it the "clubId" intent extra as a "clubId"
 * argument. The fragment is added only when savedInstanceState is null; on recreation the fragment
 * manager restores the existing fragment, and adding another would stack a duplicate.
 */
package br.com.welvovan.app.club;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import br.com.welvovan.app.R;

public class ClubActivity extends AppCompatActivity {

    String clubId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club);

        clubId = getIntent().getStringExtra("clubId");

        if (savedInstanceState == null) initFragment(ClubFragment.newInstance(), clubId);
    }


    private void initFragment(Fragment fragment, String clubId) {

        Bundle bundle = new Bundle();
        bundle.putString("clubId", clubId);

        // Arguments are set before the transaction adds the fragment, so they are available once
        // it attaches.
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_frame, fragment);
        transaction.commit();
    }
}
