/*
 * Holds one cart row as parsed from the cart list reply: product id, name, image URL, quantity,
 * price, qty_id and the qty_val label. Every field is fixed at construction except cart_qty, which
 * CartAdapter's plus and minus buttons write back so that a rebound row starts from the current
 * count.
 */
package com.box.krude.cart;

public class CartList {

    private int product_id;
    private String product_name;
    private String product_image;
    /**
     * A value of 0 makes the next plus press an add instead of an update.
     */
    private int cart_qty;
    private double product_price;
    private int qty_id;
    private String qty_val;

    public CartList(int product_id, String product_name, String product_image,
                    int cart_qty, double product_price, int qty_id, String qty_val) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_image = product_image;
        this.cart_qty = cart_qty;
        this.product_price = product_price;
        this.qty_id = qty_id;
        this.qty_val = qty_val;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_image() {
        return product_image;
    }

    public int getCart_qty() {
        return cart_qty;
    }

    public void setCart_qty(int cart_qty) {
        this.cart_qty = cart_qty;
    }

    public double getProduct_price() {
        return product_price;
    }

    public int getQty_id() {
        return qty_id;
    }

    public String getQty_val() {
        return qty_val;
    }
}
