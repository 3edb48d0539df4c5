/*
 * Shows the customer's cart, its total and the delivery address, and lets checkout start only when
 * both are acceptable. Building the view shows the progress dialog and sends the cart list request
 * at once, the default address request after 250 ms and the total request after 500 ms, and the
 * total's reply dismisses the dialog. An empty cart navigates to EmptyCartFragment; otherwise the
 * rows go to CartAdapter, whose buttons send changes back through CartItem. The address popup is
 * one Dialog whose list showDialog refetches on each open and on every resume. The total, address
 * and COD flag sit in static fields, so they outlive this fragment instance.
 */
package com.box.krude.cart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.box.krude.CheckNetwork;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.box.krude.address.AddNewAddress;
import com.box.krude.address.SelectAddressAdapter;
import com.box.krude.address.SelectAddressList;
import com.box.krude.errors.InternetUnavailablity;
import com.box.krude.errors.ServerDown;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment {

    private RecyclerView cartRecyclerView;
    private List<CartList> cartList;
    /**
     * Static so the static loadCartPrice can write to it; it holds the label of the most recently
     * created view.
     */
    public static TextView cartPrice;
    private RecyclerView.Adapter cartAdapter;
    /**
     * The total exactly as shown, with the rupee prefix, for example "₹ 120.50".
     */
    public static String cartvalue;

    /**
     * Parsed cart total; checkout needs at least 75.
     */
    public static float subTotal;
    public Button checkout;
    /**
     * Id of the default address, set together with currAddress and cod_available by
     * loadDefaultAddress.
     */
    public static int currentAddressId;
    public static TextView currentAddress;
    public static String currAddress;
    public Button popupAddAddress;
    private List<SelectAddressList> selectAddressList;
    /**
     * The address popup, built once per created view and reused by both address buttons.
     */
    public static Dialog dialog;
    public static RecyclerView selectAddressRecyclerView;
    public static RecyclerView.Adapter selectAddressAdapter;
    /**
     * COD flag of the default address as an int; checkout passes it to OrderSummary as a string
     * extra.
     */
    public static int cod_available;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The offline screen is started, but the view below is still built.
        if (!CheckNetwork.isInternetAvailable(getActivity())) {
            Intent i = new Intent(getActivity(), InternetUnavailablity.class);
            startActivity(i);
        }

        View root = inflater.inflate(R.layout.fragment_cart, container, false);

        cartRecyclerView = root.findViewById(R.id.cartRecyclerView);
        cartRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        cartList = new ArrayList<>();
        selectAddressList = new ArrayList<>();

        // Created before the popup exists; showDialog attaches it to the popup's list once
        // addresses arrive.
        selectAddressAdapter = new SelectAddressAdapter(selectAddressList, getActivity().getApplicationContext());

        cartPrice = root.findViewById(R.id.cartPrice);
        currentAddress = root.findViewById(R.id.currentAddress);

        // Tapping the address label opens the popup, wires its add-address button and refetches
        // the addresses.
        currentAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.show();
                popupAddAddress = dialog.findViewById(R.id.popupAddAddress);
                popupAddAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MainActivity.progressDialog.show();
                        // For 1000 ms the button stays disabled, so taps in that window start no
                        // second AddNewAddress.
                        popupAddAddress.setEnabled(false);

                        Handler handler = new Handler();

                        Runnable enableAddAddress = new Runnable() {
                            public void run() {
                                popupAddAddress.setEnabled(true);
                            }
                        };
                        handler.postDelayed(enableAddAddress, 1000);
                        Intent addAddressIntent = new Intent(getContext(), AddNewAddress.class);
                        startActivity(addAddressIntent);
                    }
                });

                showDialog();
            }
        });

        // Runnables posted here run on the main thread only after onCreateView returns, so the
        // dialog built below exists before any of them runs.
        MainActivity.progressDialog.show();
        loadCartRecyclerViewData(root);
        Handler handler = new Handler();

        Runnable loadAddress = new Runnable() {
            public void run() {
                if (isAdded()) { // an empty cart may have gone to the empty-cart screen already
                    loadDefaultAddress();
                }
            }
        };
        handler.postDelayed(loadAddress, 250);

        Runnable loadPrice = new Runnable() {
            public void run() {
                loadCartPrice(root.getContext()); // the view's context outlives a fragment gone to the empty cart
            }
        };
        handler.postDelayed(loadPrice, 500);

        // Built after the delayed loads are posted but before they run, because they wait for the
        // main thread.
        dialog = new Dialog(getContext());
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.select_address_popup);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        selectAddressRecyclerView = dialog.findViewById(R.id.popupAddressRecyclerView);
        selectAddressRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        selectAddressRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Opens the same popup as the address label, except that it does not show the progress
        // dialog before AddNewAddress.
        Button buttonSelectAddress = root.findViewById(R.id.buttonSelectAddress);

        buttonSelectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.show();
                popupAddAddress = dialog.findViewById(R.id.popupAddAddress);
                popupAddAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupAddAddress.setEnabled(false);

                        Handler handler = new Handler();

                        Runnable enableAddAddress = new Runnable() {
                            public void run() {
                                popupAddAddress.setEnabled(true);
                            }
                        };
                        handler.postDelayed(enableAddAddress, 1000);
                        Intent addAddressIntent = new Intent(getContext(), AddNewAddress.class);
                        startActivity(addAddressIntent);
                    }
                });
                showDialog();

            }
        });

        checkout = root.findViewById(R.id.buttonToCheckout);
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checkout needs a subTotal of at least 75 and an address label that is not the
                // placeholder text. For example, a subTotal of 74.5 shows the minimum-amount toast
                // whatever the address, and 80 with the placeholder shows the add-address toast.
                if (subTotal >= 75 && !String.valueOf(currentAddress.getText()).equals("Select delivery address")) {
                    // Disabled so that repeated taps open only one OrderSummary; onResume enables
                    // it again.
                    checkout.setEnabled(false);
                    Intent orderIntent = new Intent(getContext(), OrderSummary.class);
                    orderIntent.putExtra("cod_available", String.valueOf(cod_available));
                    startActivity(orderIntent);
                } else if (subTotal < 75) {
                    Toast.makeText(getContext(), " Minimum order amount is ₹ 75 ", Toast.LENGTH_LONG).show();
                } else if (String.valueOf(currentAddress.getText()).equals("Select delivery address")) {
                    Toast.makeText(getContext(), "Add delivey address!", Toast.LENGTH_LONG).show();
                }
            }
        });

        return root;
    }

    /**
     * Each return to this screen, for example after AddNewAddress, re-enables checkout and
     * refetches the address list so that a new address shows up in the popup.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkout.setEnabled(true);
        showDialog();
        // Redraws the list the adapter holds now; the refetch started just above replaces it when
        // its reply arrives.
        selectAddressAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the cart rows for the stored uid and then either shows them or navigates to the
     * empty-cart screen; view is the fragment root, used both for navigation and as CartAdapter's
     * cart view.
     */
    private void loadCartRecyclerViewData(final View view) {

        SharedPreferences shared = getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE);

        String url = "https://www.shop.example/products/cart/" + shared.getString("uid", "");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return; // the user has left this screen

                        //converting the string to json array object
                        try {
                            // A reply that is not a JSON array, or a row that lacks a field, ends
                            // parsing here: no adapter is set and any rows already parsed stay in
                            // cartList.
                            JSONArray array = new JSONArray(response);

                            for (int i = 0; i < array.length(); i++) {

                                //getting product object from json array
                                JSONObject product = array.getJSONObject(i);

                                //adding the product to product list
                                CartList cartlist = new CartList(
                                        product.getInt("product_id"),
                                        product.getString("product_name"),
                                        product.getString("product_image"),
                                        product.getInt("cart_qty"),
                                        product.getDouble("product_price"),
                                        product.getInt("qty_id"),
                                        product.getString("qty_val")
                                );

                                // cartList is created anew with each view, so a reload does not
                                // repeat rows.
                                cartList.add(cartlist);
                            }

                            Log.v("cartsize", String.valueOf(cartList.size()));

                            //creating adapter object and setting it to recyclerview
                            if (cartList.size() == 0) {
                                // Nothing on this path dismisses the progress dialog; the delayed
                                // total load does that.
                                Navigation.findNavController(view)
                                        .navigate(R.id.action_nav_cart_to_nav_empty_cart);
                            } else {
                                // The adapter shares this cartList instance, so the rows it
                                // removes are gone from this list too.
                                cartAdapter = new CartAdapter(cartList, getActivity().getApplicationContext(), view);
                                cartRecyclerView.setAdapter(cartAdapter);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Dismissed before the isAdded check, so the spinner is cleared even when
                        // the screen has been left.
                        MainActivity.progressDialog.dismiss();
                        if (!isAdded()) return; // the user has left this screen
                        // No connection leads to the offline screen; any other failure is treated
                        // as the server being down.
                        if (!CheckNetwork.isInternetAvailable(getActivity())) {
                            Intent i = new Intent(getActivity(), InternetUnavailablity.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(getActivity(), ServerDown.class);
                            startActivity(i);
                        }
                    }
                });

        //adding our stringrequest to queue
        MainActivity.getRequestQueue(getContext()).add(stringRequest);
    }

    /**
     * Static and driven only by the given context, so it can run after this fragment has gone; its
     * result goes into the static subTotal, cartvalue and cartPrice.
     */
    public static void loadCartPrice(final Context context) {

        SharedPreferences shared = context.getSharedPreferences("shared", Context.MODE_PRIVATE);

        String url = "https://www.shop.example/products/cartprice/" + shared.getString("uid", "");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            // Expects an array whose first object carries cart_total as a string;
                            // for example "120.50" gives a subTotal of 120.5 and the label "₹
                            // 120.50".
                            JSONArray array = new JSONArray(response);

                            //getting the cart total object from json array
                            JSONObject product = array.getJSONObject(0);

                            subTotal = Float.valueOf(product.getString("cart_total"));

                            String cartVal = "₹ " + product.getString("cart_total");

                            cartPrice.setText(cartVal);
                            cartvalue = cartVal;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Dismissed whether or not parsing succeeded; this is the spinner that
                        // onCreateView showed.
                        MainActivity.progressDialog.dismiss();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MainActivity.progressDialog.dismiss();
                        // Same routing as the cart list error, but started through the given
                        // context instead of the fragment.
                        if (!CheckNetwork.isInternetAvailable(context)) {
                            Intent i = new Intent(context, InternetUnavailablity.class);
                            context.startActivity(i);
                        } else {
                            Intent i = new Intent(context, ServerDown.class);
                            context.startActivity(i);
                        }
                    }
                });

        //adding our stringrequest to queue
        MainActivity.getRequestQueue(context).add(stringRequest);
    }

    /**
     * Refetches the customer's saved addresses into the popup's list; it runs on each popup open
     * and on each resume.
     */
    public void showDialog() {

        SharedPreferences shared = getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE);

        String url = "https://www.shop.example/address/" + shared.getString("uid", "");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            // Cleared before parsing so that repeated calls replace the addresses
                            // instead of duplicating them.
                            selectAddressList.clear();
                            JSONArray array = new JSONArray(response);

                            // Each row gets three comma-joined lines; for example house_no "12"
                            // and street_1 "Main Rd" become "12, Main Rd".
                            for (int i = 0; i < array.length(); i++) {

                                //getting address object from json array
                                JSONObject product = array.getJSONObject(i);

                                //adding the address to address list
                                SelectAddressList addresslist = new SelectAddressList(
                                        product.getInt("address_id"),
                                        product.getString("house_no") + ", " + product.getString("street_1"),
                                        product.getString("street_2") + ", " + product.getString("landmark"),
                                        product.getString("city") + ", " + product.getString("pincode"),
                                        product.getInt("cod_available")
                                );
                                selectAddressList.add(addresslist);
                            }
                            //setting the adapter to recyclerview
                            selectAddressRecyclerView.setAdapter(selectAddressAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return; // the user has left this screen

                        if (!CheckNetwork.isInternetAvailable(getActivity())) {
                            Intent i = new Intent(getActivity(), InternetUnavailablity.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(getActivity(), ServerDown.class);
                            startActivity(i);
                        }
                    }
                });

        //adding our stringrequest to queue
        MainActivity.getRequestQueue(requireContext()).add(stringRequest);
    }

    /**
     * Fetches the default address, shows it joined on one line, and stores its id and COD flag; it
     * runs 250 ms after the view is built.
     */
    public void loadDefaultAddress() {

        SharedPreferences shared = getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE);

        String url = "https://www.shop.example/defaultaddress/" + shared.getString("uid", "");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray array = new JSONArray(response);

                            // An empty array throws here, which leaves the label and the stored
                            // fields as they were.
                            JSONObject product = array.getJSONObject(0);

                            String val = product.getString("house_no") + ", " + product.getString("street_1") + ", " +
                                    product.getString("street_2") + ", " + product.getString("landmark") + ", " +
                                    product.getString("city") + ", " + product.getString("pincode");

                            // The checkout check reads this label, so once it holds a real address
                            // the address condition passes.
                            currentAddress.setText(val);
                            currAddress = val;
                            currentAddressId = product.getInt("address_id");
                            cod_available = product.getInt("cod_available");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Dismissed before the isAdded check, as in the cart list error path.
                        MainActivity.progressDialog.dismiss();
                        if (!isAdded()) return; // the user has left this screen
                        if (!CheckNetwork.isInternetAvailable(getContext())) {
                            Intent i = new Intent(getActivity(), InternetUnavailablity.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(getActivity(), ServerDown.class);
                            startActivity(i);
                        }
                    }
                });

        //adding our stringrequest to queue
        MainActivity.getRequestQueue(getContext().getApplicationContext()).add(stringRequest);
    }

}
