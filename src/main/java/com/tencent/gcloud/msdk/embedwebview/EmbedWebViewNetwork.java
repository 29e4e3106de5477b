/*
 * Reports the device's current connection as a ConnectivityManager type, in one stateless call.
 */
package com.tencent.gcloud.msdk.embedwebview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class EmbedWebViewNetwork {

    public static final int NETWORK_TYPE_NONE = -1;

    /**
     * The active network's ConnectivityManager type (TYPE_MOBILE 0, TYPE_WIFI 1, ...), or
     * NETWORK_TYPE_NONE when none is connected.
     */
    public static int getNetworkType(Context context) {
        // A null context, a missing service, no active network or one not yet connected all give
        // NETWORK_TYPE_NONE.
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? NETWORK_TYPE_NONE : info.getType();
    }
}
