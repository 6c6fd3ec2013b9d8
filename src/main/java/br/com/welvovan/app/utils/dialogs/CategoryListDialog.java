/*
 * Shows one category in a dialog: it reads a Category and a party id from the fragment arguments,
 * puts the category's icon and name in a header, and lists the category's products in a
 * RecyclerView through ItemsFromCategoriesAdapter. onCreateView binds the views, wires the close
 * button and then fills them, in that order, because loadContent needs both the arguments and the
 * bound views. Once the activity exists, the dialog window gets a transparent background.
 * onDestroyView clears the adapter before the view goes away.
 */
package br.com.welvovan.app.utils.dialogs;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import br.com.welvovan.app.R;
import br.com.welvovan.app.adapters.ItemsFromCategoriesAdapter;
import br.com.welvovan.app.repository.mock.Promotions;
import br.com.welvovan.app.repository.models.Category;
import br.com.welvovan.app.repository.models.Product;

import java.util.List;

public class CategoryListDialog extends DialogFragment implements View.OnClickListener {

    private AppCompatImageButton closeButton;
    private RecyclerView consumableCategoryList;
    private Category category;
    private AppCompatImageView categoryIcon;
    private AppCompatTextView categoryName;
    private String partyId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, so the header in the inflated layout is the only title; the pause_dialog
        // theme styles the window.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.pause_dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A transparent window background lets the layout's own shape show instead of the themed
        // dialog frame.
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(drawable);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.slide_view_category, container, false);

        // These three calls must run in this order: listeners and content use the fields that
        // initializeVariables assigns.
        initializeVariables(rootView);
        setListeners();
        loadContent();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled; clicks from any other id fall through the switch with
        // no effect.
        switch (view.getId()) {
            case R.id.close_button:
                dismiss();
                break;
        }
    }

    private void initializeVariables(View rootView) {

        // The caller must set arguments holding a parcelable "category" and a "partyId" string.
        // Without a bundle, getArguments() is null and this line throws; without the key, category
        // stays null and loadContent throws.
        category = getArguments().getParcelable("category");
        partyId = getArguments().getString("partyId");
        closeButton = (AppCompatImageButton) rootView.findViewById(R.id.close_button);
        categoryIcon = (AppCompatImageView) rootView.findViewById(R.id.category_icon);
        categoryName = (AppCompatTextView) rootView.findViewById(R.id.category_name);
        consumableCategoryList = (RecyclerView) rootView.findViewById(R.id.recycler_consumables_category);
    }

    @Override
    public void onDestroyView() {
        // Dropping the list recycles its rows, which stop observing the cart.
        consumableCategoryList.setAdapter(null);
        super.onDestroyView();
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
    }

    private void loadContent(){

        categoryIcon.setImageResource(category.getIcon(getActivity(), category.name));
        categoryName.setText(category.name);

        // The adapter gets the category's product list together with the party id.
        ItemsFromCategoriesAdapter itemsFromCategoriesAdapter = new ItemsFromCategoriesAdapter(getActivity(), category.products, partyId);
        // A LinearLayoutManager built with only a context lays the rows out vertically.
        consumableCategoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        consumableCategoryList.setAdapter(itemsFromCategoriesAdapter);
    }

    private List<Product> loadConsumables(){
        return Promotions.getPromotions();
    }
}
