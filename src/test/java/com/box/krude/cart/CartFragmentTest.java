/*
 * Checks the cart screen end to end against the stub backend: items placed with putInCart and
 * addAddress show up as rows, a total and an address. Plus, minus and popup taps must change both
 * the screen and the server's cart or default address. Checkout must enforce a minimum amount and
 * an address. CartFragment's cartPrice, currentAddress and dialog are static fields, so tests read
 * them without holding the fragment. Each test waits with idleUntil and settle because every
 * change arrives through an asynchronous request.
 */
package com.box.krude.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.box.krude.AppHarness;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.box.krude.address.AddNewAddress;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CartFragmentTest extends AppHarness {

    /**
     * The cart total is filled only after its request returns, so an empty cartPrice means the
     * fragment has not loaded yet. The extra settle lets the address and other late work finish.
     */
    private Fragment openCart(MainActivity main) {
        Fragment cart = open(main, R.id.nav_cart);
        idleUntil(() -> CartFragment.cartPrice.getText().length() > 0);
        settle();
        return cart;
    }

    @Test
    public void cartShowsItemsTotalAndAddressAndFollowsPlusAndMinus() throws Exception {
        putInCart(1, 2, 2);  // Tomato 500g, 2 x 18
        putInCart(9, 15, 1); // Milk 1l, 1 x 54
        addAddress(1, "12");
        MainActivity main = startMain();
        Fragment cart = openCart(main);
        RecyclerView list = cart.getView().findViewById(R.id.cartRecyclerView);
        View tomato = row(list, 0);
        assertEquals("Tomato", text(tomato, R.id.textViewCartProductName));
        assertEquals("18.0", text(tomato, R.id.textViewCartProductPrice));
        assertEquals("2", text(tomato, R.id.textViewCartProductQty));
        assertEquals("500g", text(tomato, R.id.cartQtyVal));
        // 2 x 18 for the tomatoes plus 1 x 54 for the milk gives 90, shown with two decimals.
        assertEquals("₹ 90.00", CartFragment.cartPrice.getText().toString());
        assertEquals("12, Main Road, Area 1, Clock Tower, Jhansi, 284001", CartFragment.currentAddress.getText().toString());

        tomato.findViewById(R.id.cartButtonPlus).performClick();
        // Plus raises the tomatoes to 3, so the total becomes 3 x 18 + 54 = 108.
        idleUntil(() -> CartFragment.cartPrice.getText().toString().equals("₹ 108.00"));
        // Milk is at quantity 1, so minus removes its row instead of going to 0, leaving 3 x 18 =
        // 54 and one row.
        row(list, 1).findViewById(R.id.cartButtonMinus).performClick();
        idleUntil(() -> CartFragment.cartPrice.getText().toString().equals("₹ 54.00"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("3", text(row(list, 0), R.id.textViewCartProductQty)); // bound again after the removal
        // The badge counts rows in the cart, not units, so three tomatoes still show as 1.
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.cart_badge));
    }

    @Test
    public void anEmptiedOrEmptyCartOpensTheEmptyCartScreen() throws Exception {
        putInCart(7, 12, 1);
        MainActivity main = startMain();
        Fragment cart = openCart(main);
        RecyclerView list = cart.getView().findViewById(R.id.cartRecyclerView);
        // Removing the only item must both swap in EmptyCartFragment and leave the server's cart
        // with no entries. The cart response is parsed after skipping its first four characters.
        row(list, 0).findViewById(R.id.cartButtonMinus).performClick();
        idleUntil(() -> current(main) instanceof EmptyCartFragment);
        assertEquals("0", new JSONArray(call("products/cart/" + uid, null).substring(4)).length() + "");

        // Opening the cart again with nothing in it must land on the empty screen directly, and
        // the progress dialog shown while loading must be dismissed on that path too.
        open(main, R.id.nav_cart);
        idleUntil(() -> current(main) instanceof EmptyCartFragment);
        settle();
        assertFalse(MainActivity.progressDialog.isShowing());
    }

    @Test
    public void choosingAnAddressFromThePopupMakesItTheDefault() throws Exception {
        putInCart(9, 15, 2);
        addAddress(1, "12");
        int second = addAddress(2, "34");
        MainActivity main = startMain();
        Fragment cart = openCart(main);
        cart.getView().findViewById(R.id.buttonSelectAddress).performClick();
        RecyclerView popup = CartFragment.dialog.findViewById(R.id.popupAddressRecyclerView);
        // The popup list loads asynchronously, so the test waits until both saved addresses are
        // bound before tapping the second one.
        idleUntil(() -> popup.getAdapter() != null && popup.getAdapter().getItemCount() == 2);
        row(popup, 1).performClick();
        settle();

        assertEquals("34, Main Road, Area 2, Clock Tower, Jhansi, 284002", CartFragment.currentAddress.getText().toString());
        // The choice is checked on the server as well: the first default-address entry must carry
        // the id addAddress returned for the second address.
        assertEquals(second, new JSONArray(call("defaultaddress/" + uid, null).substring(4)).getJSONObject(0).getInt("address_id"));
        assertTrue(!CartFragment.dialog.isShowing());

        // Tapping the shown address reopens the same popup, and its add button must start
        // AddNewAddress.
        cart.getView().findViewById(R.id.currentAddress).performClick();
        CartFragment.dialog.findViewById(R.id.popupAddAddress).performClick();
        Intent started;
        // Earlier launches may still be queued, so this skips intents until AddNewAddress or until
        // the queue is empty; a null result then fails the assertion below.
        do { started = nextStarted(); } while (started != null && !started.getComponent().getClassName().equals(AddNewAddress.class.getName()));
        assertEquals(AddNewAddress.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void checkoutNeedsSeventyFiveRupeesAndAnAddress() throws Exception {
        putInCart(1, 2, 2); // 36
        MainActivity main = startMain();
        // Drains launches from startup so that the assertNull below sees only what checkout
        // started.
        while (nextStarted() != null) { }
        Fragment cart = openCart(main);
        View checkout = cart.getView().findViewById(R.id.buttonToCheckout);
        checkout.performClick();
        // 36 is under the 75 minimum, so checkout stops with a toast and nothing is started.
        assertEquals(" Minimum order amount is ₹ 75 ", ShadowToast.getTextOfLatestToast());

        // 36 + 54 = 90 passes the amount check, so the missing address is now what blocks
        // checkout. Reopening the cart reloads it from the server.
        putInCart(9, 15, 1); // 90 in all, still no address
        cart = openCart(main);
        cart.getView().findViewById(R.id.buttonToCheckout).performClick();
        assertEquals("Add delivey address!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // With an address added, checkout starts OrderSummary. For area 3 the intent carries
        // cod_available "0", the area the order-summary test uses for a place without cash on
        // delivery.
        addAddress(3, "56");
        cart = openCart(main);
        cart.getView().findViewById(R.id.buttonToCheckout).performClick();
        Intent summary = nextStarted();
        assertEquals(OrderSummary.class.getName(), summary.getComponent().getClassName());
        assertEquals("0", summary.getStringExtra("cod_available"));
    }
}
