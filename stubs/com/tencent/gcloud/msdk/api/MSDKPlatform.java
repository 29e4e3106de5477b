// Stand-in for MSDK's platform: the game activity that the lifecycle observer sets, and its application context.
package com.tencent.gcloud.msdk.api;

import android.app.Activity;
import android.content.Context;

public class MSDKPlatform {
    private static Activity sActivity;
    private static Context sContext;

    public static void setActivity(Activity activity) {
        sActivity = activity;
        sContext = activity.getApplicationContext();
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Activity getActivityCur() {
        return sActivity;
    }

    public static Context getContext() {
        return sContext;
    }
}
