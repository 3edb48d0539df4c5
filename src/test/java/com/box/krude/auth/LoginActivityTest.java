/*
 * Exercises the sign-in screen under Robolectric by building LoginActivity and reading the next
 * activity the app tried to start. One test clears the "shared" preferences, types a number and
 * taps the button, then expects that number saved under both "uid" and "number" and MainActivity
 * started. The other builds the screen with the preferences left as the harness set them and
 * expects it to go straight to MainActivity and finish.
 */
package com.box.krude.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.box.krude.AppHarness;
import com.box.krude.MainActivity;
import com.box.krude.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppHarness {

    @Test
    public void signingInWithANumberStoresItAndOpensHome() {
        SharedPreferences prefs = app.getSharedPreferences("shared", Context.MODE_PRIVATE);
        // The clear uses commit rather than apply so the empty preferences are written before
        // setup runs; a uid left over would skip the form, as the second test shows.
        prefs.edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginPhone)).setText("9123456780");
        login.findViewById(R.id.loginButton).performClick();

        assertEquals("9123456780", prefs.getString("uid", ""));
        assertEquals("9123456780", prefs.getString("number", ""));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aStoredUidGoesStraightToHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No typing or tapping happens here, so the launch and the finish can only come from the
        // stored uid being found during setup.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
