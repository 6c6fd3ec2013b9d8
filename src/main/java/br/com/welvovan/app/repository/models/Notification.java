/*
 * Serializable notification sent for a club or party to a list of customers. It carries the names
 * of its sender, club and party, and a local read flag that starts as false.
 */
package br.com.welvovan.app.repository.models;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class Notification implements Serializable, Comparable<Notification> {

    public String id;

    public String title;

    public String text;

    public String createdBy;

    public String type;

    public String status;

    public String clubId;

    public String partyId;

    public List<String> customers;

    private Long updateDate;

    public String partyName;

    public String clubName;

    public String createdByName;

    public Club club;

    public Event party;

    public Long creationDate;

    public Boolean read = false;

    /**
     * The arguments are swapped so sorting puts the most recently updated first. A null updateDate
     * on either side throws NullPointerException when unboxed.
     */
    @Override
    public int compareTo(@NonNull Notification o) {
        return Long.compare(o.updateDate, this.updateDate);
    }
}
