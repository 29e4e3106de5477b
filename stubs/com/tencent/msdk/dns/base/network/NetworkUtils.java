// Stand-in for the HttpDNS SDK's network helper: the active network's ConnectivityManager type as a number
// (TYPE_MOBILE 0, TYPE_WIFI 1, ...), "-1" when none is connected.
package com.tencent.msdk.dns.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return String.valueOf(info == null || !info.isConnected() ? -1 : info.getType());
    }
}
