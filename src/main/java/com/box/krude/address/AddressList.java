/*
 * Holds one saved address as the server returns it, with read-only getters for the adapters and
 * screens, and builds the POST request that saves an edited address. The eight-argument
 * constructor, used when parsing the address list, leaves lat and lng at 0.0; the ten-argument
 * form sets them. updt_Address only builds the request: the caller must add it to a RequestQueue,
 * and its listeners do nothing with the outcome.
 */
package com.box.krude.address;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressList {

    private int address_id;
    private String house_no, street_line_1, street_line_2, landmark,
            city, pincode;
    private double lat, lng;
    /**
     * Server flag where 1 marks the user's default address; AddressAdapter uses it to pre-check
     * the radio button.
     */
    private int default_address;

    public AddressList(int address_id, String house_no, String street_line_1, String street_line_2, String landmark, String city, String pincode, double lat, double lng, int default_address) {
        this.address_id = address_id;
        this.house_no = house_no;
        this.street_line_1 = street_line_1;
        this.street_line_2 = street_line_2;
        this.landmark = landmark;
        this.city = city;
        this.pincode = pincode;
        this.lat = lat;
        this.lng = lng;
        this.default_address = default_address;
    }

    /**
     * lat and lng keep Java's default of 0.0 here, and updt_Address sends those zeros.
     */
    public AddressList(int address_id, String house_no, String street_line_1, String street_line_2, String landmark, String city, String pincode, int default_address) {
        this.address_id = address_id;
        this.house_no = house_no;
        this.street_line_1 = street_line_1;
        this.street_line_2 = street_line_2;
        this.landmark = landmark;
        this.city = city;
        this.pincode = pincode;
        this.default_address = default_address;
    }

    public int getAddress_id() {
        return address_id;
    }

    public String getHouse_no() {
        return house_no;
    }

    public String getStreet_line_1() {
        return street_line_1;
    }

    public String getStreet_line_2() {
        return street_line_2;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getCity() {
        return city;
    }

    public String getPincode() {
        return pincode;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getDefault_address() {
        return default_address;
    }

    /**
     * Puts this address, the customer id from the "shared" preferences and the static
     * UpdateAddressActivity.area_id into one JSON object under the keys below. Returns null when
     * JSONObject.put throws, for example when lat or lng is NaN or infinite, so callers must check
     * the result before enqueueing it.
     */
    public StringRequest updt_Address(Context context){
        String url = "https://www.shopapp.example/updateaddress";

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("cus_id", context.getSharedPreferences("shared", Activity.MODE_PRIVATE).getString("uid", ""));
            jsonBody.put("area_id", UpdateAddressActivity.area_id);
            jsonBody.put("address_id", address_id);
            jsonBody.put("house_no", house_no);
            jsonBody.put("street_line_1", street_line_1);
            jsonBody.put("street_line_2", street_line_2);
            jsonBody.put("landmark", landmark);
            jsonBody.put("city", city);
            jsonBody.put("pincode", pincode);
            jsonBody.put("lat", lat);
            jsonBody.put("lng", lng);

            final String requestBody = jsonBody.toString();

            // The anonymous subclass overrides three hooks so that Volley sends the JSON text as
            // the raw body instead of form parameters.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Encodes the prepared JSON string as UTF-8, matching the charset declared
                        // in getBodyContentType.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // The reply body is discarded; the delivered result is the HTTP status code as
                    // text, e.g. "200".
                    String responseString = "";
                    if (response != null) {
                        responseString = String.valueOf(response.statusCode);
                        // can get more details such as response.headers
                    }
                    // Cache headers are still parsed so that Volley's caching follows the server's
                    // directives.
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            return stringRequest;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
