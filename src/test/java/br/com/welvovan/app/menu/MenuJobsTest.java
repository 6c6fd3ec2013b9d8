/*
 * Exercises the menu screens inside MainNavigationActivity against the backend replacement: the
 * wallet, payment methods and notifications. Each test logs in, builds the activity with start,
 * opens a screen through its menu entry, and waits on list rows, which exist only after layout.
 * The buy helper places purchases directly through the API, because the seed holds no vouchers.
 * Activities that the screens launch are rebuilt from their captured intents. Notification state
 * lives in the StateManager singleton, which the notifications test clears to mimic a fresh
 * process.
 */
package br.com.welvovan.app.menu;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import backend.PaymentGateway;
import br.com.welvovan.app.BackendTest;
import br.com.welvovan.app.R;
import br.com.welvovan.app.event.EventFragment;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.menu.notification.NotificationsFragment;
import br.com.welvovan.app.menu.notification.notificationdetails.NotificationsDetailsActivity;
import br.com.welvovan.app.menu.notification.notificationdetails.NotificationsDetailsFragment;
import br.com.welvovan.app.menu.payment.addcreditcard.AddCreditCardActivity;
import br.com.welvovan.app.menu.payment.editcreditcard.EditCreditCardActivity;
import br.com.welvovan.app.menu.payment.paymentmethods.PaymentMethodsFragment;
import br.com.welvovan.app.menu.wallet.WalletFragment;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.CreditCard;
import br.com.welvovan.app.repository.models.Notification;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.models.Voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuJobsTest extends BackendTest {

    /**
     * The controller is returned, not just the activity, so tests can pause and resume it.
     */
    private static ActivityController<MainNavigationActivity> start() {
        return Robolectric.buildActivity(MainNavigationActivity.class).setup();
    }

    private static Fragment shown(MainNavigationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Clicks the menu entry, waits until the container holds the expected screen type, then
     * returns that screen's view.
     */
    private static View open(MainNavigationActivity activity, int navId, Class<?> screen) throws Exception {
        activity.findViewById(navId).performClick();
        await(() -> screen.isInstance(shown(activity)));
        return shown(activity).getView();
    }

    /**
     * A RecyclerView has holders only for laid-out positions, so this is null until then. Callers
     * await a non-null row.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Gson's JsonParser parses leniently, so the single-quoted, unquoted-key template is accepted.
     * The item objects are inserted verbatim into the array. toBlocking().first() waits for the
     * purchase to finish before the test goes on.
     */
    private static void buy(User user, String clubId, String partyId, String items) {
        app().getNetworkService().getAPI().buy(user.getToken(), "k", new JsonParser().parse(String.format(
                "{customerId:'%s',clubId:'%s',partyId:'%s',itens:[%s],log:{latitude:-23.55,longitude:-46.63}}",
                user.getId(), clubId, partyId, items)).getAsJsonObject()).toBlocking().first();
    }

    @Test
    public void walletGroupsVouchersByPartyOpensQrCodesAndRefreshes() throws Exception {
        User ana = logIn("ana@example.com");
        PaymentGateway.approve = true; // the seed holds no vouchers: ana buys two tickets and a promoted beer
        // One promoted beer and two tickets, giving three vouchers.
        buy(ana, "club-1", "party-1", "{partyProductId:'pp-3',quantity:1,promotionId:'promo-1'},{partyProductId:'pp-1',quantity:2}");
        ActivityController<MainNavigationActivity> controller = start();
        MainNavigationActivity activity = controller.get();
        View wallet = open(activity, R.id.nav_wallet, WalletFragment.class);
        RecyclerView cards = (RecyclerView) wallet.findViewById(R.id.wallet_list);
        await(() -> row(cards, 0) != null);
        View card = row(cards, 0);
        assertEquals("Noite Aurora", text(card, R.id.card_title));
        assertEquals("Rua Augusta, 1200", text(card, R.id.card_location));
        RecyclerView vouchers = (RecyclerView) card.findViewById(R.id.consumable_list);
        // Index 4 is the fifth row: ticket header at 0, one row per ticket at 1 and 2, consumables
        // header at 3, and the beer at 4.
        await(() -> row(vouchers, 4) != null);
        assertEquals("Ingressos", text(row(vouchers, 0), R.id.item_header));
        assertEquals("Pista", text(row(vouchers, 2), R.id.item_name));
        assertEquals("Consumações", text(row(vouchers, 3), R.id.item_header));

        // Clicking a voucher row opens the QR pager on that voucher.
        row(vouchers, 4).performClick();
        ViewPager pager = (ViewPager) wallet.findViewById(R.id.vouchers_pager);
        await(() -> wallet.findViewById(R.id.qr_code_container).getVisibility() == View.VISIBLE);
        // One page per voucher, headers excluded: two tickets plus the beer.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem()); // tickets first, then the beer
        View page = null;
        // The pager's child views are searched by product name instead of indexed by page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("Cerveja long neck".equals(text(pager.getChildAt(i), R.id.item_name))) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals("Promoção", text(page, R.id.item_type));
        assertEquals("Ana Souza", text(page, R.id.owner_name));
        assertEquals("529.982.247-25", text(page, R.id.owner_cpf));
        assertNotNull(((ImageView) page.findViewById(R.id.qr_code_image)).getDrawable());
        page.findViewById(R.id.btn_share_voucher).performClick();
        // The started intent is a chooser, and the send intent it wraps travels in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String beerId = null;
        // The beer's voucher id is looked up from the API to build the expected shared text.
        for (Voucher voucher : app().getNetworkService().getAPI().getVouchers(ana.getToken(), "k").toBlocking().first()) {
            beerId = "Cerveja long neck".equals(voucher.product.name) ? voucher.id : beerId;
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Noite Aurora: " + beerId, share.getStringExtra(Intent.EXTRA_TEXT));

        // A purchase at a second club and party should add a second card after the refresh.
        buy(ana, "club-2", "party-2", "{partyProductId:'pp-21',quantity:1}");
        card.findViewById(R.id.btn_update_vouchers).performClick();
        await(() -> cards.getAdapter().getItemCount() == 2);
        int rows = 0; // both parties' headers and vouchers, none twice
        for (int i = 0; i < 2; i++) {
            int position = i;
            cards.scrollToPosition(position);
            await(() -> row(cards, position) != null);
            rows += ((RecyclerView) row(cards, i).findViewById(R.id.consumable_list)).getAdapter().getItemCount();
        }
        // Five rows for the first party plus two (header and one voucher) for the second.
        assertEquals(7, rows);

        // A refresh that a pause interrupts still ends; the first card stays open when bound again.
        ((WalletFragment) shown(activity)).onRefresh();
        controller.pause().resume();
        await(() -> wallet.findViewById(R.id.loading_container).getVisibility() == View.GONE && row(cards, 0) != null);
        // Forces a rebind to check that the first card's expanded state survives it.
        cards.getAdapter().notifyDataSetChanged();
        await(() -> row(cards, 0) != null);
        assertEquals(View.VISIBLE, row(cards, 0).findViewById(R.id.wallet_item_expandable_content).getVisibility());
    }

    @Test
    public void paymentMethodsListAddRefusedAddRemove() throws Exception {
        User ana = logIn("ana@example.com");
        ActivityController<MainNavigationActivity> controller = start();
        MainNavigationActivity activity = controller.get();
        View payments = open(activity, R.id.nav_payment_methods, PaymentMethodsFragment.class);
        RecyclerView cards = (RecyclerView) payments.findViewById(R.id.payment_methods_recycler_view);
        await(() -> row(cards, 0) != null);
        // The seed's card ending 1111 is listed first with its check mark shown.
        assertEquals("1111", text(row(cards, 0), R.id.credit_card_number));
        assertEquals(View.VISIBLE, row(cards, 0).findViewById(R.id.btn_credit_card_check).getVisibility());
        // A reload that a pause interrupts still ends.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("payments"));
        controller.pause().resume();
        await(() -> payments.findViewById(R.id.loading_container).getVisibility() == View.GONE);

        payments.findViewById(R.id.btn_add_payment_method).performClick();
        // Robolectric records started activities without launching them, so each one is built from
        // its captured intent.
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddCreditCardActivity.class.getName(), add.getComponent().getClassName());
        AddCreditCardActivity adding = Robolectric.buildActivity(AddCreditCardActivity.class, add).setup().get();
        ((EditText) adding.findViewById(R.id.et_card_number)).setText("4111111111111112"); // bad check digit
        ((EditText) adding.findViewById(R.id.et_holder_name)).setText("ANA SOUZA");
        ((EditText) adding.findViewById(R.id.et_card_expiration)).setText("1230");
        ((EditText) adding.findViewById(R.id.et_card_cvv)).setText("321");
        // A refused card keeps the add screen open and shows card_not_added.
        adding.findViewById(R.id.btn_add_card).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(adding.getString(R.string.card_not_added), ShadowToast.getTextOfLatestToast());
        assertFalse(adding.isFinishing());
        ((EditText) adding.findViewById(R.id.et_card_number)).setText("5555555555554444");
        assertEquals("5555 5555 5555 4444", ((EditText) adding.findViewById(R.id.et_card_number)).getText().toString()); // the field keeps the mask's spaces
        adding.findViewById(R.id.btn_add_card).performClick();
        // The add screen finishes once the card is saved.
        await(adding::isFinishing);
        await(() -> row(cards, 1) != null); // the "payments" broadcast reloads the open list
        assertEquals("4444", text(row(cards, 1), R.id.credit_card_number));
        // The new card is listed second without the check mark.
        assertEquals(View.GONE, row(cards, 1).findViewById(R.id.btn_credit_card_check).getVisibility());
        // The API lists the new card second, with the brand and holder name the backend stored.
        CreditCard added = app().getNetworkService().getAPI().getCustomerCards(ana.getToken(), "k").toBlocking().first().get(1);
        assertEquals("MASTERCARD", added.brand);
        assertEquals("ANA SOUZA", added.holdername);

        // Clicking a card starts the editor. Its intent is kept so a second editor can be built
        // after the first closes.
        row(cards, 0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        EditCreditCardActivity editing = Robolectric.buildActivity(EditCreditCardActivity.class, edit).setup().get();
        // The editor shows only the last four digits, masked in groups.
        assertEquals("**** **** **** 1111", text(editing.findViewById(R.id.content_frame), R.id.credit_card_sample_number));
        shadowOf(editing).clickMenuItem(android.R.id.home); // the action bar's up arrow closes the editor
        assertTrue(editing.isFinishing());
        editing = Robolectric.buildActivity(EditCreditCardActivity.class, edit).setup().get();
        // Removing the first card leaves only the 4444 card, which then carries the check mark.
        editing.findViewById(R.id.btn_remove_card).performClick();
        await(editing::isFinishing);
        await(() -> cards.getAdapter().getItemCount() == 1 && row(cards, 0) != null);
        assertEquals("4444", text(row(cards, 0), R.id.credit_card_number));
        assertEquals(View.VISIBLE, row(cards, 0).findViewById(R.id.btn_credit_card_check).getVisibility());
    }

    @Test
    public void notificationsDetailsAndUnreadBadge() throws Exception {
        StateManager.instance.getNotifications().getNotifications().clear(); // a fresh process
        logIn("ana@example.com");
        MainNavigationActivity activity = start().get();
        TextView badge = (TextView) activity.findViewById(R.id.tv_notifications_badge);
        // The seed gives two unread notifications.
        await(() -> "2".equals(badge.getText().toString()));

        RecyclerView list = (RecyclerView) open(activity, R.id.nav_notifications, NotificationsFragment.class)
                .findViewById(R.id.notifications_recycler_view);
        await(() -> row(list, 1) != null);
        View first = row(list, 0);
        // Newest first: the promotion of 30 minutes ago, then the wallet notice of two hours ago.
        assertEquals("Promoção", text(first, R.id.notification_type));
        assertEquals("Noite Aurora", text(first, R.id.notification_title));
        assertEquals("Carteira", text(row(list, 1), R.id.notification_type));
        // An unread notification shows its badge.
        assertEquals(View.VISIBLE, first.findViewById(R.id.notification_badge).getVisibility());

        first.performClick();
        await(() -> shown(activity) instanceof NotificationsDetailsFragment);
        Notification promotion = (Notification) shown(activity).getArguments().getSerializable("notification");
        View details = shown(activity).getView();
        assertEquals("Cerveja long neck por R$ 9,00 hoje na Noite Aurora.", text(details, R.id.notification_content));
        assertEquals("Comprar ingresso", text(details, R.id.btn_notification_action));
        // Opening the details marks the notification read, so the count drops to one.
        assertEquals("1", badge.getText().toString());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer is locked closed while the details are shown, and unlocked again after back.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        activity.onBackPressed();
        await(() -> shown(activity) instanceof NotificationsFragment);
        RecyclerView reread = (RecyclerView) shown(activity).getView().findViewById(R.id.notifications_recycler_view);
        await(() -> row(reread, 1) != null);
        // Only the opened notification lost its badge.
        assertEquals(View.GONE, row(reread, 0).findViewById(R.id.notification_badge).getVisibility());
        assertEquals(View.VISIBLE, row(reread, 1).findViewById(R.id.notification_badge).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        row(reread, 0).performClick();
        await(() -> shown(activity) instanceof NotificationsDetailsFragment);
        // The action button opens the event screen for the notification's party.
        shown(activity).getView().findViewById(R.id.btn_notification_action).performClick();
        await(() -> shown(activity) instanceof EventFragment);
        assertEquals("party-1", shown(activity).getArguments().getString("eventId"));

        // The details also open in a screen of their own, whose back drives the main navigation.
        NotificationsDetailsActivity own = Robolectric.buildActivity(NotificationsDetailsActivity.class,
                new Intent().putExtra("notification", promotion)).setup().get();
        assertEquals(text(details, R.id.notification_content), text(own.findViewById(R.id.content_frame), R.id.notification_content));
        own.findViewById(R.id.btn_go_back).performClick();
        await(() -> shown(activity) instanceof NotificationsFragment);

        // The next start restores the cached read flag before, and keeps it after, the refresh.
        StateManager.instance.getNotifications().getNotifications().clear();
        // Only create() runs, so the badge read here comes from cached state before any start-time
        // refresh.
        ActivityController<MainNavigationActivity> restart = Robolectric.buildActivity(MainNavigationActivity.class).create();
        TextView restartedBadge = (TextView) restart.get().findViewById(R.id.tv_notifications_badge);
        assertEquals("1", restartedBadge.getText().toString());
        // Kept by reference, so the later check detects a replaced map by identity.
        HashMap<String, Notification> restored = StateManager.instance.getNotifications().getNotifications();
        restart.start().postCreate(null).resume().visible();
        // Reference comparison: a refresh installs a new map object.
        await(() -> StateManager.instance.getNotifications().getNotifications() != restored);
        // After the refresh the badge still counts one, so the read flag was carried over.
        assertEquals("1", restartedBadge.getText().toString());
    }
}
