// Stand-in for the GCloud core's library loader: loads a native library when it is there.
package com.tencent.gcloud.plugin;

import android.util.Log;

public class PluginUtils {
    public static void loadLibrary(String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            Log.i("PluginUtils", "no native library " + name);
        }
    }
}
