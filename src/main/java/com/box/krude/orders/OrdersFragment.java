/*
 * Shows the signed-in customer's past orders in a vertical list. On view creation it first opens
 * the no-internet screen when offline, then sets up the RecyclerView and queues a GET for orders
 * keyed by the uid stored in the "shared" preferences. The response handler turns each JSON order
 * into an OrdersList entry, appends it to ordersList and attaches an OrdersAdapter, or navigates
 * to the empty-orders destination when the array is empty. MainActivity's shared progress dialog
 * is shown before the request and dismissed in both callbacks, and failures lead to the
 * no-internet or server-down screen depending on connectivity at that moment.
 */
package com.box.krude.orders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.box.krude.CheckNetwork;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.box.krude.errors.InternetUnavailablity;
import com.box.krude.errors.ServerDown;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersFragment extends Fragment
{
    private RecyclerView ordersRecyclerView;
    /**
     * Created empty on every onCreateView and filled only by the response handler, so a recreated
     * view starts from a fresh list rather than adding to old entries.
     */
    private List<OrdersList> ordersList;
    /**
     * Assigned only when at least one order was parsed; it stays null when the empty-orders
     * navigation is taken instead.
     */
    private RecyclerView.Adapter ordersAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // The offline check only launches the error screen and does not return, so the layout is
        // still inflated and the request below is still queued.
        if (!CheckNetwork.isInternetAvailable(getActivity())) {
            startActivity(new Intent(getActivity(), InternetUnavailablity.class));
        }

        View root = inflater.inflate(R.layout.fragment_orders, container, false);
        ordersRecyclerView = root.findViewById(R.id.ordersRecyclerView);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's content
        // changes.
        ordersRecyclerView.setHasFixedSize(true);
        ordersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        ordersList = new ArrayList<>();

        // Called after ordersList is reset and the layout manager is set, because the callbacks
        // add into that list and attach the adapter to this RecyclerView.
        loadOrdersRecyclerViewData(root);

        return root;
    }

    /**
     * Takes root so the empty case can find the NavController from the view hierarchy; it only
     * queues the request on the shared Volley queue and returns, and the list is filled later on
     * the main thread.
     */
    private void loadOrdersRecyclerViewData(View root)
    {
        MainActivity.progressDialog.show();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE);
        // The uid is appended as the last path segment of the orders URL.
        String uid = sharedPreferences.getString("uid", "");
        String url = "https://www.shop.example/getorders/" + uid;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Dismissed before the isAdded check so the dialog closes even when the
                        // fragment has been detached and the rest of the handler is skipped.
                        MainActivity.progressDialog.dismiss();
                        if (!isAdded()) return; // the user has left this screen
                        try {
                            // The body must be a JSON array of order objects; a missing key or
                            // wrong type anywhere throws JSONException, which ends the loop and
                            // skips the adapter step, leaving orders parsed so far in ordersList.
                            JSONArray orders = new JSONArray(response);
                            for (int i = 0; i < orders.length(); i++) {
                                JSONObject orderObject = orders.getJSONObject(i);
                                // The address is joined into one string with comma and space
                                // separators, e.g. house_no 12, street_1 Main Rd, street_2 Block
                                // B, city X, pincode 400001 gives "12, Main Rd, Block B, X,
                                // 400001".
                                OrdersList order = new OrdersList (
                                        orderObject.getString("order_date"),
                                        orderObject.getInt("order_id"),
                                        orderObject.getString("order_status"),
                                        orderObject.getString("payment_method"),
                                        orderObject.getString("house_no") + ", " +
                                                orderObject.getString("street_1") + ", " +
                                                orderObject.getString("street_2") + ", " +
                                                orderObject.getString("city") + ", " +
                                                orderObject.getString("pincode"),
                                        orderObject.getString("delivery_slot"),
                                        orderObject.getDouble("order_amount"),
                                        orderObject.getDouble("subtotal"),
                                        orderObject.getDouble("discount"),
                                        orderObject.getDouble("disc_pct")
                                );

                                ordersList.add(order);
                            }

                            // An empty array sends the user to the empty-orders screen instead of
                            // leaving a blank list.
                            if(ordersList.size() != 0) {
                                ordersAdapter = new OrdersAdapter(ordersList, getActivity().getApplicationContext());
                                ordersRecyclerView.setAdapter(ordersAdapter);
                            } else {
                                Navigation.findNavController(root).navigate(R.id.action_nav_orders_to_nav_empty_orders);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        MainActivity.progressDialog.dismiss();
                        if (!isAdded()) return; // the user has left this screen
                        // Connectivity is checked again at error time to tell an offline device
                        // apart from a failing server.
                        if (!CheckNetwork.isInternetAvailable(getActivity())) {
                            Intent i = new Intent(getActivity(), InternetUnavailablity.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(getActivity(), ServerDown.class);
                            startActivity(i);
                        }
                    }
                }
        );

        // The queue comes from MainActivity and is shared with the other screens that send
        // requests.
        RequestQueue requestQueue = MainActivity.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }
}
