package br.com.welvovan.app.settings;

import android.app.Application;

import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

import com.facebook.FacebookSdk;

/**
 * The app's Application: starts the Facebook SDK with itself (screens cast
 * FacebookSdk.getApplicationContext() to this class), owns the one NetworkService and keeps the
 * logged-in user and the open MainNavigationActivity in memory.
 */
public class OnniApplication extends Application {

    private NetworkService networkService;
    /**
     * Only in memory, so it is lost when the process dies.
     */
    private User user;
    /**
     * Holding the activity keeps it in memory until it is replaced or set to null.
     */
    private MainNavigationActivity mainNavigationActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the NetworkService is created and before any screen uses the SDK.
        FacebookSdk.sdkInitialize(this);
        // Created once per process; every screen shares this instance.
        networkService = new NetworkService(this);
    }

    public NetworkService getNetworkService() {
        return networkService;
    }

    /**
     * The logged-in user, null for a guest. It can't be named getUser(): Context already has a
     * getUser() returning a UserHandle (hidden in the SDK's stubs, visible in android-all).
     */
    public User getLoggedUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public MainNavigationActivity getMainNavigationActivity() {
        return mainNavigationActivity;
    }

    public void setMainNavigationActivity(MainNavigationActivity mainNavigationActivity) {
        this.mainNavigationActivity = mainNavigationActivity;
    }
}
