/*
 * Everything for one party: its club and event, products grouped by category, promotions, and
 * drink and ticket status strings.
 */
package br.com.welvovan.app.repository.models;

import java.util.List;

public class Party {

    public Club club;

    public Event party;

    public GroupedProducts groupedProducts;

    public List<Product> promotions;

    public String drinkStatus;

    public String ticketStatus;
}
