/*
 * Drives the login screens as separate Robolectric activities on top of BackendTest: the start
 * screen with or without a saved token, Facebook login through the fragment's login method and its
 * activity result, login by e-mail or username, password recovery, and entering without an
 * account. Each screen's next step is read from the intent it started. The token in the "login"
 * preferences and the user kept in InternalStorage show what a login remembers, and their absence
 * shows what an incomplete profile leaves unsaved.
 */
package br.com.welvovan.app.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import br.com.welvovan.app.BackendTest;
import br.com.welvovan.app.R;
import br.com.welvovan.app.login.forgotmypassword.ForgotMyPasswordActivity;
import br.com.welvovan.app.login.loginWithEmail.LoginWithEmailActivity;
import br.com.welvovan.app.login.singup.SingUpActivity;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.utils.classes.InternalStorage;
import retrofit2.adapter.rxjava.HttpException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Start, Facebook and e-mail login, forgotten password, entering as a guest. */
public class LoginJobsTest extends BackendTest {

    /**
     * Receives the intent found inside awaitStarted's condition; a field is used because a lambda
     * can't assign a local variable.
     */
    private Intent started;

    private Intent awaitStarted(Activity activity, Class<?> screen) throws Exception {
        // Robolectric's getNextStartedActivity takes the intent off the queue, so a later
        // awaitStarted on the same screen waits for the next start.
        await(() -> (started = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static SharedPreferences login() {
        // Mode 0 is MODE_PRIVATE; the tests read the saved token from this file under the key
        // token.
        return app().getSharedPreferences("login", 0);
    }

    /** Adds an account whose profile lacks a phone and a username, as the backend may hold one. */
    private static void addIncompleteAccount(String accessToken, String password) {
        // Only the names, the mail and the given credentials are set, with no phone or username;
        // the Facebook sign-up call stores the account through a blocking call.
        User user = new User();
        user.setFirstName("Eva");
        user.setLastName("Reis");
        user.setMail("eva@example.com");
        user.setAccessToken(accessToken);
        user.setPassword(password);
        app().getNetworkService().getAPI().facebookSingUp(user).toBlocking().first();
    }

    @Test
    public void startShowsTheLoginChoicesOrSkipsThemWithASavedToken() throws Exception {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_face_login).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.loading_container).getVisibility());
        assertNull(shadowOf(first).getNextStartedActivity());

        // With a token saved, the start screen skips its choices, opens the main screen and
        // finishes itself.
        login().edit().putString("token", "saved").apply();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        awaitStarted(again, MainNavigationActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void facebookLoginEntersOrOpensTheSignUpSteps() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_face_login).performClick();
        awaitStarted(activity, FacebookActivity.class);
        LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Facebook's servers can't be reached: start where the Graph /me callback hands over,
        // with the app's user set from the profile and login(accessToken).
        User graph = new User();
        graph.setAccessToken("fb-carla");
        graph.setMail("carla@example.com");
        graph.setPicture("https://graph.facebook.com/1000001/picture?type=large");
        // The user set here carries the profile picture, which the login keeps while the username
        // and the phone come from the backend account.
        app().setUser(graph);
        fragment.login("fb-carla");
        awaitStarted(activity, MainNavigationActivity.class);
        User user = app().getLoggedUser();
        assertEquals("carla", user.getUsername());
        assertEquals("(11) 91234-5678", user.getPhone());
        assertEquals(graph.getPicture(), user.getPicture());
        assertNotNull(user.getToken());
        assertEquals(user.getToken(), login().getString("token", null));
        assertEquals("u-3", ((User) InternalStorage.readObject(activity, "user")).getId());
        // Clearing the saved token lets the later steps show that the next logins save none.
        login().edit().clear().apply();

        // A Facebook user without an account: the sign-up steps, with nobody yet.
        fragment.login("fb-nova");
        Intent signUp = awaitStarted(activity, SingUpActivity.class);
        // The defaults are the opposite of the expected values, so a missing extra fails both
        // checks.
        assertFalse(signUp.getBooleanExtra("hasUser", true));
        assertTrue(signUp.getBooleanExtra("isFromFacebook", false));

        // An account with an incomplete profile: the steps to complete it, not remembered yet.
        addIncompleteAccount("fb-eva", null);
        fragment.login("fb-eva");
        signUp = awaitStarted(activity, SingUpActivity.class);
        assertTrue(signUp.getBooleanExtra("hasUser", false));
        assertEquals("Eva", app().getLoggedUser().getFirstName());
        assertFalse(login().contains("token"));
    }

