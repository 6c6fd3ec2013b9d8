/*
 * Holds a party's products split into one list per category code used in Category, plus _featured
 * and _empty lists. Each field name is the same text as its code.
 */
package br.com.welvovan.app.repository.models;

import java.util.List;

public class GroupedProducts {
    public List<Product> _featured;

    public List<Product> _empty;

    public List<Product> SOFT_DRINKS;

    public List<Product> BOTTLES;

    public List<Product> BEERS;

    public List<Product> VARIOUS;

    public List<Product> DOSES;

    public List<Product> MERCHS;

    public List<Product> CAIPIRINHAS;

    public List<Product> SHOTS;

    public List<Product> COMBOS;

    public List<Product> DRINKS;

    public List<Product> FOODS;
}
