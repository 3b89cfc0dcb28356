/*
 * Mutable bean for one purchased item in tag-manager form. Numeric fields default to 0 and string
 * fields to null, so an unset quantity or discount reads as zero. Destination has a getter but no
 * setter, so no method of this class assigns it.
 */
package com.melnerio.model;

public class OrderItemGtm {
    private String itemName;
    private String itemId;
    private String itemLabel;
    private int quantity;
    /**
     * This amount, discount and couponAmount are ints, so they hold only whole numbers, while
     * price is a double.
     */
    private int discountRuleAmount;
    private String discountRuleName;
    private int discount;
    private String coupon;
    private int couponAmount;
    private double price;
    private String sku;
    private int units;
    private String destination;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public void setItemLabel(String itemLabel) {
        this.itemLabel = itemLabel;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getDiscountRuleAmount() {
        return discountRuleAmount;
    }

    public void setDiscountRuleAmount(int discountRuleAmount) {
        this.discountRuleAmount = discountRuleAmount;
    }

    public String getDiscountRuleName() {
        return discountRuleName;
    }

    public void setDiscountRuleName(String discountRuleName) {
        this.discountRuleName = discountRuleName;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public int getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(int couponAmount) {
        this.couponAmount = couponAmount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    /**
     * Destination is the only field without a setter, so this returns null unless the field is
     * filled from outside this class's methods.
     */
    public String getDestination() {
        return destination;
    }
}
