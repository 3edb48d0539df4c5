/*
 * Holds one cart change (customer, product, quantity and qty_id) and turns it into a Volley POST
 * whose body is those four values as JSON. Callers build one per click and queue the returned
 * request themselves, and building it already shows the shared progress dialog. A successful reply
 * only triggers MainActivity.cart_Counter; a failure dismisses the dialog and logs the error.
 */
package com.box.krude.cart;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.box.krude.MainActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CartItem {

    private String customer_id;

    private int product_id;
    private int product_qty;
    private int qty_id;

    public CartItem(String customer_id, int product_id, int product_qty, int qty_id) {
        this.customer_id = customer_id;
        this.product_id = product_id;
        this.product_qty = product_qty;
        this.qty_id = qty_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public int getProduct_qty() {
        return product_qty;
    }

    public int getQty_id() {
        return qty_id;
    }

    /**
     * The url selects the action, such as add, update or delete, while view and fromCart pass
     * unchanged to MainActivity.cart_Counter; it returns null if the JSON cannot be built.
     */
    public StringRequest ins_updt_Cart(String url, final Context context, final View view, final int fromCart) {

        // Shown here, before the request is queued, so the spinner covers the whole round trip.
        MainActivity.progressDialog.show();
        JSONObject postparams = null;
        try {
            postparams = new JSONObject();
            postparams.put("customer_id", this.customer_id);
            postparams.put("product_id", this.product_id);
            postparams.put("product_qty", this.product_qty);
            postparams.put("qty_id", this.qty_id);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // Serialized once, so every call to getBody sends the same bytes.
        final String requestBody = postparams.toString();

        return new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        MainActivity.cart_Counter(context, view, fromCart);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        MainActivity.progressDialog.dismiss();
                        Log.e("VOLLEY", error.toString());

                    }
                }) {
            @Override
            public String getBodyContentType() {
                // Declares the body as UTF-8 JSON instead of Volley's default form encoding.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Only the HTTP status code is kept as the response string, for example "200"; the
                // body is dropped, and onResponse does not read it.
                String responseString = "";

                if (response != null) {
                    responseString = String.valueOf(response.statusCode);
                }

                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

    }
}
