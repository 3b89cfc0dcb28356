/*
 * Holds billing details filled field by field through setters. Phone is the only field with a
 * getter, so other code reads the remaining values only through the fields themselves, as a
 * field-based JSON serializer does.
 */
package com.melnerio.model;

/** The customer's billing details, kept in the settings as JSON and sent with each order. */
public class BillingInfo {
    private String firstName;
    private String lastName;
    private String address;
    private String postalCode;
    private String city;
    private String phone;
    private String email;
    private String country;
    private String state;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns null until setPhone has been called.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }
}
