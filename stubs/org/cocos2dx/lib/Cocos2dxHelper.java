// Stand-in for the Cocos engine's helper: the activity, its package, and the "GL thread" queue
// (the main looper, so that work runs in order).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }

    public static String getPackageName() {
        return getActivity().getPackageName();
    }

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
