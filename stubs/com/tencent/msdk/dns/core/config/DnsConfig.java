// Stand-in for the HttpDNS SDK's config: the app id and id it is given; the user id is NativeConfig.userId.
package com.tencent.msdk.dns.core.config;

public class DnsConfig {
    public static String appId = "";
    public static String id = "";

    public static String getAppId() {
        return appId;
    }

    public static String getId() {
        return id;
    }

    public static String getUserId() {
        return NativeConfig.userId;
    }
}
