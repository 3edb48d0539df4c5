/*
 * Hosts the address book screen: it inflates a RecyclerView, fetches the user's addresses from the
 * server on every resume, and hands the parsed rows to a new AddressAdapter. The add button opens
 * AddNewAddress. Coming back from it resumes the fragment, which dismisses the progress dialog,
 * re-enables the button and reloads. The user id comes from the "uid" entry of the "shared"
 * preferences, the same source the adapter uses for its default-address call.
 */
package com.box.krude.address;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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

public class AddressFragment extends Fragment {

    private RecyclerView addressRecyclerView;
    /**
     * Replaced with an empty list on each resume and filled by the next successful response; the
     * adapter built from it holds that same reference.
     */
    private List<AddressList> addressList;
    /**
     * Replaced by a fresh AddressAdapter on every successful load instead of being updated in
     * place.
     */
    private RecyclerView.Adapter addressAdapter;
    public Button addAddress;

    public AddressFragment() {
        //Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        //Check network status
        if (!CheckNetwork.isInternetAvailable(getActivity())) //returns true if internet available
        {
            // Without connectivity the error screen opens, but the method carries on and still
            // inflates and returns the view.
            Intent intent = new Intent(getActivity(), InternetUnavailablity.class);

            startActivity(intent);
        }

        View root = inflater.inflate(R.layout.fragment_address, container, false);

        addressRecyclerView = root.findViewById(R.id.addressRecyclerView);
        // setHasFixedSize tells RecyclerView that item changes do not alter its own size, letting
        // it skip full layout passes.
        addressRecyclerView.setHasFixedSize(true);
        addressRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        //Initializing address list
        addressList = new ArrayList<>();

        //Initializing button
        addAddress = root.findViewById(R.id.buttonAddAddress);

        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a double tap from launching the screen twice;
                // onResume re-enables it and dismisses the dialog.
                MainActivity.progressDialog.show();
                addAddress.setEnabled(false);
                Intent intent = new Intent(getActivity().getApplicationContext(), AddNewAddress.class);
                startActivity(intent);

            }
        });


        return root;

    }

    @Override
    public void onResume() {
        // onResume also runs on first display, after onCreateView, so addAddress is already set
        // here.
        MainActivity.progressDialog.dismiss();
        addAddress.setEnabled(true);

        addressList = new ArrayList<>(); // the shown adapter keeps its rows until the new ones arrive
        loadAddressRecyclerViewData();
        super.onResume();
    }

    private void loadAddressRecyclerViewData() {
        // Both callbacks dismiss this dialog before their isAdded check, so it closes even if the
        // fragment has been detached.
        MainActivity.progressDialog.show();

        String user_id;
        SharedPreferences preferences = getActivity().getSharedPreferences("shared", Activity.MODE_PRIVATE);

        user_id = preferences.getString("uid", "");

        //Address list
        String url = "https://www.shopapp.example/address/" + user_id;
        // Expects a JSON array of address objects; for example, one object with default_address 1
        // yields one row whose radio starts checked.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MainActivity.progressDialog.dismiss();
                        if (!isAdded()) return; // the user has left this screen
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // Every key is read with a throwing getter, so one missing or mistyped
                            // field aborts the whole loop and leaves the previously set adapter on
                            // screen.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject addressObject = jsonArray.getJSONObject(i);

                                AddressList address = new AddressList(
                                        addressObject.getInt("address_id"),
                                        addressObject.getString("house_no"),
                                        addressObject.getString("street_1"),
                                        addressObject.getString("street_2"),
                                        addressObject.getString("landmark"),
                                        addressObject.getString("city"),
                                        addressObject.getString("pincode"),
                                        addressObject.getInt("default_address")
                                );
                                addressList.add(address);

                                Log.v("Address id", Integer.toString(addressObject.getInt("address_id")));


                            }

                            // The application context is passed, so the adapter's activity starts
                            // depend on their NEW_TASK flag.
                            addressAdapter = new AddressAdapter(addressList, getActivity().getApplicationContext());

                            addressRecyclerView.setAdapter(addressAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MainActivity.progressDialog.dismiss();
                        if (!isAdded()) return; // the user has left this screen
                        // Unlike the adapter's starts, these use the Activity itself and need no
                        // task flags.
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
        RequestQueue requestQueue = MainActivity.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }
}
