/*
 * Holds one home slider entry from the server: its id, name and image URL, set once by the
 * constructor and only read afterwards.
 */
package com.box.krude.home;

public class SliderList {
    private int h_image_id;
    private String h_image_name;
    private String h_image_url;

    public SliderList(int h_image_id, String h_image_name,String h_image_url) {
        this.h_image_id = h_image_id;
        this.h_image_name = h_image_name;
        this.h_image_url = h_image_url;
    }
    public int getH_image_id(){
        return h_image_id;
    }
    public String getH_image_name(){
        return h_image_name;
    }
    public String getH_image_url(){
        return h_image_url;
    }
}
