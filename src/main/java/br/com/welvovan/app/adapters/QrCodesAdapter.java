/*
 * Pages through vouchers in a ViewPager, one page each, showing the product name, the owner's
 * document number split into a 000.000.000-00 pattern, the owner's name, a label for the voucher
 * type and a QR code encoding the voucher id, built with ZXing. instantiateItem inflates a page,
 * stores its views in the adapter's fields, and then has loadContent fill them and setListeners
 * attach the share handler, so those calls must follow the lookups for the same page. The share
 * button carries its voucher as a tag, letting the single onClick build a plain-text share intent
 * for whichever page was tapped.
 */
package br.com.welvovan.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.Voucher;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.List;

public class QrCodesAdapter extends PagerAdapter implements View.OnClickListener {

    private LayoutInflater layoutInflater;
    private List<Voucher> vouchers;
    /**
     * Side length in pixels of the square QR bitmap, and the row stride in generateQrCode.
     */
    private static final int QRecodeWidth = 900;
    /**
     * These view fields are overwritten each time a page is instantiated, so they point at the
     * newest page only; they are valid just between the lookups and loadContent.
     */
    private AppCompatButton shareVoucherButton;

    private AppCompatTextView itemName;
    private AppCompatTextView itemType;
    private AppCompatEditText ownerCpf;
    private AppCompatTextView ownerName;
    private AppCompatImageView qrCodeImage;

    public QrCodesAdapter(Activity activity, List<Voucher> vouchers) {
        this.vouchers = vouchers;
        layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.vouchers.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its own root view, as instantiateItem returns it.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = layoutInflater.inflate(R.layout.view_pager_voucher_item, container, false);

        itemName = (AppCompatTextView) view.findViewById(R.id.item_name);
        itemType = (AppCompatTextView) view.findViewById(R.id.item_type);
        ownerCpf = (AppCompatEditText) view.findViewById(R.id.owner_cpf);
        ownerName = (AppCompatTextView) view.findViewById(R.id.owner_name);
        qrCodeImage = (AppCompatImageView) view.findViewById(R.id.qr_code_image);
        shareVoucherButton = (AppCompatButton) view.findViewById(R.id.btn_share_voucher);
        // The tag carries the voucher so the shared onClick knows which one to share.
        shareVoucherButton.setTag(vouchers.get(position));

        loadContent(position);

        setListeners();

        container.addView(view);
        return view;
    }

    private void setListeners() {
        shareVoucherButton.setOnClickListener(this);
    }

    private void loadContent(int position) {
        itemName.setText(this.vouchers.get(position).product.name);

        // Empty defaults let the text still be formatted when splitting fails.
        String firstNumber = "";
        String secondNumber = "";
        String thirdNumber = "";
        String lastNumber = "";

        // Splits the number into groups 0-2, 3-5, 6-8 and 9-10; "12345678901" becomes
        // "123.456.789-01". Any exception is caught and parts set before it are kept: "1234567"
        // fails at substring(6,9) and shows "123.456..-".
        try {
            firstNumber = vouchers.get(position).customer.getDocumentNumber().substring(0,3);
            secondNumber = vouchers.get(position).customer.getDocumentNumber().substring(3,6);
            thirdNumber = vouchers.get(position).customer.getDocumentNumber().substring(6,9);
            lastNumber = vouchers.get(position).customer.getDocumentNumber().substring(9,11);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.ownerCpf.setText(String.format("%s.%s.%s-%s", firstNumber, secondNumber, thirdNumber, lastNumber));
        this.ownerName.setText(this.vouchers.get(position).customerName);
        String type = this.vouchers.get(position).type;


        // Switching on a null type throws NullPointerException; every value not listed, including
        // unknown ones, gets the external_buy label.
        switch (type) {

            case "TRANSFERED":

                this.itemType.setText(R.string.transfered);

                break;
            case "NORMAL":

                this.itemType.setText(R.string.normal);

                break;
            case "FREE":
                this.itemType.setText(R.string.courtesy);
                break;
            case "PROMOTION":

                this.itemType.setText(R.string.promotion);

                break;
            case "ANNIVERSARY":

                this.itemType.setText(R.string.birthday);

                break;
            default:
                //Tipo EXTERNAL
                this.itemType.setText(R.string.external_buy);
                break;
        }

        try {
            // generateQrCode returns null when encoding rejects the input, and
            // setImageBitmap(null) then leaves the image empty; a WriterException is only printed.
            Bitmap bitmap = generateQrCode(this.vouchers.get(position).id);
            this.qrCodeImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private Bitmap generateQrCode(String qrCodeData) throws WriterException {
        BitMatrix bitMatrix;

        try {
            // Requests a 900 by 900 QR matrix with no encoding hints.
            bitMatrix = new MultiFormatWriter().encode(
                    qrCodeData,
                    BarcodeFormat.QR_CODE, QRecodeWidth, QRecodeWidth, null
            );

        } catch (IllegalArgumentException e) {

            return null;
        }

        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        // One int per pixel in row-major order; 900 by 900 gives 810000 entries.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {
                // Set modules become black, all others white.
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_4444 uses two bytes per pixel, about 1.6 MB for a 900 by 900 code.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        // The stride matches the row width only because ZXing returns the requested square size.
        bitmap.setPixels(pixels, 0, QRecodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the root view that instantiateItem added to the container.
        container.removeView((View) object);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_share_voucher:
                // Shares the party's name and the code that the QR code holds.
                Voucher voucher = (Voucher) view.getTag();
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, String.format("%s: %s", voucher.partyName, voucher.id));
                // The chooser has no title because null is passed.
                view.getContext().startActivity(Intent.createChooser(share, null));
                break;
            default:
                break;
        }
    }
}
