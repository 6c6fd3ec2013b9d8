/*
 * Holds a category's display name and products, and maps between server category codes, localized
 * display names and icon resources. setName turns a code such as BEERS into a localized string
 * from resources. getIcon turns that localized string back into a mipmap icon, so both methods
 * depend on the same string resources. Only name goes through a Parcel, so products is null after
 * unparcelling.
 */
package br.com.welvovan.app.repository.models;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.welvovan.app.R;

import java.util.List;

public class Category implements Parcelable {

    /**
     * Category codes that setName compares against. They are static but not final, so any code can
     * reassign them.
     */
    public static String BEERS = "BEERS";
    public static String DRINKS = "DRINKS";
    public static String COMBOS = "COMBOS";
    public static String SOFT_DRINKS = "SOFT_DRINKS";
    public static String DOSES = "DOSES";
    public static String BOTTLES = "BOTTLES";
    public static String SHOTS = "SHOTS";
    public static String CAIPIRINHAS = "CAIPIRINHAS";
    public static String VARIOUS = "VARIOUS";
    public static String FOODS = "FOODS";
    public static String MERCHS = "MERCHS";

    public String name;
    public List<Product> products;

    /**
     * Must read fields in the same order that writeToParcel writes them.
     */
    private Category(Parcel in) {
        name = in.readString();
    }


    /**
     * Compares the given display name, not a code, against each localized string in turn; the name
     * field is not consulted. Any unmatched text falls back to the beer icon. A null argument
     * throws NullPointerException because equals is called on it.
     */
    public int getIcon(Activity activity, String category) {
        if (category.equals(activity.getResources().getString(R.string.beers))) {
            return R.mipmap.icon_beer;
        } else if (category.equals(activity.getResources().getString(R.string.drinks))) {
            return R.mipmap.icon_drink;
        } else if (category.equals(activity.getResources().getString(R.string.combos))) {
            return R.mipmap.icon_combo;
        } else if (category.equals(activity.getResources().getString(R.string.doses))) {
            return R.mipmap.icon_dose;
        } else if (category.equals(activity.getResources().getString(R.string.sodas))) {
            return R.mipmap.icon_soda;
        } else if (category.equals(activity.getResources().getString(R.string.several))) {
            return R.mipmap.icon_several;
        } else if (category.equals(activity.getResources().getString(R.string.bottles))) {
            return R.mipmap.icon_bottle;
        } else if (category.equals(activity.getResources().getString(R.string.shots))) {
            return R.mipmap.icon_shot;
        } else if (category.equals(activity.getResources().getString(R.string.lemon_drinks))) {
            return R.mipmap.icon_lemon_drink;
        } else if (category.equals(activity.getResources().getString(R.string.foods))) {
            return R.mipmap.icon_food;
        } else if (category.equals(activity.getResources().getString(R.string.merchs))) {
            return R.mipmap.icon_merch;
        }

        return R.mipmap.icon_beer;
    }

    /**
     * Android uses CREATOR to rebuild Category objects from a Parcel through the private
     * constructor.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * No-argument constructor for building a category in code; name is then filled by setName.
     */
    public Category() {

    }

    /**
     * Sets name only when the code matches one of the eleven constants; an unknown code leaves
     * name as it was. CAIPIRINHAS maps to lemon_drinks, SOFT_DRINKS to sodas and VARIOUS to
     * several, which are the same resources getIcon checks. A null code throws
     * NullPointerException.
     */
    public void setName(Activity activity, String category) {
        if (category.equals(BEERS)) {
            name = activity.getResources().getString(R.string.beers);
        } else if (category.equals(BOTTLES)) {
            name = activity.getResources().getString(R.string.bottles);
        } else if (category.equals(CAIPIRINHAS)) {
            name = activity.getResources().getString(R.string.lemon_drinks);
        } else if (category.equals(COMBOS)) {
            name = activity.getResources().getString(R.string.combos);
        } else if (category.equals(DOSES)) {
            name = activity.getResources().getString(R.string.doses);
        } else if (category.equals(DRINKS)) {
            name = activity.getResources().getString(R.string.drinks);
        } else if (category.equals(SOFT_DRINKS)) {
            name = activity.getResources().getString(R.string.sodas);
        } else if (category.equals(SHOTS)) {
            name = activity.getResources().getString(R.string.shots);
        } else if (category.equals(VARIOUS)) {
            name = activity.getResources().getString(R.string.several);
        } else if (category.equals(MERCHS)) {
            name = activity.getResources().getString(R.string.merchs);
        } else if (category.equals(FOODS)) {
            name = activity.getResources().getString(R.string.foods);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
