/*
 * Provides two mock saved cards of the same brand, told apart only by their last four digits, with
 * just the first flagged as the default card.
 */
package br.com.welvovan.app.repository.mock;

import br.com.welvovan.app.repository.models.CreditCard;

import java.util.ArrayList;
import java.util.List;

public class CreditCards {

	public static List<CreditCard> getCreditCards() {
		List<CreditCard> list = new ArrayList<CreditCard>();
		CreditCard card;

		card = new CreditCard();
		card.defaultCard = true;
		card.brand = "master";
		card.last4 = "4456";
		list.add(card);

		card = new CreditCard();
		card.defaultCard = false;
		card.brand = "master";
		card.last4 = "9485";
		list.add(card);

		return list;
	}
}
