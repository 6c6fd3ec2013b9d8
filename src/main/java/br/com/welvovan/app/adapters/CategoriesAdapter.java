/*
 * Shows each category as a row with an icon and a name, inflated from the category item layout.
 * The click listener is not kept per row: whatever listener is set when a row is bound is attached
 * to that row's view. The list is held by reference, and its size is read on each count. A
 * listener set after rows are bound reaches only the rows bound later.
 */
package br.com.welvovan.app.adapters;

import android.app.Activity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.Category;

import java.util.List;

/**
 * Grid of a party's product categories; a tap hands the row's view to the click listener.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<Category> categories;
    private View.OnClickListener mClickListener;

    public CategoriesAdapter(Activity activity, List<Category> categories, String partyId) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.recycler_category_item, parent, false);

        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VHItem itemHolder = (VHItem) holder;
        // The position comes from the adapter, so it always lies in the range 0 to getItemCount()
        // - 1 of the list held now.
        Category category = categories.get(position);

        // The drawable resource id is resolved from the category's name through the activity.
        itemHolder.categoryIcon.setImageResource(category.getIcon(activity, category.name));
        itemHolder.categoryName.setText(category.name);
        // The listener is attached again on every bind. While setClickListener has not been
        // called, this passes null.
        itemHolder.itemView.setOnClickListener(mClickListener);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.mClickListener = listener;
    }

    class VHItem extends RecyclerView.ViewHolder {

        AppCompatImageView categoryIcon;
        AppCompatTextView categoryName;

        public VHItem(View view) {
            super(view);

            // Both ids must exist in the item layout with these widget types. A missing id leaves
            // the field null, and binding then fails on it.
            categoryIcon = (AppCompatImageView) view.findViewById(R.id.category_icon);
            categoryName = (AppCompatTextView) view.findViewById(R.id.category_name);
        }
    }
}
