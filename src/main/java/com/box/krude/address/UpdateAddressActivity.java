/*
 * Edits a saved delivery address: fields are prefilled from the launching intent, the map center
 * gives the coordinates and is matched to a delivery area, and a button sends the update. onCreate
 * shows a progress dialog, stores the views in static fields, seeds the shared area list with a
 * placeholder row and fetches the areas; the response fills the spinner and dismisses the dialog.
 * The camera-idle listener and the spinner listener drive each other through the static lat, lng,
 * area_id and areaSpinnerClicked. The area list, its adapter and the location client are static
 * members of AddNewAddress shared with that class. On submit the fields are checked in order, an
 * AddressList request is queued and MainActivity is started at once.
 */
package com.box.krude.address;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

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
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAddressActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener {

    /**
     * 1 means a spinner change came from the user and may move the camera; the camera-idle handler
     * sets 0 while it selects a row itself, so the spinner listener does not snap the map back to
     * that area's center.
     */
    static int areaSpinnerClicked=1;
    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult.
     */
    public static final int REQUEST_LOCATION=1;
    /**
     * Latest map center, or the center of an area picked in the spinner; these are the coordinates
     * sent with the update.
     */
    public static double lat,lng;
    /**
     * Id of the current area, written by both the camera and spinner listeners.
     */
    public static int area_id;
    private GoogleMap mMap;
    private ProgressDialog progressDialog;
    public static LocationManager manager;
    public static TextView updtHouseNo,updtStreetLine1,updtLandmark,updtCity,updtPincode;
    public static Spinner updtStreetLine2;
    /**
     * Shared by the default view and every jump to an area center.
     */
    float zoom=15;
    public Button updtAddress;
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Without permission the my-location layer stays off here; it is enabled in
        // onRequestPermissionsResult once the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_LOCATION);

        }else {
            mMap.setMyLocationEnabled(true);

        }

        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);


        // Fixed starting center shown before the user or an area moves the camera.
        LatLng defaultCenter = new LatLng(25.4486, 78.5699);

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultCenter,zoom));

        // Each time the map stops moving, its center becomes the address coordinates and is
        // matched against the delivery areas.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng centerLatLng=mMap.getCameraPosition().target;
                lat=centerLatLng.latitude;
                lng=centerLatLng.longitude;

                Location currentLocation = new Location("currentLocation");
                currentLocation.setLatitude(lat);
                currentLocation.setLongitude(lng);
                Location areaLocation = new Location("areaLocation");
                boolean areaFound=false;

                // Starts at 1 to skip the placeholder row at index 0; the first area whose range
                // contains the center wins because of the break.
                for(int loop_i=1;loop_i<AddNewAddress.deliveryAreas.size();loop_i++) {
                    areaLocation.setLongitude(Double.valueOf(AddNewAddress.deliveryAreas.get(loop_i).getArea_lon()));
                    areaLocation.setLatitude(Double.valueOf(AddNewAddress.deliveryAreas.get(loop_i).getArea_lat()));

                    // distanceTo gives meters, so area_range is compared as meters: an area 1500 m
                    // away with range 2000 matches, one with range 1000 does not.
                    double distance=currentLocation.distanceTo(areaLocation);
                    Log.v("distance",Double.toString(distance));
                    if(distance<AddNewAddress.deliveryAreas.get(loop_i).getArea_range()) {
                        areaSpinnerClicked=0;
                        area_id=AddNewAddress.deliveryAreas.get(loop_i).getArea_id();
                        // The spinner shows deliveryAreas in list order, so the row is loop_i,
                        // whatever the area's id.
                        updtStreetLine2.setSelection(loop_i);
                        updtCity.setText(AddNewAddress.deliveryAreas.get(loop_i).getArea_city());
                        updtPincode.setText(AddNewAddress.deliveryAreas.get(loop_i).getArea_pincode());
                        areaFound=true;

                        // setSelection reaches the spinner listener later, not inside this call,
                        // so the flag stays 0 for 100 ms and is then restored for user picks.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                areaSpinnerClicked=1;
                            }
                        }, 100);
                        break;
                    }
                }
                // No area in range: the placeholder is selected and city and pincode are cleared,
                // so submit is refused until the map or spinner lands on an area.
                if(!areaFound){
                    updtStreetLine2.setSelection(0);
                    updtCity.setText("");
                    updtPincode.setText("");
                    Toast.makeText(getApplicationContext(), "Currently not delivering in this area", Toast.LENGTH_LONG).show();

                }
            }
        });

    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
        // Shows the tapped my-location point as text.
        Toast.makeText(this, "Current Location:\n" + location, Toast.LENGTH_SHORT).show();

    }
    @Override
    public boolean onMyLocationButtonClick() {
        Toast.makeText(this, "MyLocation button clicked", Toast.LENGTH_SHORT).show();
        // Return false so that we don't consume the event and the default behavior still occurs
        // (the camera animates to the user's current position).
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != REQUEST_LOCATION) {
            return;
        }

        // Only one permission is requested, so one result is expected; a denial leaves the layer
        // off without a message.
        if (grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            mMap.setMyLocationEnabled(true);
            return;
        }
    }
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The offline screen is started, but setup of this screen still continues below.
        if(!CheckNetwork.isInternetAvailable(this))
        {
            Intent i=new Intent(this, InternetUnavailablity.class);
            startActivity(i);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_address);

        // Stays up until the delivery-area request answers, on success, parse failure or error.
        progressDialog = new ProgressDialog(this,R.style.MyDialogTheme);
        progressDialog.setMessage("Loading data...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapUpdt);
        // The map arrives through onMapReady, which sets mMap and installs the camera listener.
        mapFragment.getMapAsync(this);

        // Stored where AddNewAddress.getDeviceLocation reads it for the geolocate menu action.
        AddNewAddress.mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        //Static Variables added at the start
        updtHouseNo = findViewById(R.id.updtHouseNo);
        updtStreetLine1 = findViewById(R.id.updtSocietyName);
        updtStreetLine2 = findViewById(R.id.updtArea);
        updtLandmark = findViewById(R.id.updtLandmark);
        updtCity = findViewById(R.id.updtCity);
        updtPincode = findViewById(R.id.updtPincode);


        //Text of all the fields set according to the address details;
        updtHouseNo.setText(getIntent().getStringExtra("house_no"));
        // The area spinner is not prefilled from the intent; once the camera settles, the idle
        // handler rematches the area and replaces city and pincode.
        updtStreetLine1.setText(getIntent().getStringExtra("street_1"));
        updtLandmark.setText(getIntent().getStringExtra("landmark"));
        updtCity.setText(getIntent().getStringExtra("city"));
        updtPincode.setText(getIntent().getStringExtra("pincode"));

        // A fresh list on every create; row 0 has id 0, which the spinner listener skips for
        // camera moves and submit rejects by its name.
        AddNewAddress.deliveryAreas = new ArrayList<DeliveryAreaList>();
        DeliveryAreaList deliveryArea = new DeliveryAreaList(0, "--SELECT AREA--", "", "", "", "", 0);
        AddNewAddress.deliveryAreas.add(deliveryArea);

        updtStreetLine2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // City, pincode and area_id follow every selection, including the placeholder and
                // rows chosen by the camera handler.
                DeliveryAreaList deliveryAreaList = (DeliveryAreaList) parent.getItemAtPosition(position);
                updtCity.setText(deliveryAreaList.getArea_city());
                updtPincode.setText(deliveryAreaList.getArea_pincode());
                area_id = deliveryAreaList.getArea_id();
                // Only a real area chosen by the user recenters the map, which then triggers the
                // idle handler and rematches the same area.
                if(deliveryAreaList.getArea_id()>0 && areaSpinnerClicked==1) {
                    // The coordinate strings are parsed as float and widened to double.
                    lat = Float.valueOf(deliveryAreaList.getArea_lat());
                    lng = Float.valueOf(deliveryAreaList.getArea_lon());
                    LatLng areaCenter = new LatLng(lat, lng);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(areaCenter, zoom));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Rows are appended asynchronously; until the response arrives the spinner has no adapter.
        getDeliveryAreas(getApplicationContext(), updtStreetLine2);

        updtAddress = findViewById(R.id.updtAddress);

        updtAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int address_id;
                // 0 when the intent carries no address id.
                address_id = getIntent().getIntExtra("address_id", 0);

                String houseNo, streetLine1, streetLine2, landmark, city, pincode;

                houseNo = updtHouseNo.getText().toString();
                streetLine1 = updtStreetLine1.getText().toString();
                // The spinner and deliveryAreas share indexes, so the selected position gives the
                // area name used as the second street line.
                streetLine2 = AddNewAddress.deliveryAreas.get(updtStreetLine2.getSelectedItemPosition()).getArea_name();
                landmark = updtLandmark.getText().toString();
                city = updtCity.getText().toString();
                pincode = updtPincode.getText().toString();

                // Fields are checked in this order and only the first empty one gets an error and
                // focus on each click.
                if (updtHouseNo.length() < 1) {

                    updtHouseNo.setError("House No. Required");
                    updtHouseNo.requestFocus();

                } else if (updtStreetLine1.length() < 1) {
                    updtStreetLine1.setError("Street Address Required");
                    updtStreetLine1.requestFocus();
                } else if (updtLandmark.length() < 1) {
                    updtLandmark.setError("Landmark Required");
                    updtLandmark.requestFocus();
                } else if (AddNewAddress.deliveryAreas.get(updtStreetLine2.getSelectedItemPosition()).getArea_name().equals("--SELECT AREA--")) {

                    Toast.makeText(getApplicationContext(), "Please Select Delivery Area", Toast.LENGTH_LONG).show();
                } else {
                    // The dialog and disabled button remain until onResume runs again.
                    progressDialog.show();
                    updtAddress.setEnabled(false);
                    // Coordinates come from the last camera settle or spinner pick, not from the
                    // intent.
                    AddressList addressList = new AddressList(address_id,houseNo, streetLine1, streetLine2, landmark, city, pincode, lat, lng,1);
                    Log.v("updtadd",address_id+houseNo+ streetLine1+ streetLine2+ landmark+ city+ pincode+ lat+ lng);
                    RequestQueue requestQueue = MainActivity.getRequestQueue(getApplicationContext());
                    // The request is only queued; MainActivity starts right away without waiting
                    // for its answer.
                    requestQueue.add(addressList.updt_Address(getApplicationContext()));
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public void onResume(){
        // Also clears the dialog shown by the update click when the user comes back to this
        // screen; before the areas have loaded, their answer clears it.
        if (updtStreetLine2.getAdapter() != null) {
            progressDialog.dismiss();
        }
        // Undoes the disable from the update click when the screen returns.
        updtAddress.setEnabled(true);
        super.onResume();

    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed is overridden below, so the up arrow also opens MainActivity.
        onBackPressed();
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.address_mylocation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_geolocate:

                // The permission request is asynchronous, so the GPS check below runs whatever the
                // user answers.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_LOCATION);

                }

                // With the GPS provider off the user is offered the settings screen; otherwise
                // AddNewAddress locates the device and moves this map.
                if(!manager.isProviderEnabled( LocationManager.GPS_PROVIDER)){
                    buildAlertMessageNoGps();

                }else{
                    AddNewAddress.getDeviceLocation(UpdateAddressActivity.this, mMap);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; MainActivity is started on top of
        // it.
        startActivity(new Intent(UpdateAddressActivity.this, MainActivity.class));
    }

    private void buildAlertMessageNoGps() {
        // Not cancelable, so the user must pick Yes, which opens location settings, or No.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the area list, appends it to AddNewAddress.deliveryAreas after the placeholder and
     * binds it to the given spinner.
     */
    public  void getDeliveryAreas(final Context context, final Spinner areaSpinner) {

        String url = "https://www.shop.example/deliveryareas";
        StringRequest deliveryAreasListRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {


                        // Expects a JSON array of objects with the keys read below; a missing key
                        // throws, rows added before it stay in the list and no adapter is set.
                        JSONArray arrLocations = new JSONArray(response);

                        for (int i = 0; i < arrLocations.length(); i++) {
                            JSONObject location = arrLocations.getJSONObject(i);

                            DeliveryAreaList dArea = new DeliveryAreaList(
                                    location.getInt("area_id"),
                                    location.getString("area_name"),
                                    location.getString("area_lat"),
                                    location.getString("area_lon"),
                                    location.getString("pincode"),
                                    location.getString("city"),
                                    location.getInt("area_range")
                            );
                            AddNewAddress.deliveryAreas.add(dArea);
                        }
                        // The adapter wraps the same list object, so spinner positions equal list
                        // indexes, which the camera loop and submit depend on.
                        AddNewAddress.adapter = new DeliveryAreaAdapter(context, AddNewAddress.deliveryAreas);

                        areaSpinner.setAdapter(AddNewAddress.adapter);
                    }

                catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success and after a parse failure alike.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progressDialog.dismiss();
                // A failed request leads to the offline screen if there is no network, otherwise
                // to the server-down screen.
                if(!CheckNetwork.isInternetAvailable(context))
                {

                    Intent i=new Intent(context, InternetUnavailablity.class);
                    context.startActivity(i);

                }
                else
                {
                    Intent i=new Intent(context, ServerDown.class);
                    context.startActivity(i);

                }
            }
        });
        RequestQueue requestQueue = MainActivity.getRequestQueue(context);
        requestQueue.add(deliveryAreasListRequest);
    }
}
