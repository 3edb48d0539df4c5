/*
 * Shows every product from the server in a searchable list. onCreateView sets up the RecyclerView
 * and calls loadRecyclerViewData. Its response listener parses products into productList and only
 * then creates the ProductAdapter, so until that point adapter is null and typed queries are
 * ignored. Each change to the query filters the adapter by product name. A failed request opens
 * either the no-internet screen or the server-down screen.
 */
package com.box.krude.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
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

public class SearchFragment extends Fragment {
    private RecyclerView recyclerView;
    private List<ProductList> productList;
    private SearchView searchView;
    private ProductAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The error screen is opened but setup continues, so the product request is still sent.
        if(!CheckNetwork.isInternetAvailable(getActivity())) //returns true if internet available
        {
            Intent intent = new Intent(getActivity(),InternetUnavailablity.class);
            startActivity(intent);
        }
        final View view = inflater.inflate(R.layout.fragment_search, container, false);
        searchView = view.findViewById(R.id.searchView);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 50 off-screen rows bound, so scrolling back to them reuses them without
        // rebinding their spinners and button listeners.
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        productList = new ArrayList<>();
        loadRecyclerViewData(view);  //server requests
        //search actions
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s){
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s){
                if (adapter != null) { //adapter exists only after products are loaded
                    adapter.getFilter().filter(s);
                }
                return false;
            }
        });
        return view;
    }

    private void loadRecyclerViewData(final View view){ //gets all products from server
        // Uses the dialog shared through MainActivity. Both listeners dismiss it before their
        // isAdded check, so it closes even after the user has left this screen.
        MainActivity.progressDialog.show(); //shows loading icon
        String url= "https://www.grocer.example/products/" +getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE).getString("uid", ""); //websevice path
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response){
                        Log.d("search", "response");
                        MainActivity.progressDialog.dismiss(); //disables loading
                        if (!isAdded()) return; // the user has left this screen
                        try{
                            // Each element needs all nine keys. A missing or mistyped one throws,
                            // the adapter is never created, the list stays empty and typing does
                            // nothing.
                            JSONArray array = new JSONArray(response);
                            for(int i=0 ; i<array.length() ;i++){
                                JSONObject jsonObject = array.getJSONObject(i);
                                ProductList productData = new ProductList(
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
                                productList.add(productData);
                            }
                            // Created after the loop so its full-list snapshot holds every
                            // product. The application context serves its spinner adapters and
                            // preference reads, and the view is passed on to its cart requests.
                            adapter = new ProductAdapter(productList,getActivity().getApplicationContext(), view); //creates a new product list class instance
                            recyclerView.setAdapter(adapter); //shows the recycle view
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error){ //listener for error responses
                        MainActivity.progressDialog.dismiss();
                        if (!isAdded()) return; // the user has left this screen
                        Log.d("search", "error");
                        // Connectivity is checked again at failure time to choose between the two
                        // error screens.
                        if(!CheckNetwork.isInternetAvailable(getActivity())){ //opens internet unavailability class if internet is away
                            Intent intent = new Intent(getActivity(),InternetUnavailablity.class);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getActivity(),ServerDown.class); //opens server down class in case of other errors
                            startActivity(intent);
                        }
                    }
                });
        // Volley calls both listeners on the main thread, after this method has returned.
        RequestQueue requestQueue = MainActivity.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }
}
