/*
 * Opens MainActivity at once when a uid is stored. Otherwise it shows a phone field, and a number
 * that matches Patterns.PHONE is stored as both uid and number, with an empty name, before
 * MainActivity opens.
 */
package com.box.krude.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.box.krude.MainActivity;
import com.box.krude.R;

/**
 * Launcher. A stored uid opens the home screen at once; otherwise the user signs in with a phone
 * number, which becomes the uid.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences sharedPreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        // The empty default means nobody has signed in yet.
        if (!sharedPreferences.getString("uid", "").equals("")) {
            openHome();
            // Returns before setContentView, so a signed-in user never sees the login layout.
            return;
        }
        setContentView(R.layout.activity_login);
        final EditText phone = findViewById(R.id.loginPhone);
        Button login = findViewById(R.id.loginButton);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phone.getText().toString().trim();
                if (!Patterns.PHONE.matcher(number).matches()) {
                    phone.setError(getString(R.string.invalid_phone));
                    phone.requestFocus();
                    // An invalid number leaves the preferences untouched and keeps the user on
                    // this screen.
                    return;
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("uid", number);
                editor.putString("number", number);
                editor.putString("name", "");
                // apply updates the in-memory preferences at once, so MainActivity can read the
                // uid even before the disk write finishes.
                editor.apply();
                openHome();
            }
        });
    }

    private void openHome() {
        startActivity(new Intent(this, MainActivity.class));
        // finish takes login off the back stack, so back leaves the app instead of returning here.
        finish();
    }
}
