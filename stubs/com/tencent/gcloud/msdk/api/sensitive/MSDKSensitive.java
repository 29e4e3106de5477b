// Stand-in for MSDK's sensitive-info settings: the collect switch and the info JSON, handed to the registered observers when set.
package com.tencent.gcloud.msdk.api.sensitive;

import java.util.ArrayList;
import java.util.List;

public class MSDKSensitive {
    private static final List<MSDKSensitiveInterface> sObservers = new ArrayList<>();
    private static boolean sCouldCollect;
    private static String sSensitiveInfo = "";

    public static boolean getCouldCollectSensitiveInfo() { return sCouldCollect; }
    public static String getSensitiveInfo() { return sSensitiveInfo; }
    public static void RegistSensitiveObserver(MSDKSensitiveInterface observer) { sObservers.add(observer); }

    public static void setCouldCollectSensitiveInfo(boolean couldCollect) {
        sCouldCollect = couldCollect;
        for (MSDKSensitiveInterface o : new ArrayList<>(sObservers)) o.setCouldCollectSensitiveInfo(couldCollect);
    }

    public static void setSensitiveInfo(String sensitiveInfo) {
        sSensitiveInfo = sensitiveInfo;
        for (MSDKSensitiveInterface o : new ArrayList<>(sObservers)) o.setSensitiveInfo(sensitiveInfo);
    }
}