    /** What Facebook's screen answers to the login it was started with: a token for the identity. */
    private static Intent facebookAnswer(Intent facebook, String accessToken) throws Exception {
        // The request the login started is read back from the Facebook intent, because the result
        // has to be built for that same request.
        Parcelable request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken(accessToken, FacebookSdk.getApplicationId(), "1000001",
                Arrays.asList("email", "user_birthday", "public_profile"), null, null, null, null);
        // The result's factory is not public, so it is found and called by reflection with the
        // request and a new token holding the granted permissions.
        Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token));
    }

    @Test
    public void facebookLoginOutlivesATurnedOrPausedScreen() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().findViewById(R.id.btn_face_login).performClick();
        Intent facebook = awaitStarted(controller.get(), FacebookActivity.class);
        // Turned while Facebook's screen is open: its answer reaches the rebuilt screen. The Graph
        // profile can't be read here, so the login goes on with the token alone.
        LoginActivity activity = controller.recreate().get();
        LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The request code is the one the Facebook SDK reserves for login, so the rebuilt fragment
        // passes the result on to its login callback.
        fragment.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK,
                facebookAnswer(facebook, "fb-carla"));
        awaitStarted(activity, MainNavigationActivity.class);
        assertEquals("carla", app().getLoggedUser().getUsername());

        // Paused while the login request runs: it still ends, and the loading view goes.
        fragment.login("fb-nova");
        controller.pause().resume();
        awaitStarted(activity, SingUpActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
    }

    @Test
    public void emailLoginEntersWithUsernameAndPassword() throws Exception {
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.login_with_email).performClick();
        Intent intent = awaitStarted(start, LoginWithEmailActivity.class);

        // The e-mail screen is built with the intent the start screen sent; the username and
        // password lead to the account whose mail and CPF are asserted below.
        LoginWithEmailActivity activity = Robolectric.buildActivity(LoginWithEmailActivity.class, intent).setup().get();
        type(activity, R.id.et_email_or_username, "anasouza");
        type(activity, R.id.et_password, "senha1234");
        activity.findViewById(R.id.btn_login).performClick();
        awaitStarted(activity, MainNavigationActivity.class);
        User user = app().getLoggedUser();
        assertEquals("ana@example.com", user.getMail());
        assertEquals("52998224725", user.getDocumentNumber());
        assertEquals(user.getToken(), login().getString("token", null));
        assertEquals("anasouza", ((User) InternalStorage.readObject(activity, "user")).getUsername());
    }

    @Test
    public void emailLoginRefusesBadCredentialsAndSendsAnIncompleteProfileToSignUp() throws Exception {
        LoginWithEmailActivity activity = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        View loading = activity.findViewById(R.id.loading_container);
        type(activity, R.id.et_email_or_username, "ana@example.com");
        type(activity, R.id.et_password, "errada123");
        activity.findViewById(R.id.btn_login).performClick();
        // The loading view shows as soon as the button is tapped and hides once the refusal
        // arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> loading.getVisibility() == View.GONE);
        // Both toasts were shown, and the generic error is the latest; no screen starts and no
        // user is logged in.
        assertTrue(ShadowToast.showedToast("Usuário ou senha inválido"));
        assertEquals("Erro ao logar", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(app().getLoggedUser());

        addIncompleteAccount(null, "senha5678");
        type(activity, R.id.et_email_or_username, "eva@example.com");
        type(activity, R.id.et_password, "senha5678");
        activity.findViewById(R.id.btn_login).performClick();
        // A password login into an incomplete profile opens the sign-up steps with hasUser true
        // and saves no token.
        assertTrue(awaitStarted(activity, SingUpActivity.class).getBooleanExtra("hasUser", false));
        assertFalse(login().contains("token"));
    }

    @Test
    public void forgotPasswordStaysOpenForAnUnknownLoginAndClosesOnceReset() throws Exception {
        LoginWithEmailActivity email = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        email.findViewById(R.id.tv_forgot_my_password).performClick();
        Intent intent = awaitStarted(email, ForgotMyPasswordActivity.class);

        ForgotMyPasswordActivity activity = Robolectric.buildActivity(ForgotMyPasswordActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.loading_container);
        type(activity, R.id.et_email_or_username, "ninguem@example.com");
        activity.findViewById(R.id.btn_recover_password).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> loading.getVisibility() == View.GONE);
        // An unknown login leaves the screen open with a toast.
        assertFalse(activity.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());

        // A known username resets the password and closes the screen; logging in with the earlier
        // password then fails with HTTP 404.
        type(activity, R.id.et_email_or_username, "bruno");
        activity.findViewById(R.id.btn_recover_password).performClick();
        await(activity::isFinishing);
        Map<String, String> body = new HashMap<>();
        body.put("email", "bruno");
        body.put("password", "senha1234");
        try {
            app().getNetworkService().getAPI().login(body).toBlocking().first();
            fail("the old password still logs in");
        } catch (HttpException e) {
            assertEquals(404, e.code());
        }
    }

    @Test
    public void guestSeesHomeAndIsSentToLogInForTheWallet() throws Exception {
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.enter_without_account).performClick();
        Intent intent = awaitStarted(start, MainNavigationActivity.class);

        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class, intent).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        RecyclerView events = (RecyclerView) main.findViewById(R.id.recycler_events);
        await(() -> tabs.getTabCount() > 0 && events.getAdapter() != null);
        // The first tab's title is the today string resource.
        assertEquals(main.getString(R.string.today), tabs.getTabAt(0).getText());
        assertTrue(events.getAdapter().getItemCount() > 0);
        assertNull(app().getLoggedUser());

        // The wallet needs an account, so as a guest it opens the login screen.
        main.findViewById(R.id.nav_wallet).performClick();
        awaitStarted(main, LoginActivity.class);
    }
}
