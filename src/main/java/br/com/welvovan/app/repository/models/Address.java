/*
 * Serializable postal address whose parts, including number and unit, are all public strings.
 */
package br.com.welvovan.app.repository.models;

import java.io.Serializable;

public class Address implements Serializable {
    public String number;

    public String street;

    public String city;

    public String state;

    public String country;

    public String unit;
}
