/*
 * Drives the sign-up activity end to end under Robolectric against BackendTest's backend
 * replacement. Each test fills step fragments' fields, clicks their buttons, then checks the pager
 * index, toasts, error labels and the activity started at the end. A tee on System.out is
 * installed before each test and removed after it. It copies everything printed into backendLog,
 * so smsCode can lift the code the backend printed. Every test calls open first, because step,
 * page and the finishing helper all read the activity field it sets. loggedIn closes the
 * successful flows by checking that the new account's token reached memory, preferences and
 * internal storage.
 */
package br.com.welvovan.app.login;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import br.com.welvovan.app.BackendTest;
import br.com.welvovan.app.R;
import br.com.welvovan.app.login.singup.SingUpActivity;
import br.com.welvovan.app.login.singup.SingUpPresenter;
import br.com.welvovan.app.login.singup.singupsteps.FifthStepFragment;
import br.com.welvovan.app.login.singup.singupsteps.FirstStepFragment;
import br.com.welvovan.app.login.singup.singupsteps.FourthStepFragment;
import br.com.welvovan.app.login.singup.singupsteps.SecondStepFragment;
import br.com.welvovan.app.login.singup.singupsteps.SeventhStepFragment;
import br.com.welvovan.app.login.singup.singupsteps.SixthStepFragment;
import br.com.welvovan.app.login.singup.singupsteps.ThirdStepFragment;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.utils.classes.InternalStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up by e-mail in seven steps, Facebook sign-up and profile completion in six. */
public class SingUpJobsTest extends BackendTest {

    /**
     * JUnit builds a fresh test instance per test, so this buffer starts empty each time and then
     * keeps every line printed during that test.
     */
    private final ByteArrayOutputStream backendLog = new ByteArrayOutputStream();
    private PrintStream out;
    /**
     * Kept so tests can recreate, pause and resume the same activity.
     */
    private ActivityController<SingUpActivity> controller;
    private SingUpActivity activity;
    /**
     * A field rather than a local because the finishing helper assigns it inside an await lambda,
     * and lambdas can only capture effectively final locals.
     */
    private Intent intent;

