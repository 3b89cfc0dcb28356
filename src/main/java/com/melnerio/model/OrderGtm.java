/*
 * Mutable bean holding one purchase's transaction id, totals, currency, coupon, customer flags and
 * line items, with a getter and setter for each field. Items start as an empty list, so getItems
 * returns a non-null list until setItems replaces it.
 */
package com.melnerio.model;

import java.util.ArrayList;

/** A purchase in the tag manager's "ecommerce" form, logged to analytics. */
public class OrderGtm {
    private String transactionId;
    /**
     * Value and tax are doubles that default to 0.0, so an unset amount reads as zero rather than
     * as missing.
     */
    private double value;
    private String currency;
    private double tax;
    private String coupon;
    private String newLine;
    private boolean newCustomer;
    private String storeName;
    private ArrayList<OrderItemGtm> items = new ArrayList<>();

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getNewLine() {
        return newLine;
    }

    public void setNewLine(String newLine) {
        this.newLine = newLine;
    }

    public boolean getNewCustomer() {
        return newCustomer;
    }

    public void setNewCustomer(boolean newCustomer) {
        this.newCustomer = newCustomer;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public ArrayList<OrderItemGtm> getItems() {
        // Returns the list itself, not a copy, so adding to it changes this order's items.
        return items;
    }

    public void setItems(ArrayList<OrderItemGtm> items) {
        // Replaces the list reference; passing null here makes getItems return null.
        this.items = items;
    }
}
