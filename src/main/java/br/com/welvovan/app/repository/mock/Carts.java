/*
 * Supplies mock cart items; every call returns a new, empty, mutable ArrayList.
 */
package br.com.welvovan.app.repository.mock;

import br.com.welvovan.app.repository.models.CartItem;

import java.util.ArrayList;
import java.util.List;

public class Carts {

    public static List<CartItem> getCartItems(){

        List<CartItem> list = new ArrayList<>();

        return list;
    }

}
