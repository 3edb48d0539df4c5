/*
 * Reports whether an active network exists and is connected; request error handlers use it to
 * choose between the offline screen and the server-down screen.
 */
package com.box.krude;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the ConnectivityManager whether the device has a connected network.
 */
public class CheckNetwork {

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network at all, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
