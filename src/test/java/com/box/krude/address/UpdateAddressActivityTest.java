/*
 * Exercises the address form used for editing and, through AddNewAddress, for adding. start waits
 * for the delivery-area spinner to get its adapter and lets pending requests settle. locate
 * enables GPS, feeds a location fix and taps the my-location menu. The tests cover saving edits to
 * the server, matching the map centre to the first area in range, choosing the spinner row rather
 * than the area id, the GPS-off prompt and the order of field checks.
 */
package com.box.krude.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.box.krude.AppHarness;
import com.box.krude.MainActivity;
import com.box.krude.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateAddressActivityTest extends AppHarness {

    private static String text(UpdateAddressActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Generic so the same start-up wait serves UpdateAddressActivity and AddNewAddress.
     */
    private static <T extends UpdateAddressActivity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Spinner areas = activity.findViewById(R.id.updtArea);
        idleUntil(() -> areas.getAdapter() != null);
        settle();
        return activity;
    }

    /** The my-location menu with the device's last fix at this point. */
    private void locate(UpdateAddressActivity activity, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be on, because with GPS off the menu asks to enable it instead, as
        // myLocationAsksForGpsWhenItIsOff checks.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(activity).clickMenuItem(R.id.action_geolocate);
        settle();
    }

    @Test
    public void editingAnAddressSavesItsNewFields() throws Exception {
        int id = addAddress(1, "12");
        // The extras prefill the form; an address_id equal to the stored id makes the save update
        // that address.
        Intent edit = new Intent(app, UpdateAddressActivity.class).putExtra("address_id", id).putExtra("house_no", "12")
                .putExtra("street_1", "Main Road").putExtra("landmark", "Clock Tower").putExtra("city", "Jhansi").putExtra("pincode", "284001");
        UpdateAddressActivity activity = start(UpdateAddressActivity.class, edit);
        assertEquals("12", text(activity, R.id.updtHouseNo));
        assertEquals("Main Road", text(activity, R.id.updtSocietyName));
        assertEquals("Clock Tower", text(activity, R.id.updtLandmark));
        Spinner areas = activity.findViewById(R.id.updtArea);
        // The count is the placeholder plus three areas from the server.
        assertEquals(4, areas.getCount());

        areas.setSelection(2); // Sipri Bazar: the camera follows, and its centre matches the same area
        settle();
        assertEquals(2, areas.getSelectedItemPosition());
        // Choosing the area fills in its pincode.
        assertEquals("284003", text(activity, R.id.updtPincode));
        ((EditText) activity.findViewById(R.id.updtHouseNo)).setText("12A");
        // Clears earlier started activities so the save's intent is read next.
        while (nextStarted() != null) { }
        activity.findViewById(R.id.updtAddress).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        settle();

        // This customer has only this address, so entry 0 is it. It should carry the new house
        // number and area 2's street line, id and centre latitude.
        JSONObject saved = new org.json.JSONArray(call("address/" + uid, null).substring(4)).getJSONObject(0);
        assertEquals(id, saved.getInt("address_id"));
        assertEquals("12A", saved.getString("house_no"));
        assertEquals("Sipri Bazar", saved.getString("street_2"));
        assertEquals(2, saved.getInt("area_id"));
        // A tolerance of 1e-4 allows for rounding in the latitude the camera moved to.
        assertEquals(25.46, saved.getDouble("lat"), 1e-4);
    }

    @Test
    public void theMapCentreMatchesTheFirstAreaInRangeOrNone() {
        // The location permission is granted so the my-location action can read the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AddNewAddress activity = start(AddNewAddress.class, new Intent(app, AddNewAddress.class));
        Spinner areas = activity.findViewById(R.id.updtArea);

        locate(activity, 25.4650, 78.5500); // about 750 m from Sipri Bazar, 3 km from Civil Lines
        // Sipri Bazar sits at row 2, and the city and pincode come from that area.
        assertEquals(2, areas.getSelectedItemPosition());
        assertEquals("Jhansi", text(activity, R.id.updtCity));
        assertEquals("284003", text(activity, R.id.updtPincode));

        locate(activity, 25.5200, 78.5000); // no area reaches this far
        // Row 0 is the placeholder; the pincode is cleared and a toast explains why.
        assertEquals(0, areas.getSelectedItemPosition());
        assertEquals("", text(activity, R.id.updtPincode));
        assertEquals("Currently not delivering in this area", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMatchedAreaIsSelectedByItsRowWhateverItsId() throws Exception {
        AddNewAddress activity;
        // Holds the area request so that only one area comes back: id 2 at row 1, so the row and
        // the id differ.
        try (HeldBackend held = new HeldBackend()) {
            activity = Robolectric.buildActivity(AddNewAddress.class).setup().get();
            held.answer("[{\"area_id\": 2, \"area_name\": \"Sipri Bazar\", \"area_lat\": \"25.4600\", \"area_lon\": \"78.5450\","
                    + " \"pincode\": \"284003\", \"city\": \"Jhansi\", \"area_range\": 1200}]");
        }
        Spinner areas = activity.findViewById(R.id.updtArea);
        idleUntil(() -> areas.getAdapter() != null);
        // Same point as before, inside this area's area_range of 1200 around its centre.
        locate(activity, 25.4650, 78.5500);
        assertEquals(1, areas.getSelectedItemPosition());
        // area_id is the static the form keeps for the chosen area; it must be the area's id, not
        // its row.
        assertEquals(2, UpdateAddressActivity.area_id);
    }

    @Test
    public void myLocationAsksForGpsWhenItIsOff() {
        UpdateAddressActivity activity = start(UpdateAddressActivity.class, new Intent(app, UpdateAddressActivity.class));
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(activity).clickMenuItem(R.id.action_geolocate);
        assertEquals("Your GPS seems to be disabled, do you want to enable it?",
                shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void eachFieldIsCheckedBeforeSaving() {
        UpdateAddressActivity activity = start(UpdateAddressActivity.class, new Intent(app, UpdateAddressActivity.class));
        // The fields are listed in the order the form checks them, so each click must flag the
        // first one still empty.
        int[] fields = {R.id.updtHouseNo, R.id.updtSocietyName, R.id.updtLandmark};
        String[] errors = {"House No. Required", "Street Address Required", "Landmark Required"};
        while (nextStarted() != null) { }
        for (int i = 0; i < fields.length; i++) {
            activity.findViewById(R.id.updtAddress).performClick();
            assertEquals(errors[i], ((EditText) activity.findViewById(fields[i])).getError().toString());
            ((EditText) activity.findViewById(fields[i])).setText("x");
        }
        ((Spinner) activity.findViewById(R.id.updtArea)).setSelection(0);
        settle();
        activity.findViewById(R.id.updtAddress).performClick();
        assertEquals("Please Select Delivery Area", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // After a failed check nothing is started and the save button stays enabled.
        assertTrue(activity.findViewById(R.id.updtAddress).isEnabled());
    }
}
