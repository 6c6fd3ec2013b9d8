/*
 * Drives the profile screens end to end under Robolectric: the profile list and its options,
 * editing personal information, changing the password and logging out. Each test logs a user in
 * through logIn, builds the activity under test directly, types into its fields and clicks its
 * buttons. It then checks the views, the toasts, the intents the screen started and, through
 * backendUser, the server's own copy of the user. Robolectric records a started activity but does
 * not launch it, so a test that follows navigation builds the next activity itself, as openProfile
 * does.
 */
package br.com.welvovan.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import br.com.welvovan.app.BackendTest;
import br.com.welvovan.app.R;
import br.com.welvovan.app.login.LoginActivity;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.profile.editpassword.PasswordActivity;
import br.com.welvovan.app.profile.editprofile.PersonalInformationActivity;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.utils.classes.InternalStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileJobsTest extends BackendTest {

    /**
     * Casting to TextView also reads EditText fields such as et_name, since EditText is a
     * TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the whole text in one change, so a text watcher on the field sees one edit rather than
     * single keystrokes.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String started(Activity activity) {
        // getNextStartedActivity hands out the recorded intents in order and removes each, so
        // every call pairs with the next click that started something; if nothing was started it
        // gives null and this line throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static ProfileActivity openProfile() throws Exception {
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        await(() -> main.findViewById(R.id.tv_notifications_badge).getVisibility() == View.VISIBLE); // refreshed
        // The click only records an intent; the assertion checks it targets ProfileActivity, and
        // the next line builds that activity, since Robolectric does not start it.
        main.findViewById(R.id.ll_profile_infos).performClick();
        assertEquals(ProfileActivity.class.getName(), started(main));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out yet, and
        // option() reads holders without a check, so the profile is returned only once row 2
        // exists.
        await(() -> ((RecyclerView) profile.findViewById(R.id.recycler_profile_options)).findViewHolderForAdapterPosition(2) != null);
        return profile;
    }

    private static View option(ProfileActivity profile, int position) {
        return ((RecyclerView) profile.findViewById(R.id.recycler_profile_options)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static User backendUser(String id) {
        // Blocks for the first emission of the API call, so assertions see what the server stored
        // rather than the app's cached logged-in user.
        return app().getNetworkService().getAPI().getUserData(id).toBlocking().first();
    }

    @Test
    public void profileShowsTheUserAndItsOptions() throws Exception {
        logIn("ana@example.com");
        ProfileActivity profile = openProfile();
        assertEquals("Ana Souza", text(profile, R.id.et_name));
        // The username is shown with an @ in front, while the server keeps it without one, as the
        // save test checks.
        assertEquals("@anasouza", text(profile, R.id.et_username));
        assertTrue(TextUtils.isEmpty(((Toolbar) profile.findViewById(R.id.toolbar)).getTitle())); // only the layout's "Perfil"
        assertEquals("Informações pessoais", ((TextView) option(profile, 0).findViewById(R.id.menu_option)).getText().toString());
        // Row 2 is the log-out row, which the last test clicks, and it is the one drawn without an
        // arrow.
        assertEquals(View.GONE, option(profile, 2).findViewById(R.id.arrow).getVisibility());
        option(profile, 0).performClick();
        assertEquals(PersonalInformationActivity.class.getName(), started(profile));
        // Each click is checked before the next one, so the intent read by started() belongs to
        // that click.
        option(profile, 1).performClick();
        assertEquals(PasswordActivity.class.getName(), started(profile));
        // The toolbar's home button finishes the profile instead of starting another screen.
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void personalInformationIsSavedThroughEditUser() throws Exception {
        // The logged-in user is kept for its id, used below to read the saved copy back from the
        // server.
        User ana = logIn("ana@example.com");
        PersonalInformationActivity screen = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        // The stored CPF and phone are shown through their masks; this phone mask puts no space
        // after the area code.
        assertEquals("529.982.247-25", text(screen, R.id.et_cpf));
        assertEquals("(11)98765-4321", text(screen, R.id.et_phone));
        assertTrue(TextUtils.isEmpty(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle()));
        // Only the last name changes; the other fields are saved as loaded, which the username and
        // CPF checks below rely on.
        type(screen, R.id.et_lastname, "Souza Lima");
        screen.findViewById(R.id.btn_save_changes).performClick();
        // Finishing is the sign the edit was accepted; a refused save keeps the screen open, as
        // the next test shows.
        await(screen::isFinishing);
        User saved = backendUser(ana.getId());
        assertEquals("Souza Lima", saved.getLastName());
        assertEquals("anasouza", saved.getUsername());
        // The server keeps the username without the @ shown on screen and the CPF as bare digits,
        // without the mask's dots and dash.
        assertEquals("52998224725", saved.getDocumentNumber());
        // The app's logged-in user is updated as well, not only the server's record.
        assertEquals("Souza Lima", app().getLoggedUser().getLastName());
    }

    @Test
    public void refusedFieldsShowTheirErrorsAndSaveNothing() throws Exception {
        User ana = logIn("ana@example.com");
        PersonalInformationActivity screen = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        type(screen, R.id.et_name, "");
        // This CPF differs from the valid one only in its last check digit, 4 instead of 5.
        type(screen, R.id.et_cpf, "52998224724");
        screen.findViewById(R.id.btn_save_changes).performClick();
        // Both errors are asserted straight after the click with no wait, so they come from checks
        // made before any request, and one bad field does not hide the other.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.name_error).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cpf_error).getVisibility());
        type(screen, R.id.et_name, "Ana");
        type(screen, R.id.et_cpf, "52998224725");
        // This username belongs to another account, so the save stops at the username check.
        type(screen, R.id.et_username, "bruno");
        screen.findViewById(R.id.btn_save_changes).performClick();
        // This error depends on an answer from the server, so it is waited for rather than
        // asserted at once.
        await(() -> screen.findViewById(R.id.username_error).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.user_already_exists), text(screen, R.id.username_error));
        type(screen, R.id.et_username, "ana.souza"); // free, so the mail is checked next
        type(screen, R.id.et_mail, "bruno@example.com");
        screen.findViewById(R.id.btn_save_changes).performClick();
        await(() -> screen.findViewById(R.id.mail_error).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.mail_already_exists), text(screen, R.id.mail_error));
        // Neither refusal saved anything: the screen stays open and the server still holds the
        // user's own mail.
        assertFalse(screen.isFinishing());
        assertEquals("ana@example.com", backendUser(ana.getId()).getMail());

        // Offline: the save fails, says so and the screen stays.
        type(screen, R.id.et_username, "anasouza");
        type(screen, R.id.et_mail, "ana@example.com");
        // The fields are back to the user's own values, so once the backend stops the connection
        // is the only thing that can fail.
        backend.stop();
        screen.findViewById(R.id.btn_save_changes).performClick();
        // The loading overlay hiding again marks the end of the failed request.
        await(() -> screen.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        // Exactly one toast in the whole test: the earlier refusals showed in their fields, and
        // only the network failure is toasted.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changedPasswordLogsInAndRefusedOnesToast() throws Exception {
        logIn("ana@example.com");
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // curta has five letters; the invalid_password toast is asserted right after the click, so
        // this check runs before any request.
        type(screen, R.id.et_password, "curta");
        type(screen, R.id.et_password_confirm, "curta");
        screen.findViewById(R.id.btn_save_changes).performClick();
        assertEquals(screen.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_password, "novasenha1");
        // Two different passwords now reach the match check instead.
        type(screen, R.id.et_password_confirm, "novasenha2");
        screen.findViewById(R.id.btn_save_changes).performClick();
        assertEquals(screen.getString(R.string.passwords_does_not_match), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_password_confirm, "novasenha1");
        screen.findViewById(R.id.btn_save_changes).performClick();
        await(screen::isFinishing);
        Map<String, String> body = new HashMap<>();
        // The login body's email key carries the username here, so this also checks that the
        // account can log in by username with the new password.
        body.put("email", "anasouza");
        body.put("password", "novasenha1");
        // Getting the user's id back shows the new password is the one the server now holds.
        assertEquals("u-1", app().getNetworkService().getAPI().login(body).toBlocking().first().getId());
    }

    @Test
    public void logOutClearsTheUserAndOpensLogin() throws Exception {
        User ana = logIn("ana@example.com");
        // As a login leaves it: the saved token.
        app().getSharedPreferences("login", 0).edit().putString("token", ana.getToken()).apply();
        ProfileActivity profile = openProfile();
        // Row 2 is the log-out option.
        option(profile, 2).performClick();
        Intent login = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(app().getLoggedUser());
        // Both the in-memory user and the copy kept in internal storage under user are cleared.
        assertNull(InternalStorage.readObject(app(), "user"));
        // LoginActivity is built from the very intent the log-out started, so it sees the state
        // the log-out left behind.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertFalse(loginActivity.isFinishing()); // no saved token: the login screen stays
        // A guest's navigation then shows no unread badge of the user who left.
        MainNavigationActivity guest = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        assertEquals(View.GONE, guest.findViewById(R.id.tv_notifications_badge).getVisibility());
    }
}
