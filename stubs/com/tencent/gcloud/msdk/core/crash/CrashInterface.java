// Stand-in for MSDK's crash-report plug-in interface.
package com.tencent.gcloud.msdk.core.crash;

import java.util.HashMap;

public interface CrashInterface {
    void init();
    void logInfo(int logLevel, String tag, String msg);
    void setUserValue(String key, String value);
    void setUserId(String userId);
    void closeCrashReport();
    void reportException(int type, String exceptionName, String exceptionMsg, String exceptionStack, HashMap<String, String> extInfo);
}
