package br.com.welvovan.app.repository.models;

/**
 * One product in a ShoppingCart with the quantity chosen; the product is the cart's own reference.
 */
public class CartItem {
    /**
     * Public and changed in place; the product has no setter.
     */
    public int quantity;

    private Product product;

    public CartItem(int quantity, Product product) {
        this.quantity = quantity;
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }
}
