/*
 * Serializable club record holding identity and searchable name, images, address and geolocation,
 * a payment recipient id, ticket and drink percentages, operation settings and its events. It has
 * plain public fields and no behaviour. The Address, Image, Location and Event types it holds are
 * serializable too.
 */
package br.com.welvovan.app.repository.models;

import java.io.Serializable;
import java.util.List;

public class Club implements Serializable {
    public String id;

    public String name;

    public boolean featured;

    public String nameSearchable;

    public String clubImage;

    public String description;

    public Address address;

    public String mail;

    public boolean flatProducts;

    public String registerOrigin;

    public String status;

    public Image image;

    public Image backgroundImage;

    public Location location;

    public String pagarMeRecipientId;

    public float percentTicket;

    public float percentDrink;

    public boolean percentPrePaid;

    public String productType;

    public String operationType;

    public String tronLicense;

    public String tronEndPoint;

    public List<Event> eventList;
}
