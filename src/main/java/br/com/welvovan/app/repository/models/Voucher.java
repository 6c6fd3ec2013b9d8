/*
 * Voucher issued to a customer for a product at a party, with a validity window, price, status,
 * transfer source, timestamps, and who used or handled it at the club. The fields are public; only
 * partyId also has a getter and setter.
 */
package br.com.welvovan.app.repository.models;

public class Voucher {

    public String id;

    public String type;

    public Event party;

    public User customer;

    public long startDate;

    public long endDate;

    public String invoiceId;

    public String customerId;

    public Product product;

    public String partyId;

    public String partyProductId;

    public String status;

    public String transferedFrom;

    public Price price;

    public long creationDate;

    public long updateDate;

    public long voucherUseDate;

    public String customerName;

    public String partyName;

    public String clubName;

    public String voucherUseUserClubId;

    public String responsibleUserClubId;

    public String voucherUseUserClubName;

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }
}
