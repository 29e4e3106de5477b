// Stand-in for the HttpDNS SDK's IP family check: 1 (IPv4), 2 (IPv6) and 3 (both) are valid.
package com.tencent.msdk.dns.base;

public class IpFamilyChecker {
    public static boolean isValid(int ipFamily) {
        return ipFamily >= 1 && ipFamily <= 3;
    }
}
