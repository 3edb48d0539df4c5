package com.box.krude.address;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/**
 * Adds a new address: UpdateAddressActivity's form started without an address id, which the
 * server saves as a new address. It also holds the delivery areas and location client that the
 * form shares.
 */
public class AddNewAddress extends UpdateAddressActivity {

    /** Placeholder first, then the areas from the server, in spinner order. */
    public static ArrayList<DeliveryAreaList> deliveryAreas;
    public static DeliveryAreaAdapter adapter;
    public static FusedLocationProviderClient mFusedLocationProviderClient;

    /** Moves the map to the device's last known location. */
    @SuppressLint("MissingPermission")
    public static void getDeviceLocation(final Activity activity, final GoogleMap map) {
        mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                Location location = task.isSuccessful() ? task.getResult() : null; // getResult throws for a failed task
                if (location != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                } else {
                    Toast.makeText(activity, "Current location is unavailable", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
