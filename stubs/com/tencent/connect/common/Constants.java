// Stand-in for the QQ SDK's constants: the login request code and the login option keys.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 10100;
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_QRCODE = "KEY_QRCODE";
    public static final String KEY_RESTORE_LANDSCAPE = "KEY_RESTORE_LANDSCAPE";
}
