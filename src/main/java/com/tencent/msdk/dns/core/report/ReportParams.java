/*
 * Collects the key/value pairs sent with a report: a fixed SDK version, identifiers read from
 * DnsConfig, and the network type of the stored context.
 */
package com.tencent.msdk.dns.core.report;

import android.content.Context;

import com.tencent.msdk.dns.base.network.NetworkUtils;
import com.tencent.msdk.dns.core.config.DnsConfig;

import java.util.HashMap;
import java.util.Map;

public final class ReportParams {

    private Context context;

    public ReportParams(Context context) {
        this.context = context;
    }

    public Map<String, String> buildReportParams() {
        // Capacity 6 gives HashMap a table of 8 with resize threshold 6, so these five entries fit
        // without rehashing.
        Map<String, String> reportParams = new HashMap<>(6);
        reportParams.put("sdk_Version", "3.0.9a");
        reportParams.put("appID", DnsConfig.getAppId());
        reportParams.put("id", DnsConfig.getId());
        reportParams.put("userID", DnsConfig.getUserId());
        reportParams.put("netType", NetworkUtils.getNetworkType(context));
        return reportParams;
    }
}
