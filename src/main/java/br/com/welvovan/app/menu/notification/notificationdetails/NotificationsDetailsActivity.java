/*
 * Hosts one notification's details screen. It reads the serialized notification from the launching
 * intent and passes it to a new details fragment as an argument under the same "notification" key.
 */
package br.com.welvovan.app.menu.notification.notificationdetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.Notification;

public class NotificationsDetailsActivity extends AppCompatActivity {

    Notification notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_details);

        notification = (Notification) getIntent().getSerializableExtra("notification");

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding again would stack a duplicate in content_frame.
        if (savedInstanceState == null) {
            initFragment(NotificationsDetailsFragment.newInstance());
        }
    }

    private void initFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("notification", notification);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_frame, fragment);
        transaction.commit();
    }
}
