/*
 * Price of an item with value, total, fee and pre-promotion value, each formatted in reais with
 * two decimals; for example, 12.5 becomes "R$ 12.50".
 */
package br.com.welvovan.app.repository.models;

import java.text.DecimalFormat;

public class Price {
    public String currency;

    public double valueBeforePromotion;

    public double totalValue;

    public double value;

    public double fee;

    /**
     * transient keeps the formatter out of serialization. Its separator follows the default
     * locale.
     */
    private transient DecimalFormat precision = new DecimalFormat("0.00");


    public String getFeeInCurrency() {
        return String.format("R$ %s", precision.format(fee));
    }

    public String getTotalValueInCurrency() {
        return String.format("R$ %s", precision.format(totalValue));
    }

    public String getValueInCurrency() {
        return String.format("R$ %s", precision.format(value));
    }

    public String getValueBeforePromotionInCurrency() {
        return String.format("R$ %s", precision.format(valueBeforePromotion));
    }
}
