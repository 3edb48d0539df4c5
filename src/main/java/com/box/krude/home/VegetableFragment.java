/*
 * Shows one category's products for the user whose id is stored under "uid" in the "shared"
 * preferences file. onCreateView prepares a vertical RecyclerView and an empty list, then
 * loadRecyclerViewData sends one GET through MainActivity's request queue. The response array
 * becomes ProductList rows, which are handed to a new ProductAdapter together with the fragment's
 * root view. The shared MainActivity.progressDialog is shown before the request and dismissed in
 * both callbacks. A failed request opens InternetUnavailablity when the device is offline and
 * ServerDown otherwise.
 */
package com.box.krude.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the products of one category (vegetables, fruits, herbs or dairy) for the stored user,
 * fetched once each time the view is created.
 */
public class VegetableFragment extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private List<ProductList> productList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Launching the offline screen does not return early, so the layout is still inflated and
        // the request is still queued below.
        if (!CheckNetwork.isInternetAvailable(getActivity())) //returns true if internet available
        {
            Intent intent = new Intent(getActivity(), InternetUnavailablity.class);
            startActivity(intent);
        }
        View view = inflater.inflate(R.layout.fragment_vegetable, container, false);


        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);


        // Keeps up to 50 off-screen rows bound, so scrolling back to them does not rebind them.
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // A new list is made each time the view is created, so rows from an earlier view are not
        // carried over.
        productList = new ArrayList<>();

        loadRecyclerViewData(view);

        return view;
    }

    private void loadRecyclerViewData(final View view) {
        MainActivity.progressDialog.show();
        // When no user id is stored, uid falls back to an empty string and the last path segment
        // of the URL is empty.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE);
        String uid = sharedPreferences.getString("uid", "");
        // The destination's "category" argument names the list: vegetables, fruits, herbs or dairy.
        String url = "https://www.grocer.example/products/" + requireArguments().getString("category") + "/" + uid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before the isAdded check so that it never stays up after
                // the fragment has been detached.
                MainActivity.progressDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen

                try {
                    JSONArray array = new JSONArray(response);

                    for (int i=0;i<array.length();i++)
                    {

                        // Every element must carry all nine keys, because getInt and getString
                        // throw JSONException on a missing key. That exception ends the loop
                        // before the adapter is set, so nothing is shown.
                        JSONObject jsonObject = array.getJSONObject(i);
                        ProductList data = new ProductList(
                                jsonObject.getInt("product_id"),
                                jsonObject.getString("product_name"),
                                jsonObject.getString("product_image"),
                                jsonObject.getString("qty_codes"),
                                jsonObject.getString("qty_values"),
                                jsonObject.getString("prices"),
                                jsonObject.getInt("cart_qty"),
                                jsonObject.getInt("cart_qty_id"),
                                jsonObject.getInt("position")
                        );
                        productList.add(data);
                    }
                    // The adapter is built once, after every row is added, and gets the
                    // application context rather than the activity.
                    adapter = new ProductAdapter(productList,getActivity().getApplicationContext(),view);
                    recyclerView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MainActivity.progressDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                // Connectivity is checked again at error time to tell a dropped connection apart
                // from a server-side failure.
                if(!CheckNetwork.isInternetAvailable(getActivity())) //returns true if internet available
                {
                    Intent intent = new Intent(getActivity(), InternetUnavailablity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(getActivity(), ServerDown.class);
                    startActivity(intent);

                }
            }

        });

        MainActivity.getRequestQueue(getContext()).add(stringRequest);
    }


}
