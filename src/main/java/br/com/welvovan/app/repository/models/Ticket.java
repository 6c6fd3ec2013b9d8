package br.com.welvovan.app.repository.models;

/**
 * Mock ticket: its index, its name, its preformatted price text and its quantity.
 */
public class Ticket {
    public int id;

    public String name;

    public String price;

    /**
     * Text like the price, not a number; parse it before any arithmetic.
     */
    public String quantity;

    public Ticket(int id, String name, String price, String quantity) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
    }
}
