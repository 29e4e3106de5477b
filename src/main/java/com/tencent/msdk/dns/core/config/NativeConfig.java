/*
 * Holds static configuration defaults (version, timeout, null marker, user id) and forwards a
 * single string value to and from the native bridge.
 */
package com.tencent.msdk.dns.core.config;

import com.tencent.msdk.dns.base.jni.NativeBridge;

final class NativeConfig {

    // 版本，默认是 1
    static String version = "1";
    // 超时时间，默认 2000
    static int timeout = 2000;
    // 接口返回null时的标志位
    static String nullMarker = "NULL";
    static String userId = "";

    static void setNativeValue(String serverDomain) {
        NativeBridge.setValue(serverDomain);
    }

    static String getNativeValue() {
        return NativeBridge.getValue();
    }
}
