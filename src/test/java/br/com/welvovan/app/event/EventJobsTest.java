/*
 * Exercises the event screen: its promotion, ticket, menu and details tabs, the category and
 * voucher dialogs, the cart and checkout, the CPF request before a purchase, and the messages for
 * refused purchases. openWithTicket sets the user's location and puts one ticket in the cart, so
 * the checkout tests start from the same state. The tests set PaymentGateway.approve to true only
 * before retrying a purchase that was refused. The backend's answers are then checked on the
 * screen, on the stored account or through direct API calls.
 */
package br.com.welvovan.app.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import java.util.List;

import backend.PaymentGateway;
import br.com.welvovan.app.R;
import br.com.welvovan.app.ScreenTest;
import br.com.welvovan.app.club.ClubFragment;
import br.com.welvovan.app.home.HomeFragment;
import br.com.welvovan.app.menu.payment.addcreditcard.AddCreditCardActivity;
import br.com.welvovan.app.menu.wallet.WalletFragment;
import br.com.welvovan.app.profile.askforcpf.AskForCpfFragment;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.Category;
import br.com.welvovan.app.repository.models.CreditCard;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.models.Voucher;
import br.com.welvovan.app.utils.classes.InternalStorage;
import br.com.welvovan.app.utils.dialogs.CategoryListDialog;
import br.com.welvovan.app.utils.dialogs.VoucherInfoDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EventJobsTest extends ScreenTest {

    /**
     * Opens the party's tickets as the user, with the location a fix would give, and puts a ticket
     * in the cart; with look, the user has seen the tickets once before and comes back to them.
     */
    private RecyclerView openWithTicket(String mail, String partyId, boolean look) throws Exception {
        open(mail);
        // The location is set before the event opens, at the same point as the club in the
        // directions intent checked in the first test.
        StateManager.instance.getUserLocation().setLocation(-23.5558, -46.6623, activity);
        // With look the loop runs visits 0 and 1, so the event is shown and its tickets tab chosen
        // twice; without it only visit 1 runs, once. Each pass waits for the tabs before choosing
        // Ingressos.
        for (int visit = look ? 0 : 1; visit < 2; visit++) {
            show(new EventFragment(), "eventId", partyId);
            await(() -> ((TabLayout) view(R.id.tabs)).getTabCount() > 0);
            select(R.id.tabs, "Ingressos");
        }
        RecyclerView list = view(R.id.consumable_list);
        // Row 0 of the tickets list is an unnamed heading (the names read ", Pista, Camarote"), so
        // row 1 is the first ticket and one tap leaves its quantity at 1.
        row(list, 1).findViewById(R.id.add_button).performClick();
        settle();
        return list;
    }

    @Test
    public void eventShowsDetailsTicketsPromotionsMenuRelatedEventsClubAndDirections() throws Exception {
        open("ana@example.com");
        Bundle arguments = new Bundle();
        arguments.putString("eventId", "party-1");
        EventFragment event = new EventFragment();
        event.setArguments(arguments);
        // The fragment is put in place by hand and its transaction run at once, so the club image
        // can be tapped before the party data arrives.
        activity.changeFragment(event);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Before the party answers, a tap on the club does nothing, and a pause keeps the load.
        view(R.id.club_image).performClick();
        controller.pause().resume();
        await(() -> text(R.id.event_name).equals("Noite Aurora"));
        assertEquals("Clube Aurora", text(R.id.club_name));
        assertEquals("Rua Augusta, 1200", text(R.id.club_location));
        assertEquals("A noite mais longa da Augusta.", text(R.id.expandable_text));
        TabLayout tabs = view(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Promoções", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        RecyclerView consumables = view(R.id.consumable_list);
        // Promotions is the tab selected first; row 0 is the "Mais pedidos" heading, so row 1 is
        // the product whose promotional and old prices are read.
        assertEquals("Mais pedidos, Cerveja long neck", names(consumables));
        assertEquals("R$ 9.00", text(row(consumables, 1), R.id.item_price));
        assertEquals("R$ 12.00", text(row(consumables, 1), R.id.item_old_price));

        select(R.id.tabs, "Ingressos");
        assertEquals(", Pista, Camarote", names(consumables));
        assertEquals("(+ R$ 6.00 de taxa)", text(row(consumables, 1), R.id.item_tax));
        consumables.getAdapter().notifyDataSetChanged(); // the rows bound again keep their quantity
        settle();
        // No ticket was added in this test, so the rebound row still shows 0.
        assertEquals("0", quantity(row(consumables, 1)));

        select(R.id.tabs, "Cardápio");
        RecyclerView categories = view(R.id.category_list);
        assertEquals("Cervejas, Drinks, Caipirinhas, Refrigerantes, Comidas", names(categories));
        // The first category's left edge is kept so that choosing the menu tab a second time can
        // be shown not to shift it.
        int left = row(categories, 0).getLeft();
        select(R.id.tabs, "Ingressos");
        select(R.id.tabs, "Cardápio"); // chosen again: the same spacing
        assertEquals(left, row(categories, 0).getLeft());
        assertEquals("Destaques, Cerveja long neck, Gin tônica", names(view(R.id.highlight_list)));
        // Row 1 is the second category, Drinks, which opens the category sheet listing only that
        // category's products.
        row(categories, 1).performClick();
        settle();
        View sheet = view(R.id.category);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals("Drinks", text(sheet, R.id.category_name));
        assertEquals("Gin tônica", names(view(R.id.recycler_consumables_category)));

        select(R.id.tabs, "Detalhes");
        assertEquals(View.VISIBLE, visibility(R.id.details_container));
        assertEquals("Domingo Acústico", names(view(R.id.recycler_events)));
        click(R.id.go_to_container);
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("geo:-23.5558,-46.6623?q=-23.5558,-46.6623(Clube Aurora)", directions.getDataString());
        click(R.id.club_image);
        await(() -> shown() instanceof ClubFragment && text(R.id.club_name).equals("Clube Aurora"));
    }

    @Test
    public void categoryAndVoucherDialogsShow() throws Exception {
        open("ana@example.com");
        User ana = app().getLoggedUser();
        Category drinks = new Category();
        drinks.name = "Drinks";
        // The products come from the party as the API returns it, through a blocking call, so the
        // dialog gets the same DRINKS group the event screen lists.
        drinks.products = app().getNetworkService().getAPI().getParty(ana.getToken(), "k", ana.getId(), "party-1")
                .toBlocking().first().groupedProducts.DRINKS;
        Bundle arguments = new Bundle();
        arguments.putParcelable("category", drinks);
        arguments.putString("partyId", "party-1");
        CategoryListDialog category = new CategoryListDialog();
        category.setArguments(arguments);
        category.show(activity.getFragmentManager(), "Badge");
        settle();
        assertEquals("Drinks", text(category.getView(), R.id.category_name));
        assertEquals("Gin tônica", names(category.getView().findViewById(R.id.recycler_consumables_category)));
        category.getView().findViewById(R.id.close_button).performClick();

        VoucherInfoDialog voucher = new VoucherInfoDialog(); // no arguments: no code to draw
        voucher.show(activity.getFragmentManager(), "voucher");
        settle();
        // With no voucher given, the name field is left empty.
        assertEquals("", text(voucher.getView(), R.id.item_name));
    }

    @Test
    public void buyTicketsAndConsumablesUnpaidThenPaid() throws Exception {
        RecyclerView list = openWithTicket("ana@example.com", "party-1", true);
        View pista = row(list, 1);
        // A second tap on the ticket openWithTicket already added brings it to 2.
        pista.findViewById(R.id.add_button).performClick();
        settle();
        assertEquals("2", quantity(pista));
        select(R.id.tabs, "Promoções");
        // Back on promotions, row 1 is again the first product after the heading. The cart now
        // holds 2 + 1 = 3 units of two products, which the checkout shows as Total (3 itens) and
        // as two detail rows.
        row(list, 1).findViewById(R.id.add_button).performClick();
        settle();
        assertEquals(View.VISIBLE, visibility(R.id.checkout));
        assertEquals("R$ 141.00", text(R.id.total_value));
        click(R.id.btn_checkout);
        assertEquals(View.VISIBLE, visibility(R.id.checkout_clicked_container));
        assertEquals("Total (3 itens)", text(R.id.items_total));
        assertEquals(2, ((RecyclerView) view(R.id.shop_details_recycler_view)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) view(R.id.payment_methods_recycler_view)).getAdapter().getItemCount());
        click(R.id.btn_add_payment_method);
        Intent addCard = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddCreditCardActivity.class.getName(), addCard.getComponent().getClassName());
        // The default passed is true, so a missing extra would fail the check as well as a true
        // one.
        assertEquals(false, addCard.getBooleanExtra("isFromMenu", true));

        // Before approve is set in this test, the payment ends in the card message, and only the
        // retry button is offered, not the wallet.
        click(R.id.btn_finish_shop);
        await(() -> visibility(R.id.buying_feedback_container) == View.VISIBLE);
        assertEquals("Não foi possível processar o pagamento. Verifique seu cartão.", text(R.id.buying_feedback));
        assertEquals(View.VISIBLE, visibility(R.id.btn_try_again));
        assertEquals(View.GONE, visibility(R.id.btn_go_to_wallet));

        PaymentGateway.approve = true;
        click(R.id.btn_try_again); // sends the cart again
        await(() -> text(R.id.buying_feedback).equals("Compra realizada com sucesso!"));
        settle();
        // After the success the checkout bar is hidden and the backend holds three vouchers, as
        // many as the units bought.
        assertEquals(View.GONE, visibility(R.id.checkout));
        User ana = app().getLoggedUser();
        List<Voucher> vouchers = app().getNetworkService().getAPI().getVouchers(ana.getToken(), "k").toBlocking().first();
        assertEquals(3, vouchers.size());
        click(R.id.btn_go_to_wallet);
        await(() -> shown() instanceof WalletFragment);
    }

    @Test
    public void askForCpfBeforeBuying() throws Exception {
        // With look false the tickets tab is opened once before the single ticket is added.
        openWithTicket("bruno@example.com", "party-1", false);
        click(R.id.btn_checkout);
        click(R.id.btn_finish_shop);
        await(() -> shown() instanceof AskForCpfFragment);
        EditText cpf = view(R.id.et_cpf);
        // The field applies the CPF mask as digits are set; this number is refused and the error
        // shows.
        cpf.setText("11111111111");
        assertEquals("111.111.111-11", cpf.getText().toString());
        click(R.id.btn_finish_shop);
        assertEquals(View.VISIBLE, visibility(R.id.cpf_error));

        // A number the check accepts hides the error and the purchase goes on. The stored account
        // and the user kept in InternalStorage both hold the bare digits without the mask.
        cpf.setText("11144477735");
        click(R.id.btn_finish_shop);
        assertEquals(View.GONE, visibility(R.id.cpf_error));
        await(() -> visibility(R.id.buying_feedback_container) == View.VISIBLE);
        assertEquals("11144477735", account("u-2").get("documentNumber").getAsString());
        assertEquals("11144477735", ((User) InternalStorage.readObject(app(), "user")).getDocumentNumber());
        // Bruno has no card, which the backend refuses with the text the app reads as a blocked account.
        assertEquals("Sua conta está impedida de fazer compras.", text(R.id.buying_feedback));
        // A card is added straight through the API so that the retry can pass.
        CreditCard card = new CreditCard();
        card.card_number = "4111111111111111";
        card.card_expiration_date = "1230";
        card.card_cvv = "123";
        app().getNetworkService().getAPI().addCreditCard(app().getLoggedUser().getToken(), "k", card).toBlocking().first();
        PaymentGateway.approve = true;
        click(R.id.btn_try_again);
        await(() -> text(R.id.buying_feedback).equals("Compra realizada com sucesso!"));
        // Back from the finished purchase returns home with the side drawer unlocked.
        activity.onBackPressed();
        await(() -> shown() instanceof HomeFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
    }

    @Test
    public void finishingWithNoLocationNorPermissionSendsThePurchase() throws Exception {
        openWithTicket("ana@example.com", "party-1", false);
        // Setting the location to 0,0 after the cart is filled makes the purchase end in the
        // message asking to turn location on.
        StateManager.instance.getUserLocation().setLocation(0.0, 0.0, activity);
        click(R.id.btn_checkout);
        click(R.id.btn_finish_shop);
        await(() -> visibility(R.id.buying_feedback_container) == View.VISIBLE);
        assertEquals("Ative sua localização para comprar.", text(R.id.buying_feedback));
    }

    @Test
    public void stockLimitsAndRefusalsShowTheirMessages() throws Exception {
        open("ana@example.com");
        show(new EventFragment(), "eventId", "party-1");
        await(() -> ((TabLayout) view(R.id.tabs)).getTabCount() == 4);
        select(R.id.tabs, "Cardápio");
        View gin = row(view(R.id.highlight_list), 2);
        // 41 taps against a cap of 40: the quantity stops at 40 and the total counts 40 items, and
        // one removal then gives 39.
        for (int i = 0; i < 41; i++) {
            gin.findViewById(R.id.add_button).performClick();
        }
        settle();
        assertEquals("40", quantity(gin));
        assertEquals("Total (40 itens)", text(R.id.items_total));
        gin.findViewById(R.id.remove_button).performClick();
        settle();
        assertEquals("39", quantity(gin));

        // party-3 shows the sold-out message instead of tickets; party-2 loads three tabs and its
        // menu shows the message for no items.
        show(new EventFragment(), "eventId", "party-3");
        await(() -> visibility(R.id.empty_message) == View.VISIBLE);
        assertEquals("Todos os ingressos foram vendidos", text(R.id.empty_message));
        show(new EventFragment(), "eventId", "party-2");
        await(() -> ((TabLayout) view(R.id.tabs)).getTabCount() == 3);
        select(R.id.tabs, "Cardápio");
        assertEquals("Nenhum item disponível no momento", text(R.id.empty_message));

        // party-4 lets a ticket be added, but the purchase is answered with the message that the
        // club is not accepting purchases.
        openWithTicket("ana@example.com", "party-4", false);
        click(R.id.btn_checkout);
        click(R.id.btn_finish_shop);
        await(() -> visibility(R.id.buying_feedback_container) == View.VISIBLE);
        assertEquals("Esta casa não está aceitando compras no momento.", text(R.id.buying_feedback));
    }
}
