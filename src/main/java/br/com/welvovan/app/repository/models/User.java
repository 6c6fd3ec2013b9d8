/*
 * Plain holder of the account's fields, with one getter and one setter per field and no other
 * logic. Because it is Serializable, a whole user can be written with Java object serialisation.
 */
package br.com.welvovan.app.repository.models;

import java.io.Serializable;
import java.util.List;

/**
 * The customer's account as the backend sends it; JSON keys are the field names. The phone is kept
 * masked "(##) #####-####" and the birth date in epoch milliseconds.
 */
public class User implements Serializable {
    /**
     * PasswordPresenter reads this through getToken and sends it as the X-Token header of
     * editUser.
     */
    private String token;

    private String id;

    private String mail;

    private String username;

    private String phone;

    private String documentNumber;

    private String firstName;

    private String lastName;

    /**
     * A boxed Long, so a missing birth date is null and not zero.
     */
    private Long birthDate;

    /**
     * The setter keeps the caller's list itself, so later changes to that list show up here.
     */
    private List<String> favoriteClubs;

    private String facebookId;

    private String picture;

    private String name;

    private String accessToken;

    /**
     * Set only during a password change. PasswordPresenter puts it here before editUser and sets
     * it back to null on both success and error, so it is null the rest of the time.
     */
    private String password;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Long birthDate) {
        this.birthDate = birthDate;
    }

    public List<String> getFavoriteClubs() {
        return favoriteClubs;
    }

    public void setFavoriteClubs(List<String> favoriteClubs) {
        this.favoriteClubs = favoriteClubs;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
