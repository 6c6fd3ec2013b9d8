/*
 * Serializable event with its club, place, start and end times, attractions, and searchable copies
 * of name and attraction text. Events order naturally by startDate, so sorting a list puts the
 * earliest start first.
 */
package br.com.welvovan.app.repository.models;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class Event implements Comparable<Event>, Serializable {

    public String id;

    public String name;

    public String nameSearchable;

    public String description;

    public Location location;

    public boolean changeAddress;

    public Address address;

    public String status;

    public String clubId;

    public Club club;

    public long startDate;

    public long endDate;

    public boolean assumeServiceFee;

    public Image backgroundImage;

    public String mainAttraction;

    public String mainAttractionSeachable;

    public String otherAttractions;

    public String otherAttractionsSearchable;

    /**
     * Long.compare avoids the overflow that subtracting two large timestamps could cause. Equal
     * start dates compare as 0.
     */
    @Override
    public int compareTo(@NonNull Event o) {
        return Long.compare(this.startDate, o.startDate);
    }
}
