// Stand-in for MSDK's web view share helper: logs the result it would show as a toast.
package com.tencent.gcloud.msdk.webview;

import android.content.Context;
import android.util.Log;

public class ShareManager {
    public static void showToast(Context context, int retCode) {
        Log.d("ShareManager", "showToast " + retCode);
    }
}
