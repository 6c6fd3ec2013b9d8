/*
 * Supplies two mock promoted drinks, each with an image, a type, a price and available stock, all
 * built fresh on every call.
 */
package br.com.welvovan.app.repository.mock;

import br.com.welvovan.app.repository.models.Image;
import br.com.welvovan.app.repository.models.Price;
import br.com.welvovan.app.repository.models.Product;

import java.util.ArrayList;
import java.util.List;

public class Promotions {

	public static List<Product> getPromotions() {
		List<Product> list = new ArrayList<>();
		Product item;

		item = new Product();
		Image image = new Image();
		image.fileId = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcQLAURiu9sfSwppGzcl8qm4Hm_27ioQyFGVdHEY-ihw7GxAQ4S19g";
		item.image = image;
		item.name = "OPA Bier";
		item.type = "DRINK";
		// The price keeps the value before the promotion beside the current one: 45 down to 30 is
		// a cut of 15, or a third off, and totalValue is set equal to value.
		Price price = new Price();
		price.valueBeforePromotion = 45;
		price.value = 30;
		price.totalValue = 30;
		item.price = price;
		item.quantityAvailable = 200;

		list.add(item);

		item = new Product();
		image = new Image();
		image.fileId = "https://www.weinquelle.com/onTEAM/viewer/images/s17369.jpg";
		item.image = image;
		item.name = "Martini";
		item.type = "DRINK";
		// The second item repeats the first item's figures, again in its own Price object.
		price = new Price();
		price.valueBeforePromotion = 45;
		price.value = 30;
		price.totalValue = 30;
		item.price = price;
		item.quantityAvailable = 200;

		list.add(item);

		return list;
	}
}
