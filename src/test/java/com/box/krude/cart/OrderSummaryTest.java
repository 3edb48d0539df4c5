/*
 * Follows an order from the cart's checkout button through OrderSummary to OrderPlacedActivity,
 * against the stub backend. The checkout helper builds the summary from the intent the cart
 * starts, because Robolectric records started activities rather than running them. One test places
 * an order and checks the summary, the emptied server cart and the placed-order screen. The other
 * checks that ordering is disabled where cash on delivery is not offered.
 */
package com.box.krude.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.box.krude.AppHarness;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.box.krude.orders.OrderPlacedActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderSummaryTest extends AppHarness {

    /** Runs the cart's checkout and returns the OrderSummary it starts. */
    private OrderSummary checkout() {
        MainActivity main = startMain();
        open(main, R.id.nav_cart);
        // Checkout reads both the total and the chosen address, so the helper waits for both.
        // Tapping the button before they load would test the empty-cart or missing-address paths
        // instead.
        idleUntil(() -> CartFragment.cartPrice.getText().length() > 0 && CartFragment.currAddress != null);
        settle();
        // Drains earlier launches so that the next started intent is the summary.
        while (nextStarted() != null) { }
        main.findViewById(R.id.buttonToCheckout).performClick();
        OrderSummary summary = Robolectric.buildActivity(OrderSummary.class, nextStarted()).setup().get();
        settle();
        return summary;
    }

    @Test
    public void placingAnOrderShowsItOnTheOrderPlacedScreen() throws Exception {
        putInCart(1, 2, 2);  // Tomato 500g, 2 x 18
        putInCart(9, 15, 1); // Milk 1l, 54
        addAddress(1, "12");
        OrderSummary summary = checkout();
        View screen = summary.getWindow().getDecorView();
        // 2 x 18 + 54 = 90, the same total the cart showed.
        assertEquals("₹ 90.00", text(screen, R.id.summaryTotal));
        assertEquals("12, Main Road, Area 1, Clock Tower, Jhansi, 284001", text(screen, R.id.summaryAddress));
        ((Spinner) summary.findViewById(R.id.summarySlot)).setSelection(1);
        summary.findViewById(R.id.placeOrder).performClick();
        // Placing the order finishes the summary once the server answers. After that the order
        // amount is kept in the static order_amount, and the server cart must be empty.
        idleUntil(() -> summary.isFinishing());

        Intent placed = nextStarted();
        assertEquals(OrderPlacedActivity.class.getName(), placed.getComponent().getClassName());
        assertEquals("Tomorrow 7 AM - 9 AM", placed.getStringExtra("delivery_slot"));
        assertEquals("90.00", OrderSummary.order_amount);
        assertEquals(0, new JSONArray(call("products/cart/" + uid, null).substring(4)).length());

        // The placed screen is built from the intent the summary started, so it gets the same
        // order id, amount and slot extras.
        OrderPlacedActivity activity = Robolectric.buildActivity(OrderPlacedActivity.class, placed).setup().get();
        View shown = activity.getWindow().getDecorView();
        assertEquals("Order ID : " + placed.getStringExtra("order_id"), text(shown, R.id.textViewOrderId));
        assertEquals("Bill Amount : ₹ 90.00", text(shown, R.id.textViewTotalAmount));
        assertEquals("Delivery Slot : Tomorrow 7 AM - 9 AM", text(shown, R.id.textViewDeliverySlot));
        RecyclerView items = activity.findViewById(R.id.orderPlacedRecyclerView);
        idleUntil(() -> items.getAdapter() != null);
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("500g X 2", text(row(items, 0), R.id.ProductQty));
        // The line price is the unit price times the quantity: 2 x 18 = 36.0.
        assertEquals("₹ 36.0", text(row(items, 0), R.id.NetPrice));
    }

    @Test
    public void nothingIsPlacedWhereCashOnDeliveryIsNotOffered() throws Exception {
        putInCart(9, 15, 2);
        addAddress(3, "56"); // Nandanpura: no cash on delivery
        OrderSummary summary = checkout();
        // The payment line shows the string for "not available", and the place button stays
        // disabled, so no order can be sent.
        assertEquals(summary.getString(R.string.cod_not_available), text(summary.getWindow().getDecorView(), R.id.summaryPayment));
        assertFalse(summary.findViewById(R.id.placeOrder).isEnabled());
    }
}
