/*
 * Holds one product as parsed from the server by SearchFragment. qty_codes, qty_values and prices
 * are "--"-separated parallel lists read by ProductAdapter, and an empty qty_codes marks the
 * product out of stock. position is the stored 1-based option choice, with 0 meaning the first.
 * cart_qty is the only field that can change after construction; the cart buttons update it so
 * rebound rows show the current count.
 */
package com.box.krude.home;

public class ProductList {
    private  int product_id;
    private  String product_name;
    private String product_image;
    private String qty_codes;
    private String qty_values;
    private String prices;
    private int cart_qty;
    private int cart_qty_id;
    private int position;

    public ProductList(int product_id, String product_name, String product_image, String qty_codes, String qty_values,String prices,int cart_qty, int cart_qty_id, int position) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_image = product_image;
        this.qty_codes = qty_codes;
        this.qty_values = qty_values;
        this.prices = prices;
        this.cart_qty = cart_qty;
        this.cart_qty_id = cart_qty_id;
        this.position = position;
    }

    public int getProduct_id(){
        return product_id;
    }
    public String getProduct_name(){
        return product_name;
    }
    public String getProduct_image(){
        return product_image;
    }
    public String getQty_codes(){return  qty_codes;}
    public String getQty_values(){ return qty_values;}
    public String getPrices(){ return prices;}
    public int getCart_qty(){ return cart_qty;}
    public void setCart_qty(int cart_qty){ this.cart_qty = cart_qty;}

    public int getCart_qty_id(){ return cart_qty_id;}

    public int getPosition(){ return  position;}
}
