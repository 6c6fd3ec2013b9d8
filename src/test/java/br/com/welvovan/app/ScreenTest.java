package br.com.welvovan.app;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import backend.Backend;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the main screen as a logged-in user (stored as the login screens leave it) and reads what
 * it shows. Each test starts with the app's in-memory state fresh, as a new process would.
 */
public abstract class ScreenTest extends BackendTest {

    protected ActivityController<MainNavigationActivity> controller;
    protected MainNavigationActivity activity;

    protected MainNavigationActivity open(String mail) throws Exception {
        logIn(mail);
        // Built after logIn, so the activity finds the stored user when it starts.
        controller = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Shows the fragment with one argument, as the adapters and screens do. */
    protected <F extends Fragment> F show(F fragment, String key, String value) throws Exception {
        Bundle arguments = new Bundle();
        arguments.putString(key, value);
        fragment.setArguments(arguments);
        activity.changeFragment(fragment);
        // Waits until content_frame holds this very instance, idling the main looper meanwhile.
        await(() -> shown() == fragment);
        return fragment;
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(int id) {
        // Looks only inside the fragment now shown. The cast is unchecked, so a wrong type fails
        // where the caller uses the result.
        return (V) shown().getView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        // Settled so the work and animations the click starts have run before the caller reads.
        settle();
    }

    protected int visibility(int id) {
        return view(id).getVisibility();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected String text(int id) {
        return text(shown().getView(), id);
    }

    /** The quantity a cart row shows (Robolectric misreports a TextSwitcher's shown child). */
    protected static String quantity(View row) {
        // getNextView is read instead of the shown child, as the note above explains.
        return ((TextView) ((TextSwitcher) row.findViewById(R.id.item_quantity)).getNextView()).getText().toString();
    }

    /** The row view at the adapter position, scrolled to as the user would when it is off screen. */
    protected static View row(RecyclerView list, int position) {
        // Only rows on screen have a holder, so an off-screen row is scrolled into view first.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            settle();
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not on screen", holder);
        return holder.itemView;
    }

    /** The rows' names (a header's title, an item's, a category's or an event card's). */
    protected static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            for (int id : new int[]{R.id.item_header, R.id.item_name, R.id.category_name, R.id.card_title}) {
                if (row.findViewById(id) != null) {
                    // Each row adds the first of these ids it holds. A row with none adds nothing.
                    names.append(i == 0 ? "" : ", ").append(text(row, id));
                    break;
                }
            }
        }
        return names.toString();
    }

    /** Selects the tab with the text in the tab row of the id. */
    protected void select(int id, String tab) {
        TabLayout tabs = view(id);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Every tab with matching text is selected. If none matches, the selection stays as it
            // was.
            if (tabs.getTabAt(i).getText().equals(tab)) {
                tabs.getTabAt(i).select();
            }
        }
        settle();
    }

    /** Lets a second of the app's clock pass: layouts, animations and their end listeners run. */
    protected static void settle() {
        // Advances Robolectric's clock by one second and runs every main-thread task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The replacement's stored account, to check what the app changed there. */
    @SuppressWarnings("unchecked")
    protected JsonObject account(String id) throws Exception {
        // The stored accounts are reached by reflection and keyed by id. The result is null for an
        // unknown id.
        Field users = Backend.class.getDeclaredField("users");
        users.setAccessible(true);
        return ((Map<String, JsonObject>) users.get(backend)).get(id);
    }
}
