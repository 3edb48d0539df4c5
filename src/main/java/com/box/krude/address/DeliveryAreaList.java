/*
 * Read-only record of one delivery area as its constructor receives it; coordinates, pincode and
 * city are kept as strings and the range as an int, with no parsing or checks here.
 */
package com.box.krude.address;

public class DeliveryAreaList {
    /**
     * Of these fields, DeliveryAreaAdapter displays only area_name.
     */
    private int area_id;
    private String area_name, area_lat, area_lon, area_pincode, area_city;
    private int area_range;

    public DeliveryAreaList(int area_id, String area_name, String area_lat, String area_lon, String area_pincode, String area_city, int area_range) {
        this.area_id = area_id;
        this.area_name = area_name;
        this.area_lat = area_lat;
        this.area_lon = area_lon;
        this.area_pincode = area_pincode;
        this.area_city = area_city;
        this.area_range = area_range;
    }

    public int getArea_id() {
        return area_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public String getArea_lat() {
        return area_lat;
    }

    public String getArea_lon() {
        return area_lon;
    }

    public String getArea_pincode() {
        return area_pincode;
    }

    public String getArea_city() {
        return area_city;
    }

    public int getArea_range() {
        return area_range;
    }
}
