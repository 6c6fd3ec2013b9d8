/*
 * Drives the club screen through a signed-in session using the ScreenTest helpers. One test walks
 * the events and about tabs, the directions intent, following and unfollowing the club, and
 * leaving for an event. The other checks that the about text's expand control hides and restores
 * its arrow and fade. The favourite steps compare the logged user in the app, the stored account
 * and the button's background. Each click is awaited on the app side before the account and the
 * button are read.
 */
package br.com.welvovan.app.club;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import br.com.welvovan.app.R;
import br.com.welvovan.app.ScreenTest;
import br.com.welvovan.app.event.EventFragment;
import br.com.welvovan.app.home.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ClubJobsTest extends ScreenTest {

    /**
     * Tells the favourite state apart by the drawable resource the button's background was built
     * from, selector_favorite or selector_not_favorite, read through Robolectric's shadow of that
     * drawable.
     */
    private int favoriteBackground() {
        return shadowOf(view(R.id.btn_favorite_club).getBackground()).getCreatedFromResId();
    }

    @Test
    public void clubShowsEventsAboutDirectionsAndFollowsAndUnfollows() throws Exception {
        open("ana@example.com");
        show(new ClubFragment(), "clubId", "club-2");
        TabLayout tabs = view(R.id.tabs);
        await(() -> tabs.getTabCount() == 2);
        assertEquals("Galpão Norte", text(R.id.club_name));
        assertEquals("Rua Guaicurus, 1000", text(R.id.club_address));
        assertEquals("Eventos", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        assertEquals(View.VISIBLE, visibility(R.id.next_events_container));
        assertEquals("Baile do Galpão", names(view(R.id.recycler_events)));
        select(R.id.tabs, "Sobre");
        assertEquals(View.VISIBLE, visibility(R.id.about_container));
        assertEquals(View.GONE, visibility(R.id.next_events_container));
        assertEquals("Galpão de festas na zona norte.", text(R.id.expandable_text));
        click(R.id.btn_how_to_get_there);
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals("geo:-23.5275,-46.6895?q=-23.5275,-46.6895(Galpão Norte)", directions.getDataString());

        assertEquals(R.drawable.selector_not_favorite, favoriteBackground());
        click(R.id.btn_favorite_club);
        // The account starts with one favourite club, so the follow is done once the user's list
        // reaches two; settle then lets the button redraw before its background is read.
        await(() -> app().getLoggedUser().getFavoriteClubs().size() == 2);
        settle();
        assertEquals(R.drawable.selector_favorite, favoriteBackground());
        // The newly followed club is stored after the one the account already held.
        assertEquals("[\"club-1\",\"club-2\"]", account("u-1").get("favoriteClubs").toString());
        click(R.id.btn_favorite_club);
        await(() -> app().getLoggedUser().getFavoriteClubs().size() == 1);
        settle();
        assertEquals("[\"club-1\"]", account("u-1").get("favoriteClubs").toString());
        assertEquals(R.drawable.selector_not_favorite, favoriteBackground());

        select(R.id.tabs, "Eventos");
        row(view(R.id.recycler_events), 0).performClick();
        await(() -> shown() instanceof EventFragment && text(R.id.event_name).equals("Baile do Galpão"));
        // A second club screen goes over the event, and back from it must reach home rather than
        // the event opened before.
        show(new ClubFragment(), "clubId", "club-2");
        activity.onBackPressed();
        await(() -> shown() instanceof HomeFragment);
    }

    @Test
    public void aLongDescriptionTogglesItsArrowAndFade() throws Exception {
        open("ana@example.com");
        show(new ClubFragment(), "clubId", "club-1");
        await(() -> ((TabLayout) view(R.id.tabs)).getTabCount() == 2);
        select(R.id.tabs, "Sobre");
        assertEquals(View.VISIBLE, visibility(R.id.expand_collapse));
        click(R.id.expand_collapse);
        // The first tap expands the long text, hiding the arrow and the fade; the second tap
        // collapses it and brings both back.
        assertEquals(View.GONE, visibility(R.id.arrow));
        assertEquals(View.GONE, visibility(R.id.bottom_gradient_view));
        click(R.id.expand_collapse);
        assertEquals(View.VISIBLE, visibility(R.id.arrow));
        assertEquals(View.VISIBLE, visibility(R.id.bottom_gradient_view));
        assertNotNull(((ImageView) view(R.id.arrow)).getDrawable()); // the shown arrow draws its image
    }
}