    /** The backend replacement writes the SMS it sends to its log: the test reads it there. */
    @Before
    public void readTheSms() {
        out = System.out;
        // The autoflush flag is true. Each byte goes to the log and also to the real console, so
        // test output still shows while it is captured.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                backendLog.write(b);
                out.write(b);
            }
        }, true));
    }

    /**
     * Without this restore, later test classes would keep printing into this instance's buffer.
     */
    @After
    public void stopReadingTheSms() {
        System.setOut(out);
    }

    /**
     * Scans every captured line and keeps the last one that mentions SMS, so after a resend the
     * newest code wins. Its last four characters, after trimming, are taken as the code. It
     * returns null until such a line exists, which the pause test waits on.
     */
    private String smsCode() {
        String code = null;
        for (String line : backendLog.toString().split("\n")) {
            if (line.contains("SMS")) {
                code = line.trim().substring(line.trim().length() - 4);
            }
        }
        return code;
    }

    /**
     * setup() takes the activity through its whole start, so the step fragments exist with views
     * before the first lookup.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(SingUpActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Returns the view of the first fragment of the given type that has one, skipping instances
     * the pager holds without a view. A missing step fails the test with the step's name.
     */
    private View step(Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not there");
    }

    /**
     * Cast to TextView so that EditText fields and plain labels both work.
     */
    private void fill(Class<?> type, int id, String text) {
        ((TextView) step(type).findViewById(id)).setText(text);
    }

    /**
     * The seventh step's button has its own id. Every other step uses btn_next.
     */
    private void next(Class<?> type) {
        step(type).findViewById(type == SeventhStepFragment.class ? R.id.btn_create_account : R.id.btn_next).performClick();
    }

    /**
     * The code step has four one-digit fields, so the code is split one character per field. A
     * null or shorter code throws here.
     */
    private void typeCode(String code) {
        int[] digits = {R.id.first_number, R.id.secound_number, R.id.third_number, R.id.fourth_number};
        for (int i = 0; i < 4; i++) {
            fill(FifthStepFragment.class, digits[i], code.substring(i, i + 1));
        }
    }

    /**
     * Zero-based, so index 3 is the fourth step.
     */
    private int page() {
        return ((ViewPager) activity.findViewById(R.id.singupPager)).getCurrentItem();
    }

    private void awaitPage(int page) throws Exception {
        await(() -> page() == page);
    }

    /** Phone, SMS code, birth date and username: the steps every sign-up ends with. */
    private void phoneCodeBirthDateAndUsername(String birthDate, String username) throws Exception {
        // Later checks are relative to this index: the phone step is at 3 in the e-mail flow and
        // at 2 in the other flows. With 3, the birth-date step is 5 and the username step 6.
        int phonePage = page();
        fill(FourthStepFragment.class, R.id.et_cell_number, "11955554444");
        next(FourthStepFragment.class);
        TextView sent = (TextView) step(FifthStepFragment.class).findViewById(R.id.sms_sended);
        // The label shows the eleven digits 11955554444 formatted as (11) 95555-4444. Waiting for
        // it means the send has been answered before the log is read.
        await(() -> sent.getText().toString().equals("SMS enviado para (11) 95555-4444"));
        typeCode(smsCode());
        next(FifthStepFragment.class);
        // Two past the phone step, because the code step sits between them.
        assertEquals(phonePage + 2, page());
        // A null date leaves the field untouched, which the Facebook flow uses to keep the date
        // its graph user carries.
        if (birthDate != null) {
            fill(SixthStepFragment.class, R.id.et_birth_date, birthDate);
        }
        next(SixthStepFragment.class);
        assertEquals(phonePage + 3, page());
        fill(SeventhStepFragment.class, R.id.et_username, username);
        next(SeventhStepFragment.class);
        // The final button's effect is awaited until some activity has been started. It must be
        // the main navigation.
        await(() -> (intent = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainNavigationActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * The token must agree in three places: the app's in-memory user, the "login" preferences file
     * (mode 0 is MODE_PRIVATE), and the "user" object in internal storage.
     */
    private static User loggedIn() throws Exception {
        User user = app().getLoggedUser();
        assertNotNull(user.getToken());
        assertEquals(user.getToken(), app().getSharedPreferences("login", 0).getString("token", null));
        assertEquals(user.getToken(), ((User) InternalStorage.readObject(app(), "user")).getToken());
        return user;
    }

    /**
     * Starting from the login screen's button uses the intent the app itself sends, not a
     * hand-made one.
     */
    @Test
    public void emailSignUpGoesThroughSevenStepsAndEntersLoggedIn() throws Exception {
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.btn_singup).performClick();
        intent = shadowOf(start).getNextStartedActivity();
        assertEquals(SingUpActivity.class.getName(), intent.getComponent().getClassName());
        open(intent);

        fill(FirstStepFragment.class, R.id.et_name, "Dora");
        fill(FirstStepFragment.class, R.id.et_lastname, "Melo");
        next(FirstStepFragment.class);
        fill(SecondStepFragment.class, R.id.et_password, "senha5678");
        fill(SecondStepFragment.class, R.id.et_password_confirm, "senha5678");
        next(SecondStepFragment.class);
        fill(ThirdStepFragment.class, R.id.et_mail, "dora@example.com");
        next(ThirdStepFragment.class);
        // Waited for because the move past the e-mail step follows the e-mail check's answer.
        awaitPage(3);
        phoneCodeBirthDateAndUsername("15031995", "dora");

        User user = loggedIn();
        assertEquals("dora", user.getUsername());
        assertEquals("(11) 95555-4444", user.getPhone());
        // Logging in through the API with the typed e-mail and password proves the account exists
        // with those credentials and the same id.
        Map<String, String> body = new HashMap<>();
        body.put("email", "dora@example.com");
        body.put("password", "senha5678");
        assertEquals(user.getId(), app().getNetworkService().getAPI().login(body).toBlocking().first().getId());
    }

    @Test
    public void signUpStepsRefuseBadInputAndResendTheCode() throws Exception {
        // No extras, so this is the plain e-mail flow.
        open(new Intent());
        next(FirstStepFragment.class);
        assertEquals(activity.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());
        fill(FirstStepFragment.class, R.id.et_name, "Dora");
        next(FirstStepFragment.class);
        assertEquals(activity.getString(R.string.invalid_lastname), ShadowToast.getTextOfLatestToast());
        fill(FirstStepFragment.class, R.id.et_lastname, "Melo");
        next(FirstStepFragment.class);

        // Too short a password is refused with a toast before the mismatch check is reached.
        fill(SecondStepFragment.class, R.id.et_password, "curta");
        next(SecondStepFragment.class);
        assertEquals(activity.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        fill(SecondStepFragment.class, R.id.et_password, "senha5678");
        fill(SecondStepFragment.class, R.id.et_password_confirm, "senha5679");
        next(SecondStepFragment.class);
        assertEquals(activity.getString(R.string.passwords_does_not_match), ShadowToast.getTextOfLatestToast());
        fill(SecondStepFragment.class, R.id.et_password_confirm, "senha5678");
        next(SecondStepFragment.class);

        // E-mail errors appear in this label, not in a toast, so the label is read instead.
        TextView mailError = (TextView) step(ThirdStepFragment.class).findViewById(R.id.mail_error);
        fill(ThirdStepFragment.class, R.id.et_mail, "dora.example.com");
        next(ThirdStepFragment.class);
        assertEquals(activity.getString(R.string.invalid_email), mailError.getText().toString());
        // This address is one the backend already holds, so the label switches to
        // mail_already_exists once the answer arrives.
        fill(ThirdStepFragment.class, R.id.et_mail, "ana@example.com");
        next(ThirdStepFragment.class);
        await(() -> mailError.getText().toString().equals(activity.getString(R.string.mail_already_exists)));
        fill(ThirdStepFragment.class, R.id.et_mail, "dora@example.com");
        next(ThirdStepFragment.class);
        awaitPage(3);

        next(FourthStepFragment.class);
        assertEquals(activity.getString(R.string.invalid_phone), ShadowToast.getTextOfLatestToast());
        // Ten digits pass the phone check, and the label shows them as (11) 95555-444.
        fill(FourthStepFragment.class, R.id.et_cell_number, "1195555444");
        next(FourthStepFragment.class);
        TextView sent = (TextView) step(FifthStepFragment.class).findViewById(R.id.sms_sended);
        await(() -> sent.getText().toString().endsWith("(11) 95555-444"));
        // One digit of four is refused as an invalid code.
        fill(FifthStepFragment.class, R.id.first_number, "1");
        next(FifthStepFragment.class);
        assertEquals(activity.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        // A minute later the phone number can be mended, and the code sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The resend button is expected visible only once the simulated minute has passed.
        View resend = activity.findViewById(R.id.btn_resend_sms);
        assertEquals(View.VISIBLE, resend.getVisibility());
        // Going back lands on index 3, the phone step, whose button is clickable again.
        activity.findViewById(R.id.btn_go_back).performClick();
        assertEquals(3, page());
        assertTrue(step(FourthStepFragment.class).findViewById(R.id.btn_next).isClickable());
        fill(FourthStepFragment.class, R.id.et_cell_number, "11955554444");
        next(FourthStepFragment.class);
        await(() -> sent.getText().toString().endsWith("(11) 95555-4444"));
        // A second simulated minute so that resending is allowed for the new number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        resend.performClick();
        // Waits for the backend's log line for the resent message. smsCode then returns the newest
        // code.
        await(() -> backendLog.toString().contains("twilio"));
        typeCode(smsCode());
        // Next is clicked again on each poll until the pager reaches index 5, the birth-date step.
        await(() -> {
            next(FifthStepFragment.class);
            return page() == 5;
        });

        // Read as day, month, year, 31021995 is 31 February, which does not exist.
        fill(SixthStepFragment.class, R.id.et_birth_date, "31021995");
        next(SixthStepFragment.class);
        assertEquals(activity.getString(R.string.invalid_date), ShadowToast.getTextOfLatestToast());
        fill(SixthStepFragment.class, R.id.et_birth_date, "15031995");
        next(SixthStepFragment.class);

        TextView usernameError = (TextView) step(SeventhStepFragment.class).findViewById(R.id.username_error);
        // An empty username gives invalid_username in the label.
        next(SeventhStepFragment.class);
        assertEquals(activity.getString(R.string.invalid_username), usernameError.getText().toString());
        // A taken username gives user_already_exists. The pager stays on index 6 and no activity
        // starts.
        fill(SeventhStepFragment.class, R.id.et_username, "AnaSouza");
        next(SeventhStepFragment.class);
        await(() -> usernameError.getText().toString().equals(activity.getString(R.string.user_already_exists)));
        assertEquals(6, page());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Offline: the username check, and the login and profile load that end a sign-up, say so.
        backend.stop();
        // The baseline count, so each offline failure below must add exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        fill(SeventhStepFragment.class, R.id.et_username, "dora");
        next(SeventhStepFragment.class);
        await(() -> ShadowToast.shownToastCount() == toasts + 1);
        // The presenter's login and loadUser are called directly with the activity, and each is
        // expected to add one toast while the backend is down.
        new SingUpPresenter().login("fb-dora", app().getNetworkService(), null, activity);
        await(() -> ShadowToast.shownToastCount() == toasts + 2);
        new SingUpPresenter().loadUser(app().getLoggedUser(), app().getNetworkService(), null, activity);
        await(() -> ShadowToast.shownToastCount() == toasts + 3);
        // None of the three failures moves the pager off the username step.
        assertEquals(6, page());
    }

    @Test
    public void aTurnedOrPausedScreenStillTakesTheSmsCode() throws Exception {
        // A logged-in user plus the hasUser extra opens the flow for an existing account.
        logIn("bruno@example.com");
        open(new Intent().putExtra("hasUser", true));
        // Clicking next on the first and third steps reaches the phone step.
        next(FirstStepFragment.class);
        next(ThirdStepFragment.class);
        // Turned on the phone step, then paused while the SMS is on its way: the rebuilt steps
        // send it, get the answer and take the code.
        activity = controller.recreate().get();
        fill(FourthStepFragment.class, R.id.et_cell_number, "11955554444");
        next(FourthStepFragment.class);
        controller.pause().resume();
        // Waits on the log rather than the label, since the label belongs to fragments that may
        // have been rebuilt.
        await(() -> smsCode() != null);
        typeCode(smsCode());
        // Here the phone step is at 2 and the code step at 3, so index 4 is the birth-date step.
        await(() -> {
            next(FifthStepFragment.class);
            return page() == 4;
        });
    }

    @Test
    public void facebookSignUpGoesThroughSixStepsAndEntersLoggedIn() throws Exception {
        // Facebook's servers can't be reached: the app's user is what the Graph /me callback
        // leaves, and the intent is the one LoginFragment sends when the backend has no account.
        User graph = new User();
        // The access token is what the backend keys the Facebook account on, as the login check at
        // the end shows.
        graph.setAccessToken("fb-dora");
        graph.setFirstName("Dora");
        graph.setLastName("Melo");
        graph.setMail("dora@example.com");
        graph.setBirthDate(795225600000L);
        app().setUser(graph);
        // These extras select the Facebook variant without an existing user.
        open(new Intent().putExtra("hasUser", false).putExtra("isFromFacebook", true));
        // The pager holds six steps in this flow instead of seven.
        assertEquals(6, ((ViewPager) activity.findViewById(R.id.singupPager)).getAdapter().getCount());
        next(FirstStepFragment.class);
        next(ThirdStepFragment.class);
        // Index 2 is the phone step in this flow.
        assertEquals(2, page());
        phoneCodeBirthDateAndUsername(null, "dora");

        User user = loggedIn();
        assertEquals("dora", user.getUsername());
        Map<String, String> body = new HashMap<>();
        body.put("accessToken", "fb-dora");
        User account = app().getNetworkService().getAPI().loginFacebook(body).toBlocking().first();
        assertEquals(user.getId(), account.getId());
        assertEquals("(11) 95555-4444", account.getPhone());
        // The stored birth date equals the graph user's, so the untouched field kept it.
        assertEquals(graph.getBirthDate(), account.getBirthDate());
    }

    @Test
    public void anIncompleteProfileIsCompletedAndEntersLoggedIn() throws Exception {
        // Only a first name, e-mail and password, so the account lacks a last name, phone and
        // username.
        User user = new User();
        user.setFirstName("Eva");
        user.setMail("eva@example.com");
        user.setPassword("senha1234");
        String id = app().getNetworkService().getAPI().facebookSingUp(user).toBlocking().first().getId();
        logIn("eva@example.com");
        open(new Intent().putExtra("hasUser", true));
        // Only the last name is filled on the first step.
        fill(FirstStepFragment.class, R.id.et_lastname, "Reis");
        next(FirstStepFragment.class);
        next(ThirdStepFragment.class);
        // The birth date is given with slashes here, unlike the digits-only dates elsewhere.
        phoneCodeBirthDateAndUsername("20/10/1990", "eva");

        // The same id shows the existing account was completed rather than a new one created.
        assertEquals(id, loggedIn().getId());
        User account = app().getNetworkService().getAPI().getUserData(id).toBlocking().first();
        assertEquals("Reis", account.getLastName());
        assertEquals("(11) 95555-4444", account.getPhone());
        assertEquals("eva", account.getUsername());
    }
}
