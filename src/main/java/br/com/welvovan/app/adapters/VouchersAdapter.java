/*
 * Shows one titled section of vouchers inside a sectioned RecyclerView. The section library asks
 * this class for its item count and view holders, then calls the bind methods: the header gets the
 * section title, and each row gets the product name and, for products whose type is not "TICKET",
 * a remote image loaded through AQuery. Tapping a row sends a local "voucherClick" broadcast
 * carrying the voucher's partyId and a position shifted by previousPosition, so positions keep
 * counting across several sections shown in one list.
 */
package br.com.welvovan.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.Voucher;
import br.com.welvovan.app.repository.network.service.NetworkService;

import com.androidquery.AQuery;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class VouchersAdapter extends StatelessSection  {

    private List<Voucher> vouchers;
    private String title;
    private boolean shouldHaveBackground;
    private Activity activity;
    /**
     * Number of voucher rows in the sections placed before this one. It is added to the local row
     * index. For example, WalletItemsAdapter passes tickets.size() for its consumables section, so
     * with 3 tickets the first consumable reports position 3.
     */
    private int previousPosition;
    private AQuery aQuery;

    public VouchersAdapter(Activity activity, String title, List<Voucher> vouchers, boolean shouldHaveBackground
            , int previousPosition) {
        // The header and item layouts are handed to StatelessSection, which inflates them and
        // passes the views to getHeaderViewHolder and getItemViewHolder.
        super(R.layout.recycler_header_item, R.layout.recycler_voucher_item);
        aQuery = new AQuery(activity);
        this.activity = activity;
        this.previousPosition = previousPosition;
        this.vouchers = vouchers;
        this.shouldHaveBackground = shouldHaveBackground;
        this.title = title;
    }

    @Override
    public int getContentItemsTotal() {
        // Counts only voucher rows; the header is not included here.
        return vouchers.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new VHItem(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new VHHeader(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        VHHeader headerHolder = (VHHeader) holder;
        headerHolder.itemHeader.setText(title);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        VHItem itemHolder = (VHItem) holder;
        final Voucher voucher = vouchers.get(position);

        final VouchersAdapter adapter = this;
        itemHolder.itemView.setOnClickListener((v) -> {

            Intent intent = new Intent("voucherClick");
            intent.putExtra("partyId", voucher.partyId);
            // Turns the section-local index into a running index across sections, for example 1 +
            // 2 = 3.
            intent.putExtra("position", (position + adapter.previousPosition));
            LocalBroadcastManager.getInstance(adapter.activity).sendBroadcast(intent);
        });
        loadContent(itemHolder, vouchers.get(position));

    }

    public void loadContent(VHItem itemHolder, Voucher voucher) {

        // The product and its type must be non-null, or equals throws. Ticket products make no
        // image call here.
        if (!voucher.product.type.equals("TICKET")) {
            aQuery.id(itemHolder.itemImage).image(NetworkService.getImageFile(voucher.product.image.fileId));
            itemHolder.itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Both sections built by WalletItemsAdapter pass false, which flattens the card to a
        // transparent, unelevated row inside the wallet card.
        if (!shouldHaveBackground) {
            itemHolder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
            itemHolder.cardView.setCardElevation(0);
        }
        itemHolder.itemName.setText(voucher.product.name);

    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets content.
     */
    class VHItem extends RecyclerView.ViewHolder {

        CardView cardView;
        AppCompatImageView itemImage;
        AppCompatTextView itemName;
        AppCompatImageView qrCodeImage;

        public VHItem(View view) {
            super(view);

            cardView = (CardView) view.findViewById(R.id.card);
            itemImage =  (AppCompatImageView) view.findViewById(R.id.item_image);
            itemName = (AppCompatTextView) view.findViewById(R.id.item_name);
            qrCodeImage = (AppCompatImageView) view.findViewById(R.id.qr_code);

        }
    }

    /**
     * Holds the header's single text view, which receives the section title.
     */
    class VHHeader extends RecyclerView.ViewHolder {

        AppCompatTextView itemHeader;

        VHHeader(View view) {
            super(view);
            itemHeader = (AppCompatTextView) view.findViewById(R.id.item_header);
        }
    }

}
