/*
 * Serializable purchase request that ties a customer, club and party to a list of shopping items
 * and a log of the buying device.
 */
package br.com.welvovan.app.repository.models;

import java.io.Serializable;
import java.util.List;

public class Buyer implements Serializable {
    public String customerId;

    public String clubId;

    public String partyId;

    public List<ShoppingItem> itens;

    public ShoppingLog log;

    public static class ShoppingItem implements Serializable {
        public String partyProductId;

        public int quantity;

        public String promotionId;
    }
}
