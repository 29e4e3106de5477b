// Stand-in for MSDK's crash module: logs that a crash callback asked for the game's extra message or data; the game gives none here.
package com.tencent.gcloud.msdk.api.crash;

import android.util.Log;

public class MSDKCrash {
    public static String attachmentMessageForException() {
        Log.d("MSDKCrash", "attachmentMessageForException");
        return "";
    }

    public static byte[] attachmentForException() {
        Log.d("MSDKCrash", "attachmentForException");
        return null;
    }
}
