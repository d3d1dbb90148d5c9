/*
 * Mutable holder that carries profile fields to the edit screens. Every field is a String with a
 * plain setter and getter and no validation, and unset fields stay null.
 */
package com.jalrerex.jhatpat.Bean;

/**
 * The profile shown on the edit-profile screens. imgUrl is the profile picture's URL.
 */
public class GetEditProfileBean {
    String firstName;
    String lastName;
    /**
     * Kept as a String, so leading zeros or a plus sign survive.
     */
    String mobileno;
    String city;
    /**
     * Null until set; the bean does not check that the value is a URL.
     */
    String imgUrl;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public String getMobileno() {
        return mobileno;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
