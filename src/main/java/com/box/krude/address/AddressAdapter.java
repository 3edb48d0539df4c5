/*
 * Shows the user's saved addresses in a RecyclerView, one row per AddressList item, and lets the
 * user delete, edit or mark one as default. Delete and default calls go to the server through
 * Volley on the shared queue from MainActivity. MainActivity.progressDialog is shown before that
 * work and dismissed in the callbacks; the edit action shows it and does not dismiss it here.
 * Radio state follows each item's default_address flag until the user taps a row; after that,
 * radioUpdateFlag and lastCheckedPosition decide which single radio is checked. A failed request
 * opens InternetUnavailablity or ServerDown, depending on whether the network check finds
 * connectivity.
 */
package com.box.krude.address;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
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
import com.box.krude.errors.InternetUnavailablity;
import com.box.krude.errors.ServerDown;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {
    /**
     * The constructor stores the caller's list reference, so the delete action's removal also
     * shrinks the list the caller holds.
     */
    private List<AddressList> addressItems;
    /**
     * Used for SharedPreferences, Toasts and starting activities; those starts add
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity, as with
     * the application context AddressFragment passes in.
     */
    private Context context;
    /**
     * Adapter position of the row the user last tapped; it is read only once radioUpdateFlag is 1.
     */
    private int lastCheckedPosition;
    /**
     * At 0 the radios mirror the server's default_address flags; the row click listener sets it to
     * 1 and nothing here resets it, so every later bind checks only lastCheckedPosition.
     */
    private int radioUpdateFlag = 0;

    public AddressAdapter(List<AddressList> addressItems, Context context) {
        this.addressItems = addressItems;
        this.context = context;
    }

    @Override
    public AddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        // Inflating with attachToRoot false lets RecyclerView attach the row itself while still
        // applying the parent's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list, parent, false);
        AddressAdapter.ViewHolder viewHolder = new AddressAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AddressAdapter.ViewHolder holder,@SuppressLint("RecyclerView") final int position) {

        // The house number and first street line share one view, e.g. "12, Park Road", and city
        // and pincode share another, e.g. "Pune - 411001".
        final AddressList addressItem = addressItems.get(position);
        holder.textViewHouseNo.setText(addressItem.getHouse_no() + ", " + addressItem.getStreet_line_1());
        holder.textViewStreetLine2.setText(addressItem.getStreet_line_2());
        holder.textViewLandmark.setText(addressItem.getLandmark());
        holder.textViewCity.setText(addressItem.getCity() + " - " + addressItem.getPincode());

        // Both branches set the checked state explicitly because a recycled holder still carries
        // the state of the row it showed before.
        if(radioUpdateFlag == 0){
            if(addressItem.getDefault_address() == 1){
                holder.radioButtonSelectAddress.setChecked(true);
            }
            else{
                holder.radioButtonSelectAddress.setChecked(false);
            }
        }else{
            // After a tap, exactly the tapped row is checked, whatever the server flags say.
            holder.radioButtonSelectAddress.setChecked(lastCheckedPosition == position);
        }

        holder.buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the root view's context because an AlertDialog needs a
                // window-bearing Activity context, and the adapter's own context may be the
                // application context.
                new AlertDialog.Builder(v.getRootView().getContext(), R.style.MyDialogTheme).setTitle("Delete Address")
                        .setMessage("Are you sure want to remove this address?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                //Delete Address from cloud
                                MainActivity.progressDialog.show();
                                // The id goes into the path, so address 42 gives a GET whose path
                                // ends deleteaddress/42.
                                String url = "https://www.shopapp.example/deleteaddress/" + Integer.toString(addressItem.getAddress_id());
                                Log.v("Address id", Integer.toString(addressItem.getAddress_id()));
                                // The success body is ignored; the listener only dismisses the
                                // progress dialog.
                                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                MainActivity.progressDialog.dismiss();
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                MainActivity.progressDialog.dismiss();
                                                // A failure while connectivity is present is treated
                                                // as the server being down; either error screen
                                                // replaces the current task because of
                                                // FLAG_ACTIVITY_CLEAR_TASK.
                                                if (!CheckNetwork.isInternetAvailable(context)) //returns true if internet available
                                                {
                                                    Intent intent = new Intent(context, InternetUnavailablity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    context.startActivity(intent);

                                                } else {
                                                    Intent intent = new Intent(context, ServerDown.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    context.startActivity(intent);
                                                }
                                            }
                                        });
                                // Enqueueing returns at once and the request runs asynchronously,
                                // so the local removal and refresh below happen right away and do
                                // not wait for the server's reply.
                                RequestQueue requestQueue = MainActivity.getRequestQueue(context);
                                requestQueue.add(stringRequest);


                                //Delete item from address list
                                addressItems.remove(position);

                                //update recyclerView
                                notifyDataSetChanged();
                            }
                        }).setNegativeButton("No", null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        holder.buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the shared progress dialog before launching the edit screen; nothing in
                // this adapter dismisses it on this path.
                MainActivity.progressDialog.show();

                // Passes the row's fields as extras under the keys below; address_id travels as an
                // int and the rest as Strings.
                Intent intent = new Intent(context, UpdateAddressActivity.class);
                // CLEAR_TASK together with NEW_TASK clears the task the edit screen would join, so
                // it starts as the only activity there.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("address_id", addressItem.getAddress_id());
                intent.putExtra("house_no", addressItem.getHouse_no());
                intent.putExtra("street_1", addressItem.getStreet_line_1());
                intent.putExtra("street_2", addressItem.getStreet_line_2());
                intent.putExtra("landmark", addressItem.getLandmark());
                intent.putExtra("city", addressItem.getCity());
                intent.putExtra("pincode", addressItem.getPincode());

                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return addressItems.size();
    }

    /**
     * Holds one row's views; its constructor wires the selection listener once per holder instead
     * of on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewHouseNo, textViewStreetLine2, textViewLandmark,
                textViewCity;
        public Button buttonRemove, buttonEdit;
        public RadioButton radioButtonSelectAddress;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewHouseNo = itemView.findViewById(R.id.textviewHouseNo);
            textViewStreetLine2 = itemView.findViewById(R.id.textviewStreetline2);
            textViewLandmark = itemView.findViewById(R.id.textviewLandmark);
            textViewCity = itemView.findViewById(R.id.textviewCity);
            buttonRemove = itemView.findViewById(R.id.buttonRemove);
            buttonEdit = itemView.findViewById(R.id.buttonEdit);
            radioButtonSelectAddress = itemView.findViewById(R.id.radioButtonSelectAddress);

            // One listener serves both the whole row and its radio button, so a tap on either
            // selects that address.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.progressDialog.show();

                    // The position is read at click time rather than captured at bind.
                    lastCheckedPosition = getAdapterPosition();
                    // The server call is queued before the flag flips; the progress dialog shown
                    // above is dismissed in setDefaultAddress's callbacks.
                    setDefaultAddress(addressItems.get(lastCheckedPosition).getAddress_id());
                    radioUpdateFlag = 1;
                    // Rebinding every row clears the previously checked radio and checks the
                    // tapped one.
                    notifyDataSetChanged();
                }
            };

            itemView.setOnClickListener(clickListener);
            radioButtonSelectAddress.setOnClickListener(clickListener);
        }
    }

    /**
     * Marks address_id as the user's default on the server with a GET, taking the user id from the
     * "uid" entry of the "shared" preferences. For example, user u7 and address 42 give a path
     * ending setdefault/u7/42. On success it dismisses the progress dialog and shows a Toast; on
     * failure it opens an error screen, as the delete action does.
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
                        MainActivity.progressDialog.dismiss();
                        Toast.makeText(context, "DEFAULT ADDRESS UPDATED", Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MainActivity.progressDialog.dismiss();
                        if(!CheckNetwork.isInternetAvailable(context)) //returns true if internet available
                        {
                            Intent intent = new Intent(context, InternetUnavailablity.class);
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
