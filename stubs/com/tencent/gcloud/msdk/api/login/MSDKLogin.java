// Stand-in for MSDK's login module: the login-type keys and the login result MSDK holds (null until set).
package com.tencent.gcloud.msdk.api.login;

public class MSDKLogin {
    public static final String MSDK_LOGIN_TYPE = "login_type";
    public static final int MSDK_NORMAL_LOGIN = 0;
    public static final int MSDK_SCAN_LOGIN = 1;
    public static MSDKLoginRet loginRet;

    public static MSDKLoginRet getLoginRet() {
        return loginRet;
    }
}
