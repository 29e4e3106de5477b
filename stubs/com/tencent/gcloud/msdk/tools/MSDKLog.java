// Stand-in for MSDK's log: writes to android.util.Log.
package com.tencent.gcloud.msdk.tools;

import android.util.Log;

public class MSDKLog {
    public static void d(String msg) {
        Log.d("MSDKLog", msg);
    }

    public static void e(String msg) {
        Log.e("MSDKLog", msg);
    }
}
