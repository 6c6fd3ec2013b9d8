/*
 * Shows an item's details in a dialog: image, name, description, a new price, a struck-through old
 * price and a quantity, with close, add and remove controls. onCreateView inflates the layout,
 * binds the views and creates an AQuery helper and an EventPresenter, registers this fragment as
 * the click listener, then fills the views with fixed values. The image is fetched from a URL by
 * AQuery after the view is returned. A click on the close button dismisses the dialog.
 */
package br.com.welvovan.app.utils.dialogs;

import android.app.DialogFragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.welvovan.app.R;
import br.com.welvovan.app.event.EventContract;
import br.com.welvovan.app.event.EventPresenter;

import com.androidquery.AQuery;

public class ConsumableInfoDialog extends DialogFragment implements View.OnClickListener{
	private ImageView blurImage;
    private AppCompatTextView itemName;
    private AppCompatTextView itemDesription;
    private AppCompatTextView itemNewPrice;
    private AppCompatTextView itemOldPrice;
    private AppCompatTextView itemQuantity;
    private AppCompatImageView itemImage;
    private AppCompatImageButton closeButton;
    private RelativeLayout removeItem;
    private RelativeLayout addItem;

    /**
     * Each view creation makes a new EventPresenter in initializeVariables.
     */
    private EventContract.UserActionsListener mUserActionListener;

    private String itemNameText;
    private String itemDescriptionText;
    private String itemNewPriceText;
    private String itemOldPriceText;
    private String itemQuantityText;
	/**
	 * AQuery is tied to the hosting activity and downloads the item image into itemImage.
	 */
	private AQuery aQuery;

	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the window uses dialog_style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_item_info, container, false);

		// setValues depends on aQuery and the views that initializeVariables assigns, so it must
		// run after it.
		initializeVariables(rootView);
		setlistener();
		setValues();
		return rootView;
    }

	@Override
	public void onClick(View v) {
		// The add and remove ids share this switch with the close button, because all three
		// register this fragment as their listener.
		switch (v.getId()) {
			case R.id.close_button:
				dismiss();
				break;
			case R.id.add_button:

				break;
			case R.id.remove_button:

				break;
		}
	}

	private void initializeVariables(View rootView){
		// getActivity() must be non-null here, which holds while onCreateView runs for an attached
		// fragment.
		aQuery = new AQuery(getActivity());
		addItem = (RelativeLayout) rootView.findViewById( R.id.add_button );
		blurImage = (ImageView) rootView.findViewById( R.id.blur_image );
		closeButton = (AppCompatImageButton) rootView.findViewById( R.id.close_button );
		itemDesription = (AppCompatTextView) rootView.findViewById( R.id.item_description );
		itemImage = (AppCompatImageView) rootView.findViewById( R.id.item_image );
		itemName = (AppCompatTextView) rootView.findViewById( R.id.item_name );
		itemNewPrice = (AppCompatTextView) rootView.findViewById( R.id.item_price );
		itemOldPrice = (AppCompatTextView) rootView.findViewById( R.id.item_old_price );
		itemQuantity = (AppCompatTextView) rootView.findViewById( R.id.item_quantity );
		mUserActionListener = new EventPresenter();
		removeItem = (RelativeLayout) rootView.findViewById( R.id.remove_button );
	}

	private void  setlistener(){
		closeButton.setOnClickListener( this );
		addItem.setOnClickListener( this );
		removeItem.setOnClickListener( this );
	}

	private void setValues(){
		// AQuery loads the image asynchronously, so itemImage stays empty until the download
		// completes.
		aQuery.id( itemImage ).image( "https://www.weinquelle.com/onTEAM/viewer/images/s17369.jpg" );
		itemDesription.setText( "Feito com Martini, cereja, laranja e um item que \u00e9 segredo do chefe." );
		itemName.setText( "OPA Bier" );
		itemNewPrice.setText( "R$ 30.00" );
		itemOldPrice.setText( "R$ 45.00" );
		// OR-ing the flag adds the strike-through and keeps the paint flags the view already had.
		itemOldPrice.setPaintFlags( itemOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
		// The quantity shows "0" at every open, because nothing here stores a count between views.
		itemQuantity.setText( "0" );
	}

}
