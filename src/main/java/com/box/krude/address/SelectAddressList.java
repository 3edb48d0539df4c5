/*
 * Carries one address already formatted for the cart picker: an id, three display strings and the
 * cod_available value that the picker copies into CartFragment when the address is chosen.
 */
package com.box.krude.address;

public class SelectAddressList {

    private int address_id;
    private String address_primary, address_secondary, city_pincode;
    /**
     * Kept as an int; SelectAddressAdapter passes it to CartFragment.cod_available unchanged.
     */
    private int cod_available;

    public SelectAddressList(int address_id, String address_primary, String address_secondary, String city_pincode, int cod_available) {
        this.address_id = address_id;
        this.address_primary = address_primary;
        this.address_secondary = address_secondary;
        this.city_pincode = city_pincode;
        this.cod_available = cod_available;
    }

    public int getAddress_id() {
        return address_id;
    }

    public String getAddress_primary() {
        return address_primary;
    }

    public String getAddress_secondary() {
        return address_secondary;
    }

    public String getCity_pincode() {
        return city_pincode;
    }

    public int getCod_available() {
        return cod_available;
    }
}
