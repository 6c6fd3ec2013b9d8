/*
 * Shows one expandable card per group of vouchers; each inner list is one card, and only its first
 * voucher supplies the party details on the card. Binding fills the party image, club image, date,
 * time range, address and name, then splits the whole group into tickets and other vouchers. These
 * become up to two VouchersAdapter sections in a SectionedRecyclerViewAdapter nested in the card's
 * inner list. Tapping a card toggles its expandable content and reports the change to a
 * WalletPresenter, and the first card is opened on bind. The update button forwards taps to
 * whatever listener setClickListener last supplied.
 */
package br.com.welvovan.app.adapters;

import android.app.Activity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.welvovan.app.R;
import br.com.welvovan.app.menu.wallet.WalletContract;
import br.com.welvovan.app.menu.wallet.WalletPresenter;
import br.com.welvovan.app.repository.mock.Promotions;
import br.com.welvovan.app.repository.models.Product;
import br.com.welvovan.app.repository.models.Voucher;
import br.com.welvovan.app.repository.models.WalletItem;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.utils.classes.DateParser;

import com.androidquery.AQuery;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WalletItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each inner list must be non-empty, because loadContent reads get(0). The outer list is
     * rebuilt from the collection's iteration order, while the inner lists are the same objects
     * that were passed in.
     */
    private List<List<Voucher>> walletItems;
    private View.OnClickListener mClickListener;
    /**
     * Assigned during each bind. The tap handler reads this field when the tap happens, not when
     * the handler was set.
     */
    private WalletContract.UserActionsListener mActionListeners;
    private Activity activity;
    private AQuery aQuery;

    public WalletItemsAdapter(Activity activity, Collection<List<Voucher>> walletItems) {
        aQuery = new AQuery(activity);
        this.activity = activity;
        // A no-op default, so the button does nothing until setClickListener is called.
        mClickListener = view -> {
        };
        this.walletItems = new ArrayList<>(walletItems);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated without attaching to the parent, because RecyclerView attaches item views
        // itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.recycler_wallet_item, viewGroup, false);

        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final VHItem itemHolder = (VHItem) holder;

        // Each bind wraps the group in a new WalletItem; only walletVouchers is filled.
        WalletItem walletItem = new WalletItem();
        walletItem.walletVouchers = walletItems.get(position);

        itemHolder.itemView.setTag(position);

        loadContent(walletItem, itemHolder);

        // Calls through the field at tap time, so a listener set after binding still takes effect.
        itemHolder.voucherButton.setOnClickListener(view -> mClickListener.onClick(view));

        itemHolder.itemView.setOnClickListener(view -> {

            // Visible content is hidden and the presenter's collapse is called; otherwise the
            // content is shown and expand is called.
            if (itemHolder.expandableContent.getVisibility() == View.VISIBLE) {
                itemHolder.expandableContent.setVisibility(View.GONE);
                mActionListeners.collapse(itemHolder.expandableContent);
            } else {
                itemHolder.expandableContent.setVisibility(View.VISIBLE);
                mActionListeners.expand(itemHolder.expandableContent);
            }
        });

        // Must come before the simulated tap below, since that tap's handler calls
        // mActionListeners and would fail if the field were still null on the first bind.
        mActionListeners = new WalletPresenter();

        // The first card starts expanded by simulating a tap on it, unless its holder already is.
        if (position == 0 && itemHolder.expandableContent.getVisibility() != View.VISIBLE) {
            itemHolder.itemView.callOnClick();
        }
    }

    /**
     * Every card field comes from walletVouchers.get(0).party, so an empty group throws, and the
     * party data of the other vouchers is never read.
     */
    public void loadContent(WalletItem walletItem, VHItem itemHolder) {

        aQuery.id(itemHolder.cardImage).image(NetworkService.getPartyImageFile(walletItem.walletVouchers.get(0).party.id));
        aQuery.id(itemHolder.clubImage).image(NetworkService.getClubImageFile(walletItem.walletVouchers.get(0).party.clubId));
        itemHolder.cardDayDate.setText(DateParser.getDay(walletItem.walletVouchers.get(0).party.startDate));
        // Shows the start and end times of the party joined by " - ".
        itemHolder.cardHour.setText(DateParser.getTime(walletItem.walletVouchers.get(0).party.startDate) + " - " + DateParser.getTime(walletItem.walletVouchers.get(0).party.endDate));
        // Shows the address as "street, number".
        itemHolder.cardLocation.setText(walletItem.walletVouchers.get(0).party.address.street + ", " + walletItem.walletVouchers.get(0).party.address.number);
        itemHolder.cardMonthDate.setText(DateParser.getMonth(walletItem.walletVouchers.get(0).party.startDate));
        itemHolder.cardTitle.setText(walletItem.walletVouchers.get(0).party.name);
        List<Voucher> consumables = new ArrayList<>();
        List<Voucher> tickets = new ArrayList<>();
        SectionedRecyclerViewAdapter voucherLists = new SectionedRecyclerViewAdapter();

        // Partitions the group by product type: "TICKET" goes to tickets and any other type goes
        // to consumables, each keeping the group's order.
        for (int i = 0; i < walletItem.walletVouchers.size(); i++) {

            if (walletItem.walletVouchers.get(i).product.type.equals("TICKET")) {
                tickets.add(walletItem.walletVouchers.get(i));
            } else {
                consumables.add(walletItem.walletVouchers.get(i));
            }
        }

        // An empty group adds no section. Tickets are added first with offset 0, and consumables
        // follow with offset tickets.size(). With 2 tickets and 3 consumables, the broadcast
        // positions are 0–1 for tickets and 2–4 for consumables; headers are not counted.
        if (tickets.size() > 0)
            voucherLists.addSection(new VouchersAdapter(activity, activity.getResources().getString(R.string.tickets), tickets, false, 0));
        if (consumables.size() > 0)
            voucherLists.addSection(new VouchersAdapter(activity, activity.getResources().getString(R.string.consumptions), consumables, false, tickets.size()));
        // A new layout manager and adapter are set on every bind, replacing whatever a recycled
        // holder showed before.
        itemHolder.voucherList.setLayoutManager(new LinearLayoutManager(activity));
        itemHolder.voucherList.setAdapter(voucherLists);
    }

    @Override
    public int getItemCount() {
        return walletItems.size();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.mClickListener = listener;
    }

    private List<Product> loadPromotions() {

        return Promotions.getPromotions();
    }

    /**
     * Caches the card's views. voucherList is the nested list that holds the voucher sections, and
     * expandableContent is the part the tap toggles.
     */
    class VHItem extends RecyclerView.ViewHolder {

        AppCompatTextView cardDayDate, cardMonthDate, cardLocation, cardHour, cardTitle;
        AppCompatImageView cardImage;
        CircleImageView clubImage;
        AppCompatButton voucherButton;
        RecyclerView voucherList;
        RelativeLayout expandableContent;

        public VHItem(View view) {
            super(view);

            cardDayDate = (AppCompatTextView) view.findViewById(R.id.card_day_date);
            cardHour = (AppCompatTextView) view.findViewById(R.id.card_hour);
            cardImage = (AppCompatImageView) view.findViewById(R.id.card_image);
            cardLocation = (AppCompatTextView) view.findViewById(R.id.card_location);
            cardMonthDate = (AppCompatTextView) view.findViewById(R.id.card_month_date);
            cardTitle = (AppCompatTextView) view.findViewById(R.id.card_title);
            clubImage = (CircleImageView) view.findViewById(R.id.club_banner);
            expandableContent = (RelativeLayout) view.findViewById(R.id.wallet_item_expandable_content);
            voucherButton = (AppCompatButton) view.findViewById(R.id.btn_update_vouchers);
            voucherList = (RecyclerView) view.findViewById(R.id.consumable_list);

        }
    }
}
