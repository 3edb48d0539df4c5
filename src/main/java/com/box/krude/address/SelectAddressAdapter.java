/*
 * Lists addresses for the cart's address picker and applies the one the user taps to the cart.
 * Binding only copies three preformatted strings into each row. The row click listener, set once
 * per holder, writes the chosen address into static fields of CartFragment, closes its dialog and
 * tells the server to make that address the default. CartFragment's static currentAddress and
 * dialog must be set before any row can be tapped.
 */
package com.box.krude.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.box.krude.CheckNetwork;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.box.krude.cart.CartFragment;
import com.box.krude.errors.InternetUnavailablity;
import com.box.krude.errors.ServerDown;

import java.util.List;

public class SelectAddressAdapter extends RecyclerView.Adapter<SelectAddressAdapter.ViewHolder> {
    /**
     * Items arrive with their text already split into primary, secondary and city-pincode parts;
     * the adapter only joins them on click.
     */
    private List<SelectAddressList> selectAddressItems;
    private Context context;

    public SelectAddressAdapter(List<SelectAddressList> selectAddressItems, Context context) {
        this.selectAddressItems = selectAddressItems;
        this.context = context;
    }

    @Override
    public SelectAddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_address_list, parent, false);
        SelectAddressAdapter.ViewHolder viewHolder = new SelectAddressAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SelectAddressAdapter.ViewHolder holder, int position) {

        SelectAddressList selectAddressItem = selectAddressItems.get(position);

        holder.textViewPrimaryAddress.setText(selectAddressItem.getAddress_primary());
        holder.textViewSecondaryAddress.setText(selectAddressItem.getAddress_secondary());
        holder.textViewCityPincode.setText(selectAddressItem.getCity_pincode());

    }

    @Override
    public int getItemCount() {
        return selectAddressItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView textViewPrimaryAddress, textViewSecondaryAddress, textViewCityPincode;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewPrimaryAddress = itemView.findViewById(R.id.textviewAddressPrimary);
            textViewSecondaryAddress = itemView.findViewById(R.id.textviewAddressSecondary);
            textViewCityPincode = itemView.findViewById(R.id.textviewCityPincode);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read when the row is clicked, not captured at bind, so it
                    // follows the row's current place in the list.
                    final int position = getAdapterPosition();

                    // Joins the three parts with commas: "12 Park Road", "Near School" and "Pune
                    // 411001" become "12 Park Road, Near School, Pune 411001". The result is both
                    // displayed and stored as the cart's address string.
                    String currentAddressInString = selectAddressItems.get(position).getAddress_primary() + ", "
                            + selectAddressItems.get(position).getAddress_secondary() + ", "
                            + selectAddressItems.get(position).getCity_pincode();

                    CartFragment.currentAddress.setText(currentAddressInString);
                    CartFragment.currAddress = currentAddressInString;
                    // The id must be stored before the setDefaultAddress call below, which reads
                    // it back from CartFragment.
                    CartFragment.currentAddressId = selectAddressItems.get(position).getAddress_id();
                    // The dialog closes at once while the server update carries on in the
                    // background.
                    CartFragment.dialog.dismiss();

                    setDefaultAddress(CartFragment.currentAddressId);

                    // Copies the row's cod_available value to CartFragment during the same click,
                    // before any server response can be delivered.
                    CartFragment.cod_available = selectAddressItems.get(position).getCod_available();
                }
            });

        }
    }

    /**
     * Makes the same server call as AddressAdapter.setDefaultAddress but leaves
     * MainActivity.progressDialog alone. On success it shows a Toast; on failure it opens
     * InternetUnavailablity or ServerDown in a cleared task.
     */
    public void setDefaultAddress(int address_id){
        String user_id;
        SharedPreferences preferences = context.getSharedPreferences("shared", Activity.MODE_PRIVATE);
        user_id = preferences.getString("uid", "");

        String url = "https://www.shopapp.example/address/setdefault/"+user_id+"/"+address_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(context, "DEFAULT ADDRESS UPDATED", Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(!CheckNetwork.isInternetAvailable(context)) //returns true if internet available
                        {
                            Intent intent = new Intent(context, InternetUnavailablity.class);
                            // NEW_TASK is needed because the stored context need not be an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);

                        }
                        else
                        {
                            Intent intent = new Intent(context, ServerDown.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    }
                });
        RequestQueue requestQueue = MainActivity.getRequestQueue(context);
        requestQueue.add(stringRequest);

    }
}
