package br.com.welvovan.app;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.PaymentGateway;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.InternalStorage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the backend replacement, started in-process on the port of the app's
 * api_url setting, with the payment stand-in answering unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Each test gets a new Application, but the Facebook SDK keeps the one it was first
        // initialised with (screens read the user through it), LocalBroadcastManager keeps the
        // receivers of earlier tests' screens and StateManager their carts: all start afresh, as in
        // a new process.
        Field context = FacebookSdk.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        // The field is static, hence the null target.
        context.set(null, app());
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // Cleared so getInstance builds a new manager on this test's context.
        broadcasts.set(null, null);
        Constructor<StateManager> state = StateManager.class.getDeclaredConstructor();
        state.setAccessible(true);
        // The constructor is not public, so reflection builds the fresh instance.
        StateManager.instance = state.newInstance();
        // This is static state, so a value set by an earlier test would otherwise carry over.
        PaymentGateway.approve = false;
        // The port is taken from api_url so the app's requests reach this server.
        backend = Backend.start(URI.create(app().getString(R.string.api_url)).getPort());
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Firebase apps are deleted so none is still registered when the next test starts.
        for (FirebaseApp firebase : FirebaseApp.getApps(app())) {
            firebase.delete();
        }
    }

    protected static OnniApplication app() {
        return (OnniApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Idles the main looper until the condition holds, as the Rx results arrive from the
     * background thread.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // 10 second wall-clock limit. The looper is idled before each check, so a condition that
        // is already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            // Gives the background thread time to deliver.
            Thread.sleep(20);
        }
    }

    /**
     * Logs a seeded account in through the app's own API and makes it the app's user, as the
     * login screens leave it.
     */
    protected static User logIn(String mail) throws IOException {
        Map<String, String> body = new HashMap<>();
        body.put("email", mail);
        body.put("password", "senha1234");
        // The login reply supplies the id and token. The full user comes from a second call, and
        // the token is copied onto it.
        User session = app().getNetworkService().getAPI().login(body).toBlocking().first();
        User user = app().getNetworkService().getAPI().getUserData(session.getId()).toBlocking().first();
        user.setToken(session.getToken());
        app().setUser(user);
        // Also stored under "user", for code that reads the user back from storage.
        InternalStorage.writeObject(app(), "user", user);
        return user;
    }
}
