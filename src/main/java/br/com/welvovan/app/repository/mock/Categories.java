/*
 * Builds the fixed list of product categories from mock data, reading each display name from
 * Android string resources through the given Activity, so names follow the resource set the device
 * selects.
 */
package br.com.welvovan.app.repository.mock;

import android.app.Activity;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.Category;

import java.util.ArrayList;
import java.util.List;

public class Categories {

    /**
     * Returns eleven categories in the order they are added here, for callers that show them in
     * list order; act must not be null, since every name is read through it.
     */
    static public List<Category> getCategories(Activity act) {
        List<Category> list = new ArrayList<>();
        Category cat;

        // Each block makes a fresh Category before reusing the cat variable, so the list holds
        // eleven distinct objects rather than one entry repeated.
        cat = new Category();
        cat.setName(act, act.getResources().getString(R.string.beers));
        list.add(cat);

        cat = new Category();
        cat.setName(act, act.getResources().getString(R.string.drinks));
        list.add(cat);

        cat = new Category();
        cat.setName(act, act.getResources().getString(R.string.combos));
        list.add(cat);

        cat = new Category();
        cat.setName(act, act.getResources().getString(R.string.doses));
        list.add(cat);

        cat = new Category();
        cat.setName(act, act.getResources().getString(R.string.sodas));
        list.add(cat);

        cat = new Category();
        cat.setName(act, act.getResources().getString(R.string.several));
        list.add(cat);

        cat = new Category();
        cat.setName(act, act.getResources().getString(R.string.bottles));
        list.add(cat);

        cat = new Category();
        cat.setName(act, act.getResources().getString(R.string.shots));
        list.add(cat);

        cat = new Category();
        cat.setName(act, act.getResources().getString(R.string.lemon_drinks));
        list.add(cat);

        cat = new Category();
        cat.setName(act, act.getResources().getString(R.string.foods));
        list.add(cat);

        cat = new Category();
        cat.setName(act, act.getResources().getString(R.string.merchs));
        list.add(cat);

        return list;
    }
}
