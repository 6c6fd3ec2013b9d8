/*
 * Parcelable credit card holding raw entry fields (number, CVV, holder, expiry) alongside
 * stored-card data such as id, token, last four digits, brand, gateway and default flag. The
 * Parcel constructor and writeToParcel must handle fields in the same order, and that order
 * differs from the declaration order.
 */
package br.com.welvovan.app.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCard implements Parcelable {

    public String card_cvv;
    public String card_number;
    public String holdername;
    public String card_expiration_date;
    public String brand;
    public String id;
    public long creationDate;
    public long updateDate;
    public String customerId;
    public String cardToken;
    public String last4;
    public boolean defaultCard;
    public String gatewayType;

    public CreditCard() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: four strings ending with id, two longs,
     * five strings from expiry to brand, a byte for defaultCard, then gatewayType. Any new field
     * must go at the same position in both methods, or every later value is read into the wrong
     * field.
     */
    protected CreditCard(Parcel in) {
        card_cvv = in.readString();
        card_number = in.readString();
        holdername = in.readString();
        id = in.readString();
        creationDate = in.readLong();
        updateDate = in.readLong();
        card_expiration_date = in.readString();
        customerId = in.readString();
        cardToken = in.readString();
        last4 = in.readString();
        brand = in.readString();
        defaultCard = in.readByte() != 0;
        gatewayType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(card_cvv);
        dest.writeString(card_number);
        dest.writeString(holdername);
        dest.writeString(id);
        dest.writeLong(creationDate);
        dest.writeLong(updateDate);
        dest.writeString(card_expiration_date);
        dest.writeString(customerId);
        dest.writeString(cardToken);
        dest.writeString(last4);
        dest.writeString(brand);
        // The boolean is written as the byte 1 or 0, and the constructor reads any non-zero byte
        // back as true.
        dest.writeByte((byte) (defaultCard ? 1 : 0));
        dest.writeString(gatewayType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
