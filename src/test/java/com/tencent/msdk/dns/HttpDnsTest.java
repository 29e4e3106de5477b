/*
 * Covers three parts of the DNS code. A PluginExample "dns report" step builds the report
 * parameters, and a "dns native" step sets a native value and reads it back. IpConfig is tested
 * directly as a value class. The report map must carry the version, the three given IDs and the
 * network type read from the active network.
 */
package com.tencent.msdk.dns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gcloud.msdk.PluginExample;
import com.tencent.msdk.dns.core.ipconfig.model.IpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {
    @Test
    public void reportParamsCarryVersionConfigAndNetworkType() throws Exception {
        PluginExample.launch();
        // A connected Wi-Fi network is made active so netType has a known value, "1" in the
        // expected map.
        shadowOf(PluginExample.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Map<String, String> expected = new HashMap<>();
        expected.put("sdk_Version", "3.0.9a");
        expected.put("appID", "app1");
        expected.put("id", "id1");
        expected.put("userID", "user1");
        expected.put("netType", "1");
        // The whole map is compared, so an extra or missing key in the report fails the test.
        assertEquals(expected, PluginExample.step("dns report app1 id1 user1"));
    }

    @Test
    public void ipConfigKeepsValidFamiliesAndGivenEntries() {
        // Families 1 to 3 are kept; any other value, here 0 and 4, becomes 0.
        for (int family = 0; family <= 4; family++) {
            assertEquals(family >= 1 && family <= 3 ? family : 0, new IpConfig(family, null, null).ipFamily);
        }
        IpConfig.IpEntry v4 = new IpConfig.IpEntry("192.0.2.1", 60), v6 = new IpConfig.IpEntry("2001:db8::1", 60);
        assertArrayEquals(new String[]{"192.0.2.1", "2001:db8::1"}, new IpConfig(3, v4, v6).getAddresses());
        // A missing entry yields "0" in its slot, so the array always has two slots with the IPv4
        // address first.
        assertArrayEquals(new String[]{"0", "2001:db8::1"}, new IpConfig(2, null, v6).getAddresses());
    }

    @Test
    public void nativeConfigSetsAndReadsTheNativeValue() throws Exception {
        PluginExample.launch();
        // The step returns the value read back after setting it, which must equal the value given.
        assertEquals("dns.example.com", PluginExample.step("dns native dns.example.com"));
    }
}
