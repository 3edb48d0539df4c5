package com.box.krude.errors;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.box.krude.R;

/**
 * Shown when a request fails while the device is online.
 */
public class ServerDown extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_down);
    }
}
