/*
 * Holds one order row as built by OrdersFragment from the orders JSON: the constructor assigns all
 * ten fields and only getters follow, so the values never change after creation. The address
 * arrives already joined into one comma-separated string, and the four amounts are stored as
 * doubles with no rounding or formatting.
 */
package com.box.krude.orders;

public class OrdersList {
    private String date;
    private int orderId;
    private String orderStatus;
    private String paymentMethod;
    private String orderAddress;
    private String deliverySlot;
    private double orderPrice;
    private double subTotal;
    private double discount;
    /**
     * Holds the disc_pct value as received; nothing here ties it to discount or subTotal.
     */
    private double discPct;

    public OrdersList(String date, int orderId, String orderStatus, String paymentMethod, String orderAddress, String deliverySlot,
                      double orderPrice, double subTotal, double discount, double discPct) {
        this.date = date;
        this.orderId = orderId;
        this.orderStatus = orderStatus;
        this.paymentMethod = paymentMethod;
        this.orderAddress = orderAddress;
        this.deliverySlot = deliverySlot;
        this.orderPrice = orderPrice;
        this.subTotal = subTotal;
        this.discount = discount;
        this.discPct = discPct;
    }

    public String getDate() {
        return date;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public String getDeliverySlot() {
        return deliverySlot;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getDiscount() {
        return discount;
    }

    public double getDiscPct() {
        return discPct;
    }
}
