/*
 * Drives the address list screen against the server. The first of two seeded addresses is checked
 * as default. Tapping a row makes it the default both on screen and on the server, confirming
 * Remove deletes a row, Edit starts UpdateAddressActivity with the address in its extras, and Add
 * starts AddNewAddress. Leaving before the list arrives or fails must not crash.
 */
package com.box.krude.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.box.krude.AppHarness;
import com.box.krude.MainActivity;
import com.box.krude.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AddressFragmentTest extends AppHarness {

    /**
     * The one-element array lets the caller also get the fragment while the list is returned.
     */
    private RecyclerView openAddresses(Fragment[] fragment) {
        fragment[0] = open(startMain(), R.id.nav_address);
        RecyclerView list = fragment[0].getView().findViewById(R.id.addressRecyclerView);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static boolean checked(RecyclerView list, int position) {
        return ((RadioButton) row(list, position).findViewById(R.id.radioButtonSelectAddress)).isChecked();
    }

    @Test
    public void listSetsTheDefaultDeletesAndEdits() throws Exception {
        addAddress(1, "12");
        int second = addAddress(2, "34");
        RecyclerView list = openAddresses(new Fragment[1]);
        assertEquals(2, list.getAdapter().getItemCount());
        // The first address added is expected to be the default.
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 1));

        row(list, 1).performClick();
        settle();
        assertTrue(checked(list, 1));
        assertFalse(checked(list, 0));
        // The server must agree: the first entry returned by defaultaddress is the newly chosen
        // address.
        assertEquals(second, new JSONArray(call("defaultaddress/" + uid, null).substring(4)).getJSONObject(0).getInt("address_id"));

        row(list, 0).findViewById(R.id.buttonRemove).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The removal happens only through the confirming dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        JSONArray left = new JSONArray(call("address/" + uid, null).substring(4));
        assertEquals(1, left.length());
        assertEquals(second, left.getJSONObject(0).getInt("address_id"));

        // Empties the queue of started activities, so nextStarted() then returns the edit intent.
        while (nextStarted() != null) { }
        row(list, 0).findViewById(R.id.buttonEdit).performClick();
        Intent edit = nextStarted();
        assertEquals(UpdateAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(second, edit.getIntExtra("address_id", 0));
        assertEquals("34", edit.getStringExtra("house_no"));
        // These values come from area 2 in addAddress, so they show the right address was passed
        // on.
        assertEquals("Area 2", edit.getStringExtra("street_2"));
        assertEquals("284002", edit.getStringExtra("pincode"));
    }

    @Test
    public void theAddButtonOpensAddNewAddress() {
        Fragment[] fragment = new Fragment[1];
        openAddresses(fragment);
        while (nextStarted() != null) { }
        fragment[0].getView().findViewById(R.id.buttonAddAddress).performClick();
        assertEquals(AddNewAddress.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheListArrivesOrFailsIsNoCrash() throws Exception {
        MainActivity main = startMain();
        // First the list arrives empty after the screen is gone, then no answer comes at all and
        // the request fails.
        leaveBeforeTheAnswer(main, () -> open(main, R.id.nav_address), "[]");
        leaveBeforeTheAnswer(main, () -> open(main, R.id.nav_address), null);
    }
}
