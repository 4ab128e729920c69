/*
 * Checks connectivity through the system ConnectivityManager of the given context.
 */
package com.brimemex.infoview.extra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WebManager {

    private final Context context;

    public WebManager(Context context) {
        this.context = context;
    }

    /**
     * Whether a network is connected now.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Having no active network gives null, which counts as not connected; a network that is
        // still connecting also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
