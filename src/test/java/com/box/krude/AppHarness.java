/*
 * Base for Robolectric tests. Before each test it calls ShopHosts.start and installPicasso, then
 * stores a fresh uid in the "shared" preferences the app reads. The helpers drive MainActivity's
 * navigation by idling the main looper, where Volley delivers its answers, and HeldBackend
 * redirects the port property so a test can hold answers back. call, putInCart and addAddress
 * reach the server directly to seed or check data; each returns the status code, a space and the
 * body.
 */
package com.box.krude;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.box.krude.home.HomeFragment;
import com.box.krude.stubs.ShopHosts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app against the backend stand-in, signed in as a new customer for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Seeded from the clock, so uids differ between runs as well as between tests; for example, a
     * seed of 12345678 gives the first uid "912345679".
     */
    private static final AtomicLong NEXT = new AtomicLong(System.nanoTime() % 100_000_000);

    protected Application app;
    protected String uid;

    @Before
    public void signIn() throws Exception {
        ShopHosts.start();
        app = RuntimeEnvironment.getApplication();
        ShopHosts.installPicasso(app);
        uid = "9" + NEXT.incrementAndGet();
        // commit writes synchronously, so the uid is in place before any activity reads it.
        app.getSharedPreferences("shared", Context.MODE_PRIVATE).edit()
                .putString("uid", uid).putString("number", uid).putString("name", "").commit();
    }

    protected static void idleUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time while idleFor advances the looper's clock; a condition
        // still false after 10 seconds fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets the requests now under way answer. */
    protected static void settle() {
        // There is no condition to wait on, so this idles for a fixed 700 ms of wall time to give
        // requests in flight a chance to answer.
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    protected MainActivity startMain() {
        // setup() runs create through resume, so the options menu and its cart badge request
        // exist; settle lets that request answer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    protected static NavController nav(MainActivity main) {
        return Navigation.findNavController(main, R.id.nav_host_fragment);
    }

    /** Opens a screen from the toolbar menu and returns its fragment once its view exists. */
    protected static Fragment open(MainActivity main, int menuItem) {
        // The current fragment is remembered so the wait below ends only once a different fragment
        // has replaced it and inflated its view.
        Fragment before = current(main);
        shadowOf(main).clickMenuItem(menuItem);
        idleUntil(() -> current(main) != before && current(main).getView() != null);
        return current(main);
    }

    protected static Fragment current(MainActivity main) {
        // The primary navigation fragment of the NavHostFragment's child manager is the
        // destination now on screen.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The row at a position of a list once it is laid out. */
    protected static View row(RecyclerView list, int position) {
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Stands in for the backend while a test holds its answers: requests wait until answer(), and
     * those still waiting on close() fail, as the backend stand-in takes over again.
     */
    protected static final class HeldBackend implements AutoCloseable {
        /**
         * Field initializers run before the constructor body, so this holds the previous port,
         * which close() restores.
         */
        private final String port = System.getProperty(ShopHosts.PORT_PROPERTY);
        /**
         * Port 0 lets the system pick a free port; the socket accepts only loopback connections,
         * with a backlog of 50.
         */
        private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

        public HeldBackend() throws IOException {
            // Points the port property at this socket, so requests made while it is open wait
            // here.
            System.setProperty(ShopHosts.PORT_PROPERTY, Integer.toString(socket.getLocalPort()));
        }

        /** Answers each request that comes, with this body, until none has come for a second. */
        public void answer(String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // accept() gives up after a second with no new connection and throws
            // SocketTimeoutException, which ends the loop.
            socket.setSoTimeout(1000);
            try {
                while (true) {
                    try (Socket request = socket.accept()) {
                        InputStream in = request.getInputStream();
                        // Reads the request a byte at a time, shifting each byte into last so it
                        // keeps the latest four, until they equal the marker or the stream ends;
                        // any request body is left unread.
                        for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0; ) last = last << 8 | c;
                        // Content-Length and Connection: close let the client read the whole body
                        // without reusing the socket, which try-with-resources closes after each
                        // answer.
                        request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length
                                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        request.getOutputStream().write(bytes);
                    }
                }
            } catch (SocketTimeoutException noMore) {
                // all answered
            }
        }

        @Override
        public void close() throws IOException {
            // Restoring the port first sends later requests back; closing the socket then fails
            // those still waiting on it.
            System.setProperty(ShopHosts.PORT_PROPERTY, port);
            socket.close();
        }
    }

    /** Opens a screen, goes back home before its request is answered (or fails), then lets that come. */
    protected static void leaveBeforeTheAnswer(MainActivity main, Runnable openScreen, String answer) throws Exception {
        try (HeldBackend held = new HeldBackend()) {
            openScreen.run();
            nav(main).popBackStack();
            // A null answer sends nothing, so close() fails the request after the screen is
            // already gone.
            if (answer != null) held.answer(answer);
        }
        // Either outcome must reach its late callback with home showing and no crash; settle lets
        // those callbacks run.
        idleUntil(() -> current(main) instanceof HomeFragment);
        settle();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Calls the backend stand-in directly (through the same host mapping) to set up or check its data. */
    protected static String call(String path, JSONObject body) throws Exception {
        // setDoOutput below turns the request into a POST; without a body it stays a GET.
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.shop.example/" + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A status of 400 or more puts the body on the error stream, which may be null, hence the
        // check.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) in.transferTo(out);
        }
        // Callers drop the three-digit code and the space with substring(4).
        return c.getResponseCode() + " " + out.toString(StandardCharsets.UTF_8);
    }

    protected String putInCart(int productId, int qtyId, int qty) throws Exception {
        return call("addtocart", new JSONObject().put("customer_id", uid).put("product_id", productId)
                .put("qty_id", qtyId).put("product_qty", qty));
    }

    /** Adds an address in a delivery area and returns its id. */
    protected int addAddress(int areaId, String houseNo) throws Exception {
        // The second street line and the pincode come from the area; for example, area 2 gives
        // "Area 2" and "284002".
        String answer = call("updateaddress", new JSONObject().put("cus_id", uid).put("area_id", areaId).put("address_id", 0)
                .put("house_no", houseNo).put("street_line_1", "Main Road").put("street_line_2", "Area " + areaId)
                .put("landmark", "Clock Tower").put("city", "Jhansi").put("pincode", "28400" + areaId).put("lat", 25.4).put("lng", 78.5));
        // The body is expected to be only the new id, so "200 57" gives 57.
        return Integer.parseInt(answer.substring(4));
    }
}
