/*
 * Confirmation screen shown after an order is placed. It prints the order id and delivery slot
 * from intent extras, and the bill amount from the static OrderSummary.order_amount. Half a second
 * after onCreate, it loads the ordered items with the same getorderdetails request and row
 * building as OrderDetailsActivity, into an OrderDetailsAdapter. Both back and up start
 * MainActivity. Failures open InternetUnavailablity when offline and ServerDown otherwise.
 */
package com.box.krude.orders;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.box.krude.CheckNetwork;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.box.krude.cart.OrderSummary;
import com.box.krude.errors.InternetUnavailablity;
import com.box.krude.errors.ServerDown;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPlacedActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    private RecyclerView orderDetailsRecyclerView;
    private RecyclerView.Adapter orderDetailsAdapter;
    private List<OrderDetailsList> orderDetailsList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This check only launches the offline screen; the layout, labels and delayed load below
        // still run.
        if (!CheckNetwork.isInternetAvailable(this)) //returns true if internet available
        {
            Intent intent = new Intent(OrderPlacedActivity.this, InternetUnavailablity.class);
            startActivity(intent);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_placed);

        progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        progressDialog.setMessage("Loading data...");
        progressDialog.setCanceledOnTouchOutside(false);

        orderDetailsRecyclerView = findViewById(R.id.orderPlacedRecyclerView);

        orderDetailsRecyclerView.setHasFixedSize(true);

        orderDetailsRecyclerView.setItemViewCacheSize(50);
        orderDetailsRecyclerView.setDrawingCacheEnabled(true);
        orderDetailsRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        orderDetailsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        orderDetailsList = new ArrayList<>();

        TextView orderIdTextView = findViewById(R.id.textViewOrderId);
        TextView netAmountTextView = findViewById(R.id.textViewTotalAmount);
        TextView deliverySlotTextView = findViewById(R.id.textViewDeliverySlot);

        orderIdTextView.setText("Order ID : " + getIntent().getStringExtra("order_id"));
        // The bill amount is read from static state held by OrderSummary, not from the intent, so
        // it shows whatever that field holds when this screen opens.
        netAmountTextView.setText("Bill Amount : \u20B9 " + OrderSummary.order_amount);
        deliverySlotTextView.setText("Delivery Slot : " + getIntent().getStringExtra("delivery_slot"));


        // The Handler is created on the main thread here, so the load runs on the UI thread 500 ms
        // later, after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) { // no dialog on a window that has gone
                    loadOrderDetailsRecyclerViewData();
                }
            }
        }, 500);
    }

    private void loadOrderDetailsRecyclerViewData() {

        progressDialog.show();
        String orderId = getIntent().getStringExtra("order_id");
        String url = "https://www.grocer.example/getorderdetails/" + orderId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject jsonObject = array.getJSONObject(i);
                        // Rows are built the same way as on the details screen: item_price "40"
                        // with order_qty 2 gives a net price of 80.0 and the label qty_val
                        // followed by " X 2".
                        OrderDetailsList data = new OrderDetailsList(
                                jsonObject.getString("product_image"),
                                jsonObject.getString("product_name"),
                                jsonObject.getString("qty_val") + " X " + jsonObject.getString("order_qty"),
                                new BigDecimal(jsonObject.getString("item_price")).multiply(new BigDecimal(jsonObject.getInt("order_qty"))).doubleValue()
                        );
                        orderDetailsList.add(data);

                    }
                    // These lines are reached only when every element has parsed.
                    orderDetailsAdapter = new OrderDetailsAdapter(orderDetailsList, getApplicationContext());
                    orderDetailsRecyclerView.setAdapter(orderDetailsAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed after parsing, whether it succeeded or a JSONException
                // was caught, so it stays up while the rows are built.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if(!CheckNetwork.isInternetAvailable(getApplicationContext())) //returns true if internet available
                {
                    Intent intent = new Intent(getApplicationContext(), InternetUnavailablity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(), ServerDown.class);
                    startActivity(intent);

                }
            }

        });

        MainActivity.getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity instead of returning to the screens that opened this one; super
        // is not called, so this activity is not finished.
        Intent mainIntent = new Intent(OrderPlacedActivity.this, MainActivity.class);
        startActivity(mainIntent);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow takes the same path as back.
        onBackPressed();
        return true;
    }
}
