/*
 * Checks the two error screens MainActivity can open. With Robolectric's ConnectivityManager
 * reporting no active network, startup must launch InternetUnavailablity. While online, a request
 * that cannot connect must launch ServerDown instead.
 */
package com.box.krude.errors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.box.krude.AppHarness;
import com.box.krude.MainActivity;
import com.box.krude.R;
import com.box.krude.stubs.ShopHosts;

import java.net.ServerSocket;

import org.junit.Test;

public class ErrorScreensTest extends AppHarness {

    @Test
    public void withoutANetworkTheNoInternetScreenOpens() {
        // A null active network is how the shadow reports being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startMain();
        assertEquals(InternetUnavailablity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedRequestWhileOnlineOpensTheServerDownScreen() throws Exception {
        MainActivity main = startMain();
        // Drains startup launches so that only the error screen remains to be read.
        while (nextStarted() != null) { }
        String port = System.getProperty(ShopHosts.PORT_PROPERTY);
        // Binding to port 0 takes a free port, and closing it right away leaves a port with no
        // listener. Pointing the port property at it makes the next request fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(ShopHosts.PORT_PROPERTY, Integer.toString(closed.getLocalPort()));
        }
        try {
            main.findViewById(R.id.imageButtonFruit).performClick();
            // The failure arrives asynchronously, so the test waits until a launch is queued. The
            // finally block restores the port even if this times out, so later tests still reach
            // the stub.
            idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        } finally {
            System.setProperty(ShopHosts.PORT_PROPERTY, port);
        }
        assertEquals(ServerDown.class.getName(), nextStarted().getComponent().getClassName());
    }
}
