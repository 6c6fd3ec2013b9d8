/*
 * Runs the app's main screen, swapping fragments into content_frame from drawer clicks and from
 * the adapters, which reach it through the application object. onCreate registers the activity
 * with the application and wires the drawer entries. It then takes the shared Notifications store
 * from StateManager and registers a receiver that refreshes the unread badge. Next it loads the
 * notifications saved under "notifications" in internal storage and sets the badge. Each onResume
 * fetches the logged user's notifications, replaces the store with them and calls notify.
 * onDestroy removes the same receiver that onCreate registered.
 */
package br.com.welvovan.app.mainnavigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import br.com.welvovan.app.R;
import br.com.welvovan.app.home.HomeFragment;
import br.com.welvovan.app.login.LoginActivity;
import br.com.welvovan.app.menu.notification.NotificationsFragment;
import br.com.welvovan.app.menu.payment.paymentmethods.PaymentMethodsFragment;
import br.com.welvovan.app.menu.wallet.WalletFragment;
import br.com.welvovan.app.profile.ProfileActivity;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.Notification;
import br.com.welvovan.app.repository.models.Notifications;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.InternalStorage;
import br.com.welvovan.app.utils.interfaces.IBackButtonListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import rx.Observer;

/**
 * The main screen: Home, Wallet, Notifications and Payment methods in content_frame behind a
 * navigation drawer. It also fills the notifications store and keeps the drawer's unread badge.
 */
public class MainNavigationActivity extends AppCompatActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private TextView notificationBadge;
    private Notifications notifications;
    /**
     * This is a single final instance, so the object removed in onDestroy is exactly the one
     * registered in onCreate.
     */
    private final BroadcastReceiver notificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotificationBadge();
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_navigation);
        ((OnniApplication) getApplication()).setMainNavigationActivity(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        notificationBadge = (TextView) findViewById(R.id.tv_notifications_badge);
        // Each of these ids must exist in the layout, or this loop fails with a null view. Every
        // click goes to onClick.
        for (int id : new int[]{R.id.ll_profile_infos, R.id.nav_home, R.id.nav_wallet, R.id.nav_notifications, R.id.nav_payment_methods}) {
            findViewById(id).setOnClickListener(this);
        }

        // The store is shared across the app, so other screens see what this activity loads into
        // it.
        notifications = StateManager.instance.getNotifications();
        // The receiver is registered before the store is filled, so it is in place for the notify
        // call that follows a network load.
        notifications.registerObserverForPayment(notificationsReceiver, this);
        try {
            // Logout leaves null in the cache, and a first start reads null too.
            HashMap<String, Notification> cached = (HashMap<String, Notification>) InternalStorage.readObject(this, "notifications");
            if (cached != null) {
                notifications.setNotifications(this, cached);
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The badge shows the count from the cache straight away, before the network answer
        // arrives.
        updateNotificationBadge();

        // After recreation the fragment manager has restored the current screen, so Home is put in
        // only on a first start.
        if (savedInstanceState == null) {
            changeFragment(HomeFragment.newInstance());
        }
    }

    /**
     * Runs after the fragments have started, so a user that HomeFragment restored from storage is
     * already in the application.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The notifications are fetched on every return to the foreground, not only the first one.
        loadNotifications();
    }

    @Override
    protected void onDestroy() {
        notifications.removeObserverForPayment(notificationsReceiver, this);
        super.onDestroy();
    }

    private void loadNotifications() {
        User user = ((OnniApplication) getApplication()).getLoggedUser();
        // A guest makes no request, so the cached notifications and the badge stay as they are.
        if (user == null) {
            return;
        }
        NetworkService service = ((OnniApplication) getApplication()).getNetworkService();
        service.getPreparedObservable(service.getAPI().getNotifications(user.getToken(), "YOUR_API_KEY"), Notification.class, false, false)
                .subscribe(new Observer<List<Notification>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The cached notifications stay as they are.
                    }

                    @Override
                    public void onNext(List<Notification> list) {
                        // The list is turned into a map keyed by notification id. If two items
                        // share an id, the later one wins. An empty list gives an empty map, which
                        // empties the store.
                        HashMap<String, Notification> refreshed = new HashMap<>();
                        for (Notification notification : list) {
                            refreshed.put(notification.id, notification);
                        }
                        notifications.setNotifications(MainNavigationActivity.this, refreshed);
                        // notify is called only after the map has been replaced, so anything it
                        // triggers sees the refreshed notifications.
                        notifications.notify(MainNavigationActivity.this);
                    }
                });
    }

    /**
     * Commits allowing state loss, since some callers run from Rx callbacks after onSaveInstanceState.
     */
    public void changeFragment(Fragment fragment) {
        // replace is called without adding to the back stack, so the screen it covers is dropped
        // and not returned to.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    public void enableNavigationDrawer(boolean enable) {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and stops swipes from opening it. Passing
        // true unlocks it again.
        drawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void paintStatusBar(int color) {
        // The status bar colour can only be set from Lollipop on. On older versions this call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    public void updateNotificationBadge() {
        String unread = notifications.unreadNotificationsNumber();
        notificationBadge.setText(unread);
        // The count arrives as text, and only the exact string "0" hides the badge. For example,
        // "3" is shown.
        notificationBadge.setVisibility("0".equals(unread) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The drawer closes on any click, before the choice is made.
        drawerLayout.closeDrawers();
        // Home is the one entry open to guests.
        if (v.getId() == R.id.nav_home) {
            changeFragment(HomeFragment.newInstance());
        } else if (((OnniApplication) getApplication()).getLoggedUser() == null) {
            // The other screens need an account, so a guest is sent to log in.
            startActivity(new Intent(this, LoginActivity.class));
        } else if (v.getId() == R.id.ll_profile_infos) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (v.getId() == R.id.nav_wallet) {
            changeFragment(WalletFragment.newInstance());
        } else if (v.getId() == R.id.nav_notifications) {
            changeFragment(NotificationsFragment.newInstance());
        } else {
            // Of the five registered views, only nav_payment_methods is left for this branch.
            changeFragment(PaymentMethodsFragment.newInstance());
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment that implements IBackButtonListener takes over the back key. Any other screen
        // gets the default behaviour.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (currentFragment instanceof IBackButtonListener) {
            ((IBackButtonListener) currentFragment).OnBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
