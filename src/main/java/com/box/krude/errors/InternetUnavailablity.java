/*
 * Shows a fixed offline layout; error handlers start it when a request fails and CheckNetwork
 * finds no connected network.
 */
package com.box.krude.errors;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.box.krude.R;

/**
 * Shown when a screen finds no network connection.
 */
public class InternetUnavailablity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_unavailablity);
    }
}
