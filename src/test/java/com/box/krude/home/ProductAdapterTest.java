/*
 * Drives product rows in the vegetable list and checks that the option spinner, plus and minus
 * keep the row, the cart badge and the server's cart in step. cart() reads the cart back from the
 * stub server, skipping the first four characters of the response before parsing. Other tests
 * check that a product already in the cart opens on its stored option and quantity, that a rebound
 * row continues from its quantity, and that taps reuse one Volley request queue. The last test
 * leaves the screen before the product list arrives.
 */
package com.box.krude.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.box.krude.AppHarness;
import com.box.krude.MainActivity;
import com.box.krude.R;

import org.json.JSONArray;
import org.junit.Test;

public class ProductAdapterTest extends AppHarness {

    private RecyclerView openVegetables(MainActivity main) {
        main.findViewById(R.id.imageButtonVegetable).performClick();
        idleUntil(() -> current(main) instanceof VegetableFragment && current(main).getView() != null);
        RecyclerView list = current(main).getView().findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    private JSONArray cart() throws Exception {
        return new JSONArray(call("products/cart/" + uid, null).substring(4));
    }

    @Test
    public void optionsPlusAndMinusKeepTheCartAndBadgeInStep() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = openVegetables(main);
        // Three vegetables are listed; the third uses view type 0 while in-stock rows use type 1.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(2)); // Onion is out of stock
        View tomato = row(list, 0);
        Spinner options = tomato.findViewById(R.id.qtySpinner);
        TextView price = tomato.findViewById(R.id.textViewProductPrice);
        TextView qty = tomato.findViewById(R.id.textViewProductQty);
        TextView badge = main.findViewById(R.id.cart_badge);
        // "10" is the price of the option selected by default.
        assertEquals("10", price.getText().toString());

        // Changing the option only changes the shown price until plus is tapped. The first plus
        // then adds the row with that option, qty_id 3.
        options.setSelection(2);
        settle();
        assertEquals("34", price.getText().toString());

        tomato.findViewById(R.id.buttonPlus).performClick();
        idleUntil(() -> badge.getText().toString().equals("1"));
        assertEquals("1", qty.getText().toString());
        assertEquals(3, cart().getJSONObject(0).getInt("qty_id"));

        // A second plus raises cart_qty on the same cart entry instead of adding another one.
        tomato.findViewById(R.id.buttonPlus).performClick();
        settle();
        assertEquals(2, cart().getJSONObject(0).getInt("cart_qty"));

        tomato.findViewById(R.id.buttonMinus).performClick();
        settle();
        assertEquals(1, cart().getJSONObject(0).getInt("cart_qty"));

        // Going from 1 to 0 removes the entry from the server's cart, and the badge drops to 0.
        tomato.findViewById(R.id.buttonMinus).performClick();
        idleUntil(() -> badge.getText().toString().equals("0"));
        assertEquals("0", qty.getText().toString());
        assertEquals(0, cart().length());

        tomato.findViewById(R.id.buttonMinus).performClick(); // nothing below zero
        settle();
        assertEquals("0", qty.getText().toString());
    }

    @Test
    public void aProductAlreadyInTheCartShowsItsOptionAndQuantity() throws Exception {
        // The row for a stored item must select the spinner position of its option (1), show that
        // option's price and show the stored count.
        putInCart(2, 5, 3); // Potato, 1kg, 3 of them
        RecyclerView list = openVegetables(startMain());
        View potato = row(list, 1);
        assertEquals(1, ((Spinner) potato.findViewById(R.id.qtySpinner)).getSelectedItemPosition());
        assertEquals("28", ((TextView) potato.findViewById(R.id.textViewProductPrice)).getText().toString());
        assertEquals("3", ((TextView) potato.findViewById(R.id.textViewProductQty)).getText().toString());
        assertTrue(list.getAdapter().getItemViewType(1) == 1);
    }

    private static long networkDispatchers() {
        // Counts live Volley NetworkDispatcher threads. Starting a new RequestQueue adds
        // dispatcher threads, so an unchanged count means the taps created no queue of their own.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aRowBoundAgainCountsOnFromItsQuantity() throws Exception {
        RecyclerView list = openVegetables(startMain());
        row(list, 0).findViewById(R.id.buttonPlus).performClick();
        settle();
        list.getAdapter().notifyItemChanged(0); // as when the row scrolls back into view
        settle();
        // After rebinding, the row must show 1 from the cart, and the next plus must send 2 rather
        // than start again from 1.
        assertEquals("1", text(row(list, 0), R.id.textViewProductQty));
        row(list, 0).findViewById(R.id.buttonPlus).performClick();
        settle();
        assertEquals(2, cart().getJSONObject(0).getInt("cart_qty"));
    }

    @Test
    public void tapsShareTheAppsOneRequestQueue() throws Exception {
        RecyclerView list = openVegetables(startMain());
        long before = networkDispatchers();
        for (int i = 0; i < 3; i++) {
            row(list, 1).findViewById(R.id.buttonPlus).performClick();
            settle();
        }
        // Row 1 is the second vegetable. Three taps must reach cart_qty 3 on one entry.
        assertEquals(3, cart().getJSONObject(0).getInt("cart_qty"));
        assertEquals(before, networkDispatchers());
    }

    @Test
    public void leavingBeforeTheProductsArriveIsNoCrash() throws Exception {
        MainActivity main = startMain();
        // Hands the harness the steps that open the list and the answer "[]" to send late. The
        // test passes if no exception escapes when the answer reaches a screen that has already
        // closed.
        leaveBeforeTheAnswer(main, () -> {
            main.findViewById(R.id.imageButtonVegetable).performClick();
            idleUntil(() -> current(main) instanceof VegetableFragment && current(main).getView() != null);
        }, "[]");
    }
}
