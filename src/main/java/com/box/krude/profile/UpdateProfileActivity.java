/*
 * Lets the customer edit first name, last name and email, prefilled from the server. onCreate
 * binds the fields, loads the current details with a GET keyed by the stored uid and wires the
 * save button. Saving validates the fields in order, then POSTs a JSON body with the uid and the
 * three edited values and finishes on success, so ProfileFragment's onResume reloads the profile.
 * Both requests use MainActivity's shared queue and progress dialog, and failures open the
 * no-internet or server-down screen. The phone field is filled from the GET but is not part of the
 * update.
 */
package com.box.krude.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.box.krude.CheckNetwork;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.box.krude.errors.InternetUnavailablity;
import com.box.krude.errors.ServerDown;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileActivity extends AppCompatActivity
{
    private TextView updtFirstName, updtLastName, updtEmail, updtPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate and does not return, so the activity still builds its layout
        // and sends the GET even when offline.
        if (!CheckNetwork.isInternetAvailable(this)) {
            startActivity(new Intent(this, InternetUnavailablity.class));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        updtFirstName = findViewById(R.id.updtFirstName);
        updtLastName = findViewById(R.id.updtLastName);
        updtEmail = findViewById(R.id.updtEmail);
        updtPhone = findViewById(R.id.updtPhone);

        // Shows the Up arrow; taps on it are handled by onSupportNavigateUp below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences sharedPreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        String uid = sharedPreferences.getString("uid", "");
        String url = "https://www.shop.example/customer/details/" + uid;

        // Same details endpoint as ProfileFragment, so the form starts from the values the profile
        // screen shows.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Closes the shared dialog that ProfileFragment showed when its edit
                        // button was tapped.
                        MainActivity.progressDialog.dismiss();
                        try {
                            JSONObject profile = new JSONObject(response);

                            updtFirstName.setText(profile.getString("first_name"));
                            updtLastName.setText(profile.getString("last_name"));
                            updtEmail.setText(profile.getString("cus_email"));
                            updtPhone.setText(profile.getString("cus_phone"));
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
                        // The application context is used because this inside the listener is the
                        // listener object, not the activity.
                        if (!CheckNetwork.isInternetAvailable(getApplicationContext())) {
                            Intent i = new Intent(getApplicationContext(), InternetUnavailablity.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(getApplicationContext(), ServerDown.class);
                            startActivity(i);
                        }
                    }
                }
        );

        // Queued during onCreate, before the save listener is attached; the fields fill in
        // whenever the response arrives.
        RequestQueue requestQueue = MainActivity.getRequestQueue(this);
        requestQueue.add(stringRequest);

        Button saveProfile = findViewById(R.id.saveProfile);
        saveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, setting an error on that
                // field and focusing it; with an empty first name and a bad email, only the first
                // name is flagged on that tap.
                if (updtFirstName.length() < 1) {
                    updtFirstName.setError("First Name Required");
                    updtFirstName.requestFocus();
                } else if (updtLastName.length() < 1) {
                    updtLastName.setError("Last Name Required");
                    updtLastName.requestFocus();
                } else if (updtEmail.length() < 1 || !Patterns.EMAIL_ADDRESS.matcher(updtEmail.getText().toString()).matches()) {
                    updtEmail.setError("Valid Email Required");
                    updtEmail.requestFocus();
                } else {
                    MainActivity.progressDialog.show();
                    try {
                        final String requestBody;
                        JSONObject payload = new JSONObject();
                        // The uid is read again from preferences when save is tapped and sent as
                        // the id field.
                        payload.put("id", getSharedPreferences("shared", Context.MODE_PRIVATE).getString("uid", ""));
                        // The fields go in as CharSequence values, which payload.toString() writes
                        // out as JSON strings.
                        payload.put("first_name", updtFirstName.getText());
                        payload.put("last_name", updtLastName.getText());
                        payload.put("email", updtEmail.getText());
                        // Built once and final so the anonymous request subclass below can capture
                        // it for getBody.
                        requestBody = payload.toString();

                        String url = "https://www.shop.example/customer/update";

                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                new Response.Listener<String>()
                                {
                                    @Override
                                    public void onResponse(String response) {
                                        // Volley calls this only for a successful status, so any
                                        // such reply closes the form; ProfileFragment's onResume
                                        // then refetches and handles the shared dialog.
                                        finish();
                                    }
                                },
                                new Response.ErrorListener()
                                {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        MainActivity.progressDialog.dismiss();
                                        if (!CheckNetwork.isInternetAvailable(getApplicationContext())) {
                                            Intent i = new Intent(getApplicationContext(), InternetUnavailablity.class);
                                            startActivity(i);
                                        } else {
                                            Intent i = new Intent(getApplicationContext(), ServerDown.class);
                                            startActivity(i);
                                        }
                                        // Logged after the error screen is launched, recording the
                                        // Volley error's type and message.
                                        Log.e("VOLLEY", error.toString());
                                    }
                                }

                        ) {

                            @Override
                            public String getBodyContentType() {
                                // Declares the POST body as UTF-8 JSON so the server parses the
                                // payload accordingly.
                                return "application/json; charset=utf-8";
                            }

                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                try {
                                    // UTF-8 is a standard charset every Java runtime supports, so
                                    // the catch below only satisfies the checked exception.
                                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                                } catch (UnsupportedEncodingException uee) {
                                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                                    return null;
                                }
                            }

                            // The response body is replaced by the HTTP status code.
                            @Override
                            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                String responseString = "";
                                if (response != null) {
                                    // For example a 200 reply becomes the string "200"; the
                                    // success listener above ignores the value and only finishes.
                                    responseString = String.valueOf(response.statusCode);
                                }
                                // Cache headers are still parsed from the real response so
                                // Volley's cache metadata is kept.
                                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                            }
                        };

                        // getApplication() supplies the context because this inside the click
                        // listener refers to the listener, not the activity.
                        RequestQueue requestQueue = MainActivity.getRequestQueue(getApplication());
                        requestQueue.add(stringRequest);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up behaves like Back, leaving the form without sending any edits.
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
