/*
 * Shows a voucher as a dialog with the item's name and a QR code that encodes its product id, both
 * read from the fragment arguments. onCreateView binds the views, registers this fragment as the
 * listener for the close and share buttons, then loads the content. loadContent sets the name and
 * renders the QR code through generateQrCode into the image view. A click on the close button
 * dismisses the dialog.
 */
package br.com.welvovan.app.utils.dialogs;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvovan.app.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class VoucherInfoDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Side length in pixels asked of the encoder; it is passed as both width and height.
     */
    public static final int QRecodeWidth = 400 ;
    private String name;
    private String productId;

    private AppCompatTextView itemName;
    private AppCompatButton closeButton;
    private AppCompatButton shareVoucherButton;
    private AppCompatImageView qrCodeImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the window uses dialog_style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.slide_view_qr_code, container, false);

        initializeVariables(rootView);
        setListeners();
        loadContent();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    private void initializeVariables(View view) {
        Bundle bundle = this.getArguments();

        closeButton = (AppCompatButton) view.findViewById(R.id.btn_close);

        // With no arguments, name and productId stay null, so the name text shows empty and
        // generateQrCode returns null, leaving the image view blank.
        if (bundle != null){
            name = getArguments().getString("itemName");
            productId = getArguments().getString("productId");
        }

        itemName = (AppCompatTextView) view.findViewById(R.id.item_name);
        qrCodeImage = (AppCompatImageView) view.findViewById(R.id.qr_code_image);
        shareVoucherButton = (AppCompatButton) view.findViewById(R.id.btn_share_voucher);
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
        shareVoucherButton.setOnClickListener(this);
    }

    private void loadContent() {

        itemName.setText(name);

        // Loading QRCode
        try {

            // The bitmap is null when productId is null or the encoder rejects it;
            // setImageBitmap(null) then clears the image.
            Bitmap biteMap = generateQrCode(productId);
            qrCodeImage.setImageBitmap(biteMap);
        } catch (WriterException e) {
            // An encoding failure is only logged; the dialog still shows, with no code image.
            e.printStackTrace();
        }
    }

    /**
     * Renders myCodeText as a QR code, about 400x400. It returns null for no text, or if encode
     * throws IllegalArgumentException, for example on empty contents.
     */
    Bitmap generateQrCode(String myCodeText) throws WriterException {
        if (myCodeText == null) {
            return null;
        }
        BitMatrix result;
        try {
            // Passing null hints uses the encoder defaults. The returned matrix is at least 400
            // modules' worth of pixels on each side, including the quiet margin.
            result = new MultiFormatWriter().encode(myCodeText, BarcodeFormat.QR_CODE, QRecodeWidth, QRecodeWidth, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // Row-major ARGB buffer: a 400x400 matrix needs 160,000 ints.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Start of row y in the buffer; for example, row 2 with w = 400 starts at index 800.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Set modules use the accent colour, the rest stays transparent
                pixels[offset + x] = result.get(x, y) ? getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT;
            }
        }

        // ARGB_4444 keeps an alpha channel, so the transparent background pixels stay see-through.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, QRecodeWidth, 0, 0, w, h);
        return bitmap;
    }
}
