// Stand-in for MSDK's plug-in loader: creates a channel's plug-in by class name (with the seqID when it takes one).
package com.tencent.gcloud.msdk.tools;

import android.util.Log;

public class MSDKModules {
    private static final MSDKModules INSTANCE = new MSDKModules();

    public static MSDKModules getInstance() { return INSTANCE; }

    public Object getChannelInstance(Class<?> type, String className, String seqID, boolean flag) {
        Log.d("MSDKModules", "getChannelInstance " + type.getSimpleName() + " " + className + " " + seqID);
        try {
            Class<?> c = Class.forName(className);
            Object o;
            try {
                o = c.getConstructor(String.class).newInstance(seqID);
            } catch (NoSuchMethodException e) {
                o = c.getConstructor().newInstance();
            }
            return type.isInstance(o) ? o : null;
        } catch (ReflectiveOperationException e) {
            Log.e("MSDKModules", "no plug-in " + className + ": " + e);
            return null;
        }
    }
}
