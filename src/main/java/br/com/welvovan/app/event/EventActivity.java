/*
 * Hosts one EventFragment in R.id.content_frame and hands it the "eventId" string from the
 * launching intent as a fragment argument. The back button is routed to whatever fragment occupies
 * that container, so the fragment decides what back does.
 */
package br.com.welvovan.app.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import br.com.welvovan.app.R;
import br.com.welvovan.app.utils.interfaces.IBackButtonListener;

public class EventActivity extends AppCompatActivity {

    /**
     * Read from the intent in every onCreate, including after recreation. It is null when the
     * launching intent carried no "eventId" extra.
     */
    String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        eventId = getIntent().getStringExtra("eventId");

        // Only on first creation. After recreation the fragment manager restores the earlier
        // fragment with its arguments, so adding again would stack a second copy in the same
        // frame.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            EventFragment fragment = EventFragment.newInstance();
            initFragment(fragment,eventId);
        }
    }

    private void initFragment(Fragment fragment,String eventId){

        Bundle arguments = new Bundle();
        // The fragment reads this key back from its arguments, so the name must match on both
        // sides.
        arguments.putString("eventId",eventId);
        fragment.setArguments(arguments);

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction cft = fm.beginTransaction();
        cft.add(R.id.content_frame, fragment);
        cft.commit();
    }

    @Override
    public void onBackPressed() {
        // While a fragment sits in the frame it alone handles back, and the activity's default
        // behaviour runs only when the frame is empty.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (currentFragment != null){
            IBackButtonListener backListener = (IBackButtonListener) currentFragment;
            backListener.OnBackPressed();
        }
        else {
            super.onBackPressed();
        }
    }
}
