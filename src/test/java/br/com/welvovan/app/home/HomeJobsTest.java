/*
 * Covers the home screen after sign-in: events split into today, tomorrow and later tabs, banners
 * that open an event or a club, and favourite clubs. It also covers device registration for push,
 * the location label after a permission answer, and the quick-access panel for a party with its
 * own cart and wallet. Navigation is followed through shown() and back presses between home and
 * the event or club screens. Each step waits until the screen or the stored account reaches the
 * state it needs before asserting.
 */
package br.com.welvovan.app.home;

import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonParser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.PaymentGateway;
import br.com.welvovan.app.R;
import br.com.welvovan.app.ScreenTest;
import br.com.welvovan.app.club.ClubFragment;
import br.com.welvovan.app.event.EventFragment;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.User;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends ScreenTest {

    @Test
    public void homeShowsBannersLocationEventsByDayFavouritesAndRegistersForPush() throws Exception {
        // Firebase's own provider, which the platform installs at process start.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "br.com.welvovan.app.firebaseinitprovider");
        open("ana@example.com");
        TabLayout tabs = view(R.id.tabs);
        RecyclerView events = view(R.id.recycler_events);
        // Home counts as ready once there are three day tabs and the events list has rows; the
        // first tab, Hoje, holds one event.
        await(() -> tabs.getTabCount() == 3 && events.getChildCount() > 0);
        assertEquals("Hoje", tabs.getTabAt(0).getText());
        assertEquals("Noite Aurora", names(events));
        assertEquals("Rua Augusta, 1200", text(row(events, 0), R.id.card_location));
        select(R.id.tabs, "Amanhã");
        assertEquals("Baile do Galpão", names(events));
        select(R.id.tabs, "Próximos dias");
        assertEquals("Samba na Lapa, Domingo Acústico", names(events));

        ViewPager banners = view(R.id.highlights_view_pager);
        assertEquals(2, banners.getAdapter().getCount());
        RecyclerView favorites = view(R.id.recycler_favorites);
        await(() -> favorites.getAdapter() != null);
        assertEquals(View.VISIBLE, favorites.getVisibility());
        assertEquals(1, favorites.getAdapter().getItemCount());
        // Push registration is read from the stored account: exactly one device, with platform
        // ANDROID.
        await(() -> account("u-1").getAsJsonArray("devices").size() == 1);
        assertEquals("ANDROID", account("u-1").getAsJsonArray("devices").get(0).getAsJsonObject().get("platform").getAsString());

        // The user answers the system's location permission request; the label then shows the
        // city of the location the app holds.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The location is placed before the permission answer is delivered. The denied answer
        // gives the toast asking for location, while the label still turns the held coordinates
        // into a city.
        StateManager.instance.getUserLocation().setLocation(-23.56, -46.66, activity);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        await(() -> text(R.id.location_address).equals("São Paulo, SP"));
        assertEquals("Precisamos da suas localização!", ShadowToast.getTextOfLatestToast());

        // An event card opens the event, a favourite club's logo opens the club.
        select(R.id.tabs, "Hoje");
        row(events, 0).performClick();
        await(() -> shown() instanceof EventFragment && text(R.id.event_name).equals("Noite Aurora"));
        assertEquals("party-1", shown().getArguments().getString("eventId"));
        activity.onBackPressed();
        // Back waits for home and for its favourites list to be drawn again before tapping the one
        // favourite club.
        await(() -> shown() instanceof HomeFragment && ((RecyclerView) view(R.id.recycler_favorites)).getChildCount() == 1);
        row(view(R.id.recycler_favorites), 0).performClick();
        await(() -> shown() instanceof ClubFragment && text(R.id.club_name).equals("Clube Aurora"));
    }

    @Test
    public void bannerOpensItsEventOrItsClub() throws Exception {
        open("ana@example.com");
        // Each pair is a banner's title and the label its button must show: one banner is for an
        // event, the other for a club.
        for (String[] banner : new String[][]{{"Noite Aurora", "Ver evento"}, {"Galpão Norte", "Ver casa"}}) {
            ViewPager banners = view(R.id.highlights_view_pager);
            await(() -> banners.getAdapter() != null && banners.getChildCount() == 2);
            // The order of the two pages is not assumed: page 0 is used when its title matches,
            // otherwise page 1.
            View page = banners.getChildAt(text(banners.getChildAt(0), R.id.tv_event_title).equals(banner[0]) ? 0 : 1);
            assertEquals(banner[1], text(page, R.id.btn_see_event));
            page.findViewById(R.id.btn_see_event).performClick();
            await(() -> !(shown() instanceof HomeFragment));
            // The name field to check depends on whether the button opened the event or the club
            // screen.
            int name = shown() instanceof EventFragment ? R.id.event_name : R.id.club_name;
            await(() -> text(name).equals(banner[0]));
            activity.onBackPressed();
            await(() -> shown() instanceof HomeFragment);
        }
    }

    @Test
    public void quickAccessToTheNearestPartyWithVouchers() throws Exception {
        User ana = logIn("ana@example.com");
        PaymentGateway.approve = true;
        // A purchase of one pp-1 and two pp-4 is made through the API with approve on. approve is
        // then turned off, so the screen's own purchase first fails with the card message.
        app().getNetworkService().getAPI().buy(ana.getToken(), "k", new JsonParser().parse(
                "{customerId:'u-1',partyId:'party-1',clubId:'club-1',log:{latitude:-23.5,longitude:-46.6},"
                        + "itens:[{partyProductId:'pp-1',quantity:1},{partyProductId:'pp-4',quantity:2}]}").getAsJsonObject()).toBlocking().first();
        PaymentGateway.approve = false;
        open("ana@example.com");
        StateManager.instance.getUserLocation().setLocation(-23.5558, -46.6623, activity);
        SlidingUpPanelLayout panel = view(R.id.sliding_layout);
        TabLayout tabs = view(R.id.quick_access_tab);
        await(() -> tabs.getTabCount() == 3);
        for (int frame = 0; frame < 3; frame++) {
            panel.computeScroll(); // the frames a device draws, which move the panel
            settle();
        }
        // After those frames the panel rests collapsed, showing the party's name.
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals("Noite Aurora", text(R.id.quick_access_event_name));
        RecyclerView list = view(R.id.consumable_list);
        // The opening tab lists the wallet's items under headings before any new purchase is made.
        assertEquals("Ingressos, Pista, Consumações, Chope 300 ml, Chope 300 ml", names(list));
        select(R.id.quick_access_tab, "Promoções");
        assertEquals("Mais pedidos, Cerveja long neck", names(list));
        select(R.id.quick_access_tab, "Cardápio");
        RecyclerView categories = view(R.id.category_list);
        assertEquals("Cervejas, Drinks, Caipirinhas, Refrigerantes, Comidas", names(categories));
        int left = row(categories, 0).getLeft();
        select(R.id.quick_access_tab, "Promoções");
        select(R.id.quick_access_tab, "Cardápio"); // chosen again: the same spacing
        assertEquals(left, row(categories, 0).getLeft());
        assertEquals("Destaques, Cerveja long neck, Gin tônica", names(list));
        row(categories, 0).performClick();
        settle();
        RecyclerView category = view(R.id.recycler_consumables_category);
        // Row 1 of the first category's list is its second product; one unit of it makes the total
        // 10.00.
        assertEquals("Cerveja long neck, Chope 300 ml", names(category));
        row(category, 1).findViewById(R.id.add_button).performClick();
        settle();
        assertEquals(View.VISIBLE, visibility(R.id.checkout));
        assertEquals("R$ 10.00", text(R.id.total_value));
        click(R.id.btn_checkout);
        click(R.id.btn_finish_shop);
        await(() -> visibility(R.id.buying_feedback_container) == View.VISIBLE);
        assertEquals("Não foi possível processar o pagamento. Verifique seu cartão.", text(R.id.buying_feedback));
        PaymentGateway.approve = true;
        click(R.id.btn_try_again);
        await(() -> text(R.id.buying_feedback).equals("Compra realizada com sucesso!"));

        // A voucher opens its QR codes; back closes them.
        click(R.id.btn_close_buying_feedback);
        select(R.id.quick_access_tab, "Carteira");
        // Row 1 is the first item under the wallet's heading, and tapping it shows a pager of
        // three QR codes.
        row(list, 1).performClick();
        settle();
        assertEquals(View.VISIBLE, visibility(R.id.qr_code_container));
        assertEquals(3, ((ViewPager) view(R.id.vouchers_pager)).getAdapter().getCount());
        activity.onBackPressed();
        settle();
        // Back hides the codes as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, visibility(R.id.qr_code_container));
    }
}
