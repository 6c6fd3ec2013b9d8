/*
 * Product offered at a party, with category, price, image and quantities.
 */
package br.com.welvovan.app.repository.models;

public class Product {
    public String id;

    public String name;

    public String promotionId;

    public String nameSort;

    public String description;

    public String category;

    public String productId;

    public String type;

    public Price price;

    public Image image;

    public int quantity;

    public int quantityAvailable;

    public Product() {

    }

    public boolean hasInfo() {
        if (this.description != null && !this.description.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * True when valueBeforePromotion is above zero; price must not be null.
     */
    public boolean hasOldPrice() {
        return price.valueBeforePromotion > 0 ? true : false;
    }

    /**
     * Cart key that joins id and promotionId, so the same product with and without a promotion
     * becomes separate cart entries. A null promotionId appends the text "null".
     */
    public String getCombinedId() {
        return this.id + this.promotionId;
    }
}
