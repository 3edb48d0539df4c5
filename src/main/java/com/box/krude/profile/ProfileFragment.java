/*
 * Shows the customer's name, email and phone and offers sign-out and a way to edit the profile.
 * onCreateView binds the views and wires both buttons, and onResume fetches the profile each time
 * the fragment resumes, so details saved in UpdateProfileActivity appear on return. getUserProfile
 * reads the uid from the "shared" preferences, GETs the customer details and fills the four
 * TextViews while MainActivity's shared progress dialog is shown. Logout signs out through
 * FirebaseUI, blanks the stored uid, number and name, then opens LoginActivity in a fresh task.
 */
package com.box.krude.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.box.krude.CheckNetwork;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.box.krude.auth.LoginActivity;
import com.box.krude.errors.InternetUnavailablity;
import com.box.krude.errors.ServerDown;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment
{
    /**
     * Bound in onCreateView and written later by the profile response handler, which assumes they
     * are already set.
     */
    TextView firstName, lastName, email, phone;
    /**
     * Kept as a field because onResume re-enables it after the edit screen returns, so
     * onCreateView must have bound it before the first onResume.
     */
    public Button updtProfile;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // Only launches the error screen and does not return, so the view is still built and
        // onResume still fetches the profile.
        if (!CheckNetwork.isInternetAvailable(getActivity())) {
            startActivity(new Intent(getActivity(), InternetUnavailablity.class));
        }

        View root = inflater.inflate(R.layout.fragment_profile, container, false);

        firstName = root.findViewById(R.id.firstName);
        lastName = root.findViewById(R.id.lastName);
        email = root.findViewById(R.id.email);
        phone = root.findViewById(R.id.phone);

        Button logout = root.findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up while FirebaseUI signs out; the completion listener then
                // replaces this screen with LoginActivity.
                MainActivity.progressDialog.show();
                AuthUI.getInstance()
                        .signOut(getContext())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // The uid, number and name are overwritten with empty strings
                                // rather than removed, so later reads with an empty default get
                                // the same value either way.
                                editor.putString("uid", "");
                                editor.putString("number", "");
                                editor.putString("name", "");
                                editor.apply();

                                Intent i = new Intent(getActivity().getApplication(), LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back
                                // from the login screen cannot return to this signed-in screen.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("EXIT", true);
                                startActivity(i);
                            }
                        });
            }
        });

        updtProfile = root.findViewById(R.id.updateProfile);
        updtProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared dialog stays up until UpdateProfileActivity's profile request
                // answers, because that activity dismisses the same static dialog.
                MainActivity.progressDialog.show();
                // Disabled so a second tap cannot start another UpdateProfileActivity while the
                // first is opening; onResume re-enables it when this fragment comes back.
                updtProfile.setEnabled(false);
                Intent i = new Intent(getActivity().getApplication(), UpdateProfileActivity.class);
                startActivity(i);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        // Fetched on every resume, including the first one after onCreateView, so there is no
        // separate initial load elsewhere.
        getUserProfile();
        updtProfile.setEnabled(true);
        super.onResume();
    }

    /**
     * Public and asynchronous: it only queues the GET and returns, and the TextViews change later
     * when the response arrives.
     */
    public void getUserProfile() {
        MainActivity.progressDialog.show();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE);
        String uid = sharedPreferences.getString("uid", "");
        String url = "https://www.shop.example/customer/details/" + uid;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Keys first_name, last_name, cus_email and cus_phone fill the four
                            // fields in that order; a missing key throws, so fields before it are
                            // updated and those after keep their old text.
                            JSONObject profile = new JSONObject(response);

                            firstName.setText(profile.getString("first_name"));
                            lastName.setText(profile.getString("last_name"));
                            email.setText(profile.getString("cus_email"));
                            phone.setText(profile.getString("cus_phone"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so a malformed body still closes the dialog.
                        MainActivity.progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        MainActivity.progressDialog.dismiss();
                        if (!isAdded()) return; // the user has left this screen
                        // Connectivity is checked again at error time to choose between the
                        // no-internet and server-down screens.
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

        RequestQueue requestQueue = MainActivity.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }
}
