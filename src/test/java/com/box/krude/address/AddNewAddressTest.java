/*
 * Checks that AddNewAddress saves a new address. With one address already stored, the test fills
 * the form, picks the first delivery area and saves. It expects a return to MainActivity and an
 * address list of two rows with the new address second.
 */
package com.box.krude.address;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.box.krude.AppHarness;
import com.box.krude.MainActivity;
import com.box.krude.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddNewAddressTest extends AppHarness {

    @Test
    public void savingAddsANewAddressThatTheListShows() throws Exception {
        addAddress(1, "12");
        AddNewAddress activity = Robolectric.buildActivity(AddNewAddress.class).setup().get();
        Spinner areas = activity.findViewById(R.id.updtArea);
        idleUntil(() -> areas.getAdapter() != null);
        ((EditText) activity.findViewById(R.id.updtHouseNo)).setText("7");
        ((EditText) activity.findViewById(R.id.updtSocietyName)).setText("Gandhi Nagar");
        ((EditText) activity.findViewById(R.id.updtLandmark)).setText("Water Tank");
        // Position 0 is the placeholder, so 1 is the first area from the server.
        areas.setSelection(1);
        settle();
        // Drains the activities started so far, so the next one read is the one the save starts.
        while (nextStarted() != null) { }
        activity.findViewById(R.id.updtAddress).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        settle();

        RecyclerView list = open(startMain(), R.id.nav_address).getView().findViewById(R.id.addressRecyclerView);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // The row is expected to join the house number and the first street line with a comma.
        assertEquals("7, Gandhi Nagar", ((android.widget.TextView) row(list, 1).findViewById(R.id.textviewHouseNo)).getText().toString());
    }
}
