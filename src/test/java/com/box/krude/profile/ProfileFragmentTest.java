/*
 * Covers the profile screen, editing the profile and signing out. The profile fragment shows the
 * harness uid as the phone number. Saving valid values in UpdateProfileActivity finishes it, and
 * reopening the fragment shows the new values. Each invalid field must get its own error, and
 * signing out must empty the stored uid and number and lead to a LoginActivity that can sign in
 * again.
 */
package com.box.krude.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.box.krude.AppHarness;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.box.krude.auth.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileFragmentTest extends AppHarness {

    /**
     * Fills the three fields and taps save in one step, so each validation case below differs only
     * in its arguments.
     */
    private static void type(UpdateProfileActivity activity, String first, String last, String email) {
        ((EditText) activity.findViewById(R.id.updtFirstName)).setText(first);
        ((EditText) activity.findViewById(R.id.updtLastName)).setText(last);
        ((EditText) activity.findViewById(R.id.updtEmail)).setText(email);
        activity.findViewById(R.id.saveProfile).performClick();
    }

    private Fragment openProfile(MainActivity main) {
        Fragment profile = open(main, R.id.nav_profile);
        // The profile loads asynchronously, so the helper settles before tests read its fields.
        settle();
        return profile;
    }

    @Test
    public void profileShowsTheCustomerAndSavesAnUpdate() {
        MainActivity main = startMain();
        Fragment profile = openProfile(main);
        assertEquals(uid, text(profile.getView(), R.id.phone));
        while (nextStarted() != null) { }
        profile.getView().findViewById(R.id.updateProfile).performClick();
        // UpdateProfileActivity is built from the intent the profile tap started.
        UpdateProfileActivity update = Robolectric.buildActivity(UpdateProfileActivity.class, nextStarted()).setup().get();
        settle();
        assertEquals(uid, text(update.getWindow().getDecorView(), R.id.updtPhone));
        type(update, "Asha", "Verma", "asha@example.com");
        idleUntil(update::isFinishing);

        // The profile is opened again to fetch the saved values from the server instead of reading
        // the old view.
        profile = openProfile(main);
        assertEquals("Asha", text(profile.getView(), R.id.firstName));
        assertEquals("Verma", text(profile.getView(), R.id.lastName));
        assertEquals("asha@example.com", text(profile.getView(), R.id.email));
    }

    @Test
    public void eachProfileFieldIsChecked() {
        startMain();
        // Built without an intent to check validation alone. Each call below makes one field
        // invalid and expects that field's error text.
        UpdateProfileActivity update = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        settle();
        type(update, "", "Verma", "asha@example.com");
        assertEquals("First Name Required", ((EditText) update.findViewById(R.id.updtFirstName)).getError().toString());
        type(update, "Asha", "", "asha@example.com");
        assertEquals("Last Name Required", ((EditText) update.findViewById(R.id.updtLastName)).getError().toString());
        // An address without a dot after the "@" part is rejected.
        type(update, "Asha", "Verma", "asha@example");
        assertEquals("Valid Email Required", ((EditText) update.findViewById(R.id.updtEmail)).getError().toString());
        settle();
        // After settling, the activity must still be open, since no invalid attempt may save and
        // close it.
        assertTrue(!update.isFinishing());
    }

    @Test
    public void signingOutClearsTheUserAndReturnsToSignIn() {
        MainActivity main = startMain();
        Fragment profile = openProfile(main);
        while (nextStarted() != null) { }
        profile.getView().findViewById(R.id.logout).performClick();
        settle();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("shared", Context.MODE_PRIVATE);
        // The default "x" makes a missing key fail. Sign-out must leave both keys present but
        // empty.
        assertEquals("", prefs.getString("uid", "x"));
        assertEquals("", prefs.getString("number", "x"));

        // LoginActivity is built from the intent sign-out started. Since the uid is now empty, it
        // shows the form, and a new number signs in and replaces the uid.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) again.findViewById(R.id.loginPhone)).setText("9000000001");
        again.findViewById(R.id.loginButton).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("9000000001", prefs.getString("uid", ""));
    }
}
