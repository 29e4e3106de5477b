/*
 * Connects the SDK crash interface to the Bugly crash report library. init reads the app id,
 * version, channel and debug flag from config, builds a UserStrategy whose crash callback attaches
 * extra text and binary data from MSDKCrash, and then starts reporting. The instance also
 * registers itself as the sensitive-info observer, since it implements the consent and model
 * setters. The remaining methods forward logs, user data, the user id and caught exceptions to
 * Bugly, and most of them fetch the application context from the current platform activity.
 */
package com.tencent.gcloud.msdk.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.crash.MSDKCrash;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitiveInterface;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuglyCrash implements MSDKSensitiveInterface , CrashInterface {
    /**
     * 5 * 1000 = 5000, passed to setAppReportDelay as the report delay.
     */
    private final static long BUGLY_REPORT_DELAY = 5 * 1000;
    private final static String BUGLY_REPORT_URL = "BUGLY_REPORT_URL_ANDROID";
    private final static String BUGLY_APP_ID = "BUGLY_APP_ID_ANDROID";
    private final static String BUGLY_APP_VERSION = "BUGLY_APP_VERSION";
    private final static String BUGLY_CLOSE_ERROR_CALLBACK_ANDROID = "BUGLY_CLOSE_ERROR_CALLBACK_ANDROID";
    /**
     * Key read through getDebugConfig in init to decide whether Bugly starts in debug mode.
     */
    private static final String BUGLY_LOG_ENABLE = "Bugly";
    private static final String MSDK_BUGLY_CHANNEL = "Bugly";
    /**
     * Numeric levels accepted by logInfo, from 0 (silent, nothing is written) to 5 (verbose).
     */
    private static final int LogLevelSilent = 0;
    private static final int LogLevelError = 1;
    private static final int LogLevelWarn = 2;
    private static final int LogLevelInfo = 3;
    private static final int LogLevelDebug = 4;
    private static final int LogLevelVerbose = 5;
    /**
     * JSON key looked up in the sensitive-info string passed to setSensitiveInfo.
     */
    public static final String MSDK_BUGLY_MODEL_KEY = "Model";

    public void init() {
        MSDKLog.d("init invoked");
        String buglyAppId = IT.getConfig(BUGLY_APP_ID, "");
        // Without an app id nothing is set up: no strategy, no observer registration and no user
        // id.
        if (IT.isEmpty(buglyAppId)) {
            MSDKLog.e("Bugly init failed, need app id");
            return;
        }

        Context application = MSDKPlatform.getActivity().getApplicationContext();

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        strategy.setAppReportDelay(BUGLY_REPORT_DELAY);
        strategy.setCloseErrorCallback(IT.getConfig(BUGLY_CLOSE_ERROR_CALLBACK_ANDROID, false));
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            // Runs when Bugly handles a crash. crashType 0 to 3 is mapped to a readable name used
            // only in the log (for example, 2 gives JAVA_NATIVE and 7 gives unknown). The method
            // returns the parent's key-value map with the extra message added under the key
            // extmsg.
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                      String errorMessage, String errorStack) {
                String crashTypeName = "unknown";
                switch (crashType) {
                    case 0:
                        crashTypeName = "JAVA_CRASH";
                        break;
                    case 1:
                        crashTypeName = "JAVA_CATCH";
                        break;
                    case 2:
                        crashTypeName = "JAVA_NATIVE";
                        break;
                    case 3:
                        crashTypeName = "JAVA_U3D";
                        break;
                }

                MSDKLog.d("Crash happen type : " + crashType + ", typeName : " + crashTypeName + ", errorType : " + errorType + ", errorMessage : " + errorMessage + ", errorStack: " + errorStack);

                Map<String, String> superMap = super.onCrashHandleStart(crashType, errorType, errorMessage,
                        errorStack);

                // The parent may return null, so a new map is created to hold extmsg.
                if (superMap == null)
                    superMap = new HashMap<String, String>();

                // Any exception while getting the extra message, including a null result, is
                // logged, and the map is still returned without extmsg.
                try {
                    String extraMessage = MSDKCrash.attachmentMessageForException();
                    if (extraMessage.length() > 0) {
                        MSDKLog.d("bugly extra message report ok, message : " + extraMessage);
                        superMap.put("extmsg", extraMessage);
                    } else {
                        MSDKLog.d("bugly extra message is empty");
                    }

                } catch (Exception e) {
                    MSDKLog.e("onCrashHandleStart extra message report error, message : " + e.getMessage());
                }

                return superMap;
            }

            // Supplies binary attachment data for the crash; an empty array is turned into null,
            // and any error also yields null.
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                           String errorMessage, String errorStack) {

                try {
                    byte[] extraBinaryMessage = MSDKCrash.attachmentForException();
                    if (extraBinaryMessage != null && extraBinaryMessage.length > 0) {
                        MSDKLog.d("bugly extraBinaryMessage datas report ok");
                    } else {
                        MSDKLog.d("bugly extraBinaryMessage datas is empty");
                        extraBinaryMessage = null;
                    }

                    return extraBinaryMessage;
                } catch (Exception e) {
                    MSDKLog.e("onCrashHandleStart2GetExtraDatas exception, message : " + e.getMessage());
                    return null;
                }

            }

        });

        // A configured version takes precedence; otherwise the package versionName and versionCode
        // are combined by getAppVersionNameAndCode.
        String buglyAppVersion = IT.getConfig(BUGLY_APP_VERSION, "");
        if (IT.isNonEmpty(buglyAppVersion)) {
            strategy.setAppVersion(buglyAppVersion);
            MSDKLog.d("BuglyStat setAppVersion buglyAppVersion : " + buglyAppVersion);
        } else {
            String defaultVersion = getAppVersionNameAndCode(application);
            strategy.setAppVersion(defaultVersion);
            MSDKLog.d("BuglyStat setAppVersion defaultVersion : " + defaultVersion);
        }

        String buglyChannel = IT.getConfigChannelID("");

        strategy.setAppChannel(buglyChannel);

        // Privacy consent and the model are applied before initCrashReport, and this object is
        // then registered as the observer that implements both setters.
        boolean isDebug = IT.getDebugConfig(BUGLY_LOG_ENABLE, false);
        setCouldCollectSensitiveInfo(MSDKSensitive.getCouldCollectSensitiveInfo());
        setSensitiveInfo(MSDKSensitive.getSensitiveInfo());
        MSDKSensitive.RegistSensitiveObserver(this);
        CrashReport.initCrashReport(application, buglyAppId, isDebug, strategy);

        // The user id is set after initCrashReport, using the current login's openID, or an empty
        // string when nobody is logged in.
        String openID = getOpenId();
        MSDKLog.d("Bugly setUserId with: " + openID);
        setUserId(openID);

        //设置自定义的上报地址
        String url = IT.getConfig(BUGLY_REPORT_URL, "");
        CrashReport.setServerUrl(url);
        MSDKLog.d("setServerUrl with " + BUGLY_REPORT_URL + " : " + url);

        String pluginVersion = CrashReport.getBuglyVersion(application);
        // Reports this plugin's name together with the Bugly library version obtained from
        // CrashReport.
        IT.reportPlugin("5.31.000", "Bugly", pluginVersion, null, null);
    }

    /**
     * Maps logInfo levels onto BuglyLog calls; level 0 and any value outside 0 to 5 write nothing.
     */
    public void logInfo(final int logLevel, final String tag, final String msg) {
        MSDKLog.d("logInfo invoked, level : " + logLevel + ", tag : " + tag + ", log : " + msg);
        switch (logLevel) {
            case LogLevelSilent:
                break;
            case LogLevelError:
                BuglyLog.e(tag, msg);
                break;
            case LogLevelWarn:
                BuglyLog.w(tag, msg);
                break;
            case LogLevelInfo:
                BuglyLog.i(tag, msg);
                break;
            case LogLevelDebug:
                BuglyLog.d(tag, msg);
                break;
            case LogLevelVerbose:
                BuglyLog.v(tag, msg);
                break;
        }
    }

    /**
     * Attaches a key-value pair to crash reports through CrashReport.putUserData, using the
     * application context of the current activity.
     */
    public void setUserValue(final String key, String value) {
        MSDKLog.d("setUserValue invoked, key : " + key + ", value : " + value);
        Context application = MSDKPlatform.getActivity().getApplicationContext();
        CrashReport.putUserData(application, key, value);
    }

    public void setUserId(String userid) {
        // Null becomes an empty string before it is handed to Bugly.
        if (userid == null) {
            userid = "";
        }
        CrashReport.setUserId(userid);
        MSDKLog.d("set user id as " + userid);
    }

    public void closeCrashReport() {
        MSDKLog.d("closeCrashReport called");
        CrashReport.closeCrashReport();
    }

    /**
     * Builds the default version as versionName.versionCode: name 2.3 with code 15 gives 2.3.15,
     * and code 0 keeps just 2.3. An empty or unavailable name gives 1.0 whatever the code is.
     */
    private String getAppVersionNameAndCode(Context c ) {
        String versionName = "";
        int code = 0;
        PackageManager pm = c.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
            code = pi.versionCode;
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MSDKLog.d(" getAppVersionNameAndCode exception : " + e.getMessage());
        }

        if (IT.isEmpty(versionName)) {
            MSDKLog.e(" BuglyCrash versionName is null, plz check! ");
            versionName = "1.0";
        } else {
            if (code != 0) {
                versionName = versionName + "." + code;
            }
        }

        return versionName;
    }

    /**
     * Returns the logged-in openID, or an empty string when there is no login result or its openID
     * is empty, so the result is never null.
     */
    private String getOpenId() {
        String openID = null;

        MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
        if (loginRet != null) {
            if (IT.isNonEmpty(loginRet.openID)) {
                openID = loginRet.openID;
            }
        }

        if (openID == null) {
            openID = "";
        }

        return openID;
    }

    /**
     * Passes a caught exception and its extra info map straight to CrashReport.postException.
     */
    public void reportException(int type, String exceptionName, String exceptionMsg, String exceptionStack, HashMap<String, String> extInfo) {
        MSDKLog.d("Bugly Crash reportException type : " + type + " , exceptionName : " + exceptionName
                + " , exceptionMsg : " + exceptionMsg + " , exceptionStack : " + exceptionStack + " , extInfo : "
                + extInfo);
        CrashReport.postException(type, exceptionName, exceptionMsg, exceptionStack, extInfo);
    }

    @Override
    public void setCouldCollectSensitiveInfo(boolean couldCollect) {
        MSDKLog.d("Bugly Crash setCouldCollectSensitiveInfo called: " + couldCollect);
        Context application = MSDKPlatform.getActivity().getApplicationContext();
        CrashReport.setCollectPrivacyInfo(application, couldCollect);
        String model = IT.getModel();
        MSDKLog.d("Bugly Crash set model: " + model);
        CrashReport.setDeviceModel(application, couldCollect ? model : "");
    }

    @Override
    public void setSensitiveInfo(String sensitive) {
        MSDKLog.d("Bugly Crash setSensitiveInfo: " + sensitive);
        if (!IT.isNonEmpty(sensitive)) {
            MSDKLog.d("SensitiveInfo is empty!");
            return;
        }
        try {
            Context application = MSDKPlatform.getActivity().getApplicationContext();
            JSONObject rootNode = new JSONObject(sensitive);
            if (rootNode.has(MSDK_BUGLY_MODEL_KEY)) {
                String model = rootNode.getString(MSDK_BUGLY_MODEL_KEY);
                boolean couldCollect = MSDKSensitive.getCouldCollectSensitiveInfo();
                MSDKLog.d("couldCollect: " + couldCollect + ", Set Model to Bugly: " + model);
                CrashReport.setDeviceModel(application, couldCollect ? model : "");
            }
        } catch (JSONException e) {
            MSDKLog.e("Bugly Crash setSensitiveInfo error: " + e.getMessage());
        }
    }

}
