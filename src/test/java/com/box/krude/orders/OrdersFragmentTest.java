/*
 * Checks the orders screen. One order is placed straight through the stub's placeorder call, then
 * its row is checked for date, amount, discount, address and slot, and tapping it opens
 * OrderDetailsActivity with its lines. Other tests cover the empty-orders screen and leaving
 * before the answer arrives. OrdersAdapter's static deliverySlot and parseDate are also tested on
 * their own with fixed dates.
 */
package com.box.krude.orders;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.box.krude.AppHarness;
import com.box.krude.MainActivity;
import com.box.krude.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OrdersFragmentTest extends AppHarness {

    @Test
    public void ordersListTheirDetailsAndOpenTheirLines() throws Exception {
        putInCart(10, 17, 3); // Paneer 500g, 3 x 190: over 500, so 5% off
        // The order is placed without going through the cart screen. The id addAddress returns is
        // passed as address_id, and the response is parsed after skipping its first four
        // characters.
        JSONObject placed = new JSONObject(call("placeorder", new JSONObject().put("customer_id", uid)
                .put("address_id", addAddress(1, "12")).put("delivery_slot", "Today 5 PM - 7 PM")
                .put("payment_method", "Cash on Delivery")).substring(4));
        MainActivity main = startMain();
        RecyclerView list = open(main, R.id.nav_orders).getView().findViewById(R.id.ordersRecyclerView);
        idleUntil(() -> list.getAdapter() != null);
        View order = row(list, 0);
        // The server stamps the order with today's date, so the expected strings are built at run
        // time.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(today, text(order, R.id.orderDate));
        assertEquals(placed.getString("order_id"), text(order, R.id.orderId));
        // 3 x 190 = 570. Five percent off is 28.5, leaving 541.5 as the price and 28.5 as the
        // discount.
        assertEquals("₹ 541.5", text(order, R.id.orderprice));
        assertEquals("Placed", text(order, R.id.orderstatus));
        assertEquals("Cash on Delivery", text(order, R.id.paymentmethod));
        // The order row leaves out the landmark part that the cart screen shows between area and
        // city.
        assertEquals("12, Main Road, Area 1, Jhansi, 284001", text(order, R.id.orderAddress));
        // "Today" in the slot is replaced by the order date, and the time range is put in
        // parentheses.
        assertEquals(today + " (5 PM - 7 PM)", text(order, R.id.deliverySlot));
        assertEquals("₹ 28.5 (5% OFF)", text(order, R.id.discount));

        // Drains earlier launches so that the next started intent is the one the row tap starts,
        // carrying the order id.
        while (nextStarted() != null) { }
        order.performClick();
        Intent details = nextStarted();
        assertEquals(placed.getString("order_id"), details.getStringExtra("order_id"));
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, details).setup().get();
        RecyclerView lines = activity.findViewById(R.id.orderDetailsRecyclerView);
        idleUntil(() -> lines.getAdapter() != null);
        assertEquals("Paneer", text(row(lines, 0), R.id.ProductName));
        assertEquals("500g X 3", text(row(lines, 0), R.id.ProductQty));
        // The line shows the price before the discount: 3 x 190 = 570.0.
        assertEquals("₹ 570.0", text(row(lines, 0), R.id.NetPrice));
    }

    @Test
    public void noOrdersOpensTheEmptyOrdersScreen() {
        MainActivity main = startMain();
        open(main, R.id.nav_orders);
        idleUntil(() -> current(main) instanceof EmptyOrders);
    }

    @Test
    public void slotsAndDatesAreRewrittenAgainstTheOrderDate() {
        // "Tomorrow" adds one day to the order date, which here rolls into the next year. A date
        // that cannot be parsed leaves the slot as given, and parseDate returns null for any other
        // date format.
        assertEquals("01-01-2027 (7 AM - 9 AM)", OrdersAdapter.deliverySlot("2026-12-31", "Tomorrow 7 AM - 9 AM"));
        assertEquals("17-12-2026 (5 PM - 7 PM)", OrdersAdapter.deliverySlot("2026-12-17", "Today 5 PM - 7 PM"));
        assertEquals("Tomorrow 7 AM - 9 AM", OrdersAdapter.deliverySlot("not a date", "Tomorrow 7 AM - 9 AM"));
        assertEquals("17-12-2026", OrdersAdapter.parseDate("2026-12-17"));
        assertEquals(null, OrdersAdapter.parseDate("17/12/2026"));
    }

    @Test
    public void leavingBeforeTheOrdersArriveIsNoCrash() throws Exception {
        MainActivity main = startMain();
        leaveBeforeTheAnswer(main, () -> open(main, R.id.nav_orders), "[]");
    }
}
