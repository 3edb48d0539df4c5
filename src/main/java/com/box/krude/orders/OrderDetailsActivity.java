/*
 * Shows the items of one order, whose id arrives as the "order_id" string extra. onCreate sets up
 * the activity's own progress dialog and a vertical list. loadOrderDetailsRecyclerViewData then
 * fetches the order's items with one GET through MainActivity's request queue and turns each item
 * into an OrderDetailsList row for OrderDetailsAdapter. Both back and the up arrow start
 * MainActivity. Request failures open InternetUnavailablity when offline and ServerDown otherwise.
 */
package com.box.krude.orders;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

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
import com.box.krude.errors.InternetUnavailablity;
import com.box.krude.errors.ServerDown;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    private RecyclerView orderDetailsRecyclerView;
    private RecyclerView.Adapter orderDetailsAdapter;
    private List<OrderDetailsList> orderDetailsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This check runs before super.onCreate and only launches the offline screen; the setup
        // and the request below still run.
        if (!CheckNetwork.isInternetAvailable(this)) //returns true if internet available
        {
            Intent intent = new Intent(OrderDetailsActivity.this, InternetUnavailablity.class);
            startActivity(intent);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // The dialog belongs to this activity, unlike the fragment lists, which share
        // MainActivity.progressDialog.
        progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        progressDialog.setMessage("Loading data...");
        progressDialog.setCanceledOnTouchOutside(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        orderDetailsRecyclerView = findViewById(R.id.orderDetailsRecyclerView);

        orderDetailsRecyclerView.setHasFixedSize(true);
        orderDetailsRecyclerView.setItemViewCacheSize(50);
        orderDetailsRecyclerView.setDrawingCacheEnabled(true);
        orderDetailsRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        orderDetailsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        orderDetailsList = new ArrayList<>();

        loadOrderDetailsRecyclerViewData();
    }

    private void loadOrderDetailsRecyclerViewData() {
        progressDialog.show();
        // getStringExtra returns null when the extra is absent, and string concatenation then puts
        // the text "null" into the URL.
        String orderId = getIntent().getStringExtra("order_id");
        String url = "https://www.grocer.example/getorderdetails/" + orderId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed first, so it closes whether or not the body parses.
                progressDialog.dismiss();
                try {
                    JSONArray array = new JSONArray(response);

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject jsonObject = array.getJSONObject(i);
                        // The quantity label joins two fields: qty_val "500g" and order_qty "3"
                        // give "500g X 3". The net price multiplies item_price by the quantity in
                        // BigDecimal, so the decimal string is not rounded before multiplying:
                        // "12.50" times 3 gives 37.50, which becomes 37.5 once turned into a
                        // double.
                        OrderDetailsList data = new OrderDetailsList(
                                jsonObject.getString("product_image"),
                                jsonObject.getString("product_name"),
                                jsonObject.getString("qty_val") + " X " + jsonObject.getString("order_qty"),
                                new BigDecimal(jsonObject.getString("item_price")).multiply(new BigDecimal(jsonObject.getInt("order_qty"))).doubleValue()
                        );
                        orderDetailsList.add(data);
                        // Each row's label, name and net price are written to the verbose log
                        // under the tag ORDER_X.
                        Log.v("ORDER_X", data.getProduct_qty());
                        Log.v("ORDER_X", data.getProduct_name());
                        Log.v("ORDER_X", Double.toString(data.getNet_price()));

                    }
                    // The adapter is set only when every element has parsed; a JSONException skips
                    // these lines and leaves the list without an adapter.
                    orderDetailsAdapter = new OrderDetailsAdapter(orderDetailsList, getApplicationContext());
                    orderDetailsRecyclerView.setAdapter(orderDetailsAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        // super is not called, so back does not finish this activity; MainActivity is started on
        // top of it.
        Intent mainIntent = new Intent(OrderDetailsActivity.this, MainActivity.class);
        startActivity(mainIntent);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow takes the same path as back and reports the event as handled.
        onBackPressed();
        return true;
    }
}
