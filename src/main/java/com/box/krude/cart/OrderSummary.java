/*
 * Shows the cart total and the address kept in CartFragment's statics, offers delivery slots and
 * places the order. A tap disables the button and POSTs the customer, address, slot and Cash on
 * Delivery to placeorder through the shared Volley queue. On success it stores the server's amount
 * in order_amount and starts OrderPlacedActivity with the order id and slot. On failure it
 * re-enables the button and opens ServerDown or InternetUnavailablity, depending on CheckNetwork.
 */
package com.box.krude.cart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.box.krude.CheckNetwork;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.box.krude.errors.InternetUnavailablity;
import com.box.krude.errors.ServerDown;
import com.box.krude.orders.OrderPlacedActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of checkout: the cart total, the delivery address and a delivery slot. Orders are
 * paid by Cash on Delivery, so nothing can be placed where the address ("cod_available" extra)
 * doesn't offer it.
 */
public class OrderSummary extends AppCompatActivity {

    /** Amount of the order placed last, as the server computed it. */
    public static String order_amount;

    /**
     * This activity has its own dialog because MainActivity's static one is tied to that
     * activity's window.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        progressDialog.setMessage("Loading data...");
        progressDialog.setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.summaryTotal)).setText(CartFragment.cartvalue);
        ((TextView) findViewById(R.id.summaryAddress)).setText(CartFragment.currAddress);
        final Spinner slot = findViewById(R.id.summarySlot);
        // Only the exact string "1" enables payment; a missing extra leaves cod false.
        boolean cod = "1".equals(getIntent().getStringExtra("cod_available"));
        ((TextView) findViewById(R.id.summaryPayment)).setText(cod ? R.string.cash_on_delivery : R.string.cod_not_available);

        final Button placeOrder = findViewById(R.id.placeOrder);
        // Cash on Delivery is the only payment offered, so without it the order cannot be placed
        // at all.
        placeOrder.setEnabled(cod);
        placeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once, so repeated taps cannot post the order twice
                // while the request is under way.
                placeOrder.setEnabled(false);
                // The slot goes to the server as the text the spinner shows.
                placeOrder(slot.getSelectedItem().toString());
            }
        });
    }

    private void placeOrder(final String deliverySlot) {
        progressDialog.show();
        JSONObject order = new JSONObject();
        try {
            // This is an empty string if no uid was ever stored.
            order.put("customer_id", getSharedPreferences("shared", Context.MODE_PRIVATE).getString("uid", ""));
            // The id of the address chosen on the cart screen.
            order.put("address_id", CartFragment.currentAddressId);
            order.put("delivery_slot", deliverySlot);
            order.put("payment_method", "Cash on Delivery");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.shop.example/placeorder", order,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // optString yields an empty string when the server leaves the key out,
                        // never null.
                        order_amount = response.optString("order_amount");
                        Intent intent = new Intent(OrderSummary.this, OrderPlacedActivity.class);
                        intent.putExtra("order_id", response.optString("order_id"));
                        intent.putExtra("delivery_slot", deliverySlot);
                        startActivity(intent);
                        // finish drops the summary, so back cannot return to an order that was
                        // already placed.
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        findViewById(R.id.placeOrder).setEnabled(true); // coming back may try again
                        startActivity(new Intent(OrderSummary.this, CheckNetwork.isInternetAvailable(OrderSummary.this) ? ServerDown.class : InternetUnavailablity.class));
                    }
                });
        // The queue is MainActivity's shared one, created on first use from the application
        // context.
        MainActivity.getRequestQueue(this).add(request);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just closes this activity and returns to whichever screen started it.
        finish();
        return true;
    }
}
