/*
 * A value holder for one ordered item: image URL, name, a display-ready quantity label, and the
 * net price already multiplied by quantity. The order screens fill it, and OrderDetailsAdapter
 * reads it.
 */
package com.box.krude.orders;

public class OrderDetailsList {

    private String product_image;
    private String product_name;
    private String product_qty;
    private double net_price;

    public OrderDetailsList(String product_image, String product_name, String product_qty, double net_price) {
        this.product_image = product_image;
        this.product_name = product_name;
        this.product_qty = product_qty;
        this.net_price = net_price;
    }

    public String getProduct_image() {
        return product_image;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_qty() {
        return product_qty;
    }

    public double getNet_price() {
        return net_price;
    }
}
