// Stand-in for the HttpDNS SDK's native bridge: the value is kept in memory.
package com.tencent.msdk.dns.base.jni;

import android.util.Log;

public class NativeBridge {
    private static String sValue;

    public static void setValue(String value) {
        Log.d("NativeBridge", "setValue " + value);
        sValue = value;
    }

    public static String getValue() {
        return sValue;
    }
}
