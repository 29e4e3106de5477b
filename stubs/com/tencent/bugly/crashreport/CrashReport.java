// Stand-in for the crash-report service: keeps the strategy it is given and prints every call; postException runs
// the strategy's CrashHandleCallback, as the service does before it uploads (nothing is uploaded here).
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static UserStrategy sStrategy;

    public static class UserStrategy {
        private final StringBuilder given = new StringBuilder();
        private CrashHandleCallback callback;

        public UserStrategy(Context context) {
        }

        public void setAppReportDelay(long delay) { given.append("delay=").append(delay); }
        public void setCloseErrorCallback(boolean close) { given.append(" closeErrorCallback=").append(close); }
        public void setAppVersion(String version) { given.append(" version=").append(version); }
        public void setAppChannel(String channel) { given.append(" channel=").append(channel); }
        public void setCrashHandleCallback(CrashHandleCallback callback) { this.callback = callback; }
        @Override public String toString() { return given + " callback=" + (callback != null); }
    }

    public static class CrashHandleCallback {
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) { return null; }
        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) { return null; }
    }

    /**
     * Only keeps the strategy and logs it; Bugly at this call starts catching crashes for upload,
     * while this stub installs no handler.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        sStrategy = strategy;
        Log.i(TAG, "initCrashReport appId=" + appId + " debug=" + debug + " " + strategy);
    }

    /**
     * This stub always gives this fixed string, unlike Bugly, which returns its own SDK version.
     */
    public static String getBuglyVersion(Context context) { return "stand-in"; }
    public static void setServerUrl(String url) { Log.i(TAG, "setServerUrl " + url); }
    public static void setUserId(String userId) { Log.i(TAG, "setUserId " + userId); }
    public static void putUserData(Context context, String key, String value) { Log.i(TAG, "putUserData " + key + "=" + value); }
    public static void setCollectPrivacyInfo(Context context, boolean collect) { Log.i(TAG, "setCollectPrivacyInfo " + collect); }
    public static void setDeviceModel(Context context, String model) { Log.i(TAG, "setDeviceModel " + model); }
    public static void closeCrashReport() { Log.i(TAG, "closeCrashReport"); }

    public static void postException(int type, String name, String msg, String stack, Map<String, String> extInfo) {
        Log.i(TAG, "postException type=" + type + " " + name + " " + msg + " " + stack + " " + extInfo);
        CrashHandleCallback cb = sStrategy == null ? null : sStrategy.callback;
        if (cb == null) return;
        Map<String, String> extra = cb.onCrashHandleStart(type, name, msg, stack);
        byte[] data = cb.onCrashHandleStart2GetExtraDatas(type, name, msg, stack);
        Log.i(TAG, "crash callback extra=" + extra + " data=" + (data == null ? 0 : data.length) + " bytes");
    }
}
