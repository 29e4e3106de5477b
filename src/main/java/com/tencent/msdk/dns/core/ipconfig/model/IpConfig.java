/*
 * Holds an IP family code plus one IPv4 and one IPv6 entry, each pairing an address string with a
 * TTL. getInstance shares one instance built with all defaults.
 */
package com.tencent.msdk.dns.core.ipconfig.model;

import com.tencent.msdk.dns.base.IpFamilyChecker;

public final class IpConfig {

    private static final IpConfig INSTANCE = new IpConfig();

    public int ipFamily = 0;
    public IpEntry ipv4 = IpEntry.DEFAULT;
    public IpEntry ipv6 = IpEntry.DEFAULT;

    /**
     * Null entries and family codes rejected by IpFamilyChecker keep the defaults: family 0 and
     * the shared entry with ip "0" and ttl -1.
     */
    public IpConfig(int ipFamily, IpEntry ipv4, IpEntry ipv6) {
        if (IpFamilyChecker.isValid(ipFamily)) {
            this.ipFamily = ipFamily;
        }
        if (ipv4 != null) {
            this.ipv4 = ipv4;
        }
        if (ipv6 != null) {
            this.ipv6 = ipv6;
        }
    }

    private IpConfig() {
    }

    public static IpConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Always two elements, IPv4 first; unset slots hold "0".
     */
    public String[] getAddresses() {
        return new String[]{ipv4.ip, ipv6.ip};
    }

    @Override
    public String toString() {
        return ipv4.ip + "," + ipv6.ip;
    }

    public static class IpEntry {

        static final IpEntry DEFAULT = new IpEntry();
        public String ip = "0";
        public int ttl = -1;

        private IpEntry() {
        }

        public IpEntry(String ip, int ttl) {
            this.ip = ip;
            this.ttl = ttl;
        }
    }
}
