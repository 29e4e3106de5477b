/*
 * Tests the BuglyCrash plug-in, created as MSDK creates it, through the messages it leaves under
 * several log tags. The tests cover init followed by each CrashInterface call, init without an
 * application context, and the sensitive-info switch. Each test first calls PluginExample.launch
 * so plug-in statics and sensitive-info observers start fresh.
 */
package com.tencent.gcloud.msdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Log;

import com.tencent.gcloud.msdk.PluginExample;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuglyCrashTest {
    /**
     * Every message ends in a newline, so the contains(line + "\n") checks below match whole line
     * endings rather than prefixes.
     */
    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
        return text.toString();
    }

    @Test
    public void initAndEachCallReachTheCrashReportService() throws Exception {
        PluginExample.launch();
        CrashInterface crash = (CrashInterface) PluginExample.create("BuglyCrash");
        crash.init();
        // Levels 0 to 5; the assertions below expect five BuglyLog entries, m1 to m5, so level 0
        // leaves none.
        for (int level = 0; level <= 5; level++) crash.logInfo(level, "T", "m" + level);
        crash.setUserValue("k", "v");
        crash.setUserId("u1");
        HashMap<String, String> ext = new HashMap<>();
        ext.put("a", "b");
        crash.reportException(1, "E", "msg", "stack", ext);
        crash.closeCrashReport();

        String report = logs("CrashReport");
        // The postException entry must be followed directly by the callback line in the same
        // block.
        for (String line : new String[]{"initCrashReport appId=0000000000 debug=false delay=5000 closeErrorCallback=false"
                + " version=1.0.1 channel= callback=true", "putUserData k=v", "setUserId u1",
                "postException type=1 E msg stack {a=b}\ncrash callback extra={} data=0 bytes", "closeCrashReport"}) {
            assertTrue(report, report.contains(line + "\n"));
        }
        assertTrue(logs("MSDKCrash").contains("attachmentMessageForException"));
        List<ShadowLog.LogItem> buglyLog = ShadowLog.getLogsForTag("BuglyLog");
        // Levels 1 to 5 map, in order, to these log types.
        int[] types = {Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG, Log.VERBOSE};
        assertEquals(types.length, buglyLog.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], buglyLog.get(i).type);
            assertEquals("T: m" + (i + 1), buglyLog.get(i).msg);
        }
    }

    @Test
    public void initWithoutAppIdLogsAndStops() throws Exception {
        PluginExample.launch();
        CrashInterface crash = (CrashInterface) PluginExample.create("BuglyCrash");
        // No MSDKConfig.ini to read for MSDK, so BUGLY_APP_ID_ANDROID is missing.
        Field context = MSDKPlatform.class.getDeclaredField("sContext");
        context.setAccessible(true);
        // Restored in finally so later tests keep the context.
        Object saved = context.get(null);
        context.set(null, null);
        try {
            crash.init();
        } finally {
            context.set(null, saved);
        }
        assertTrue(logs("MSDKLog").contains("Bugly init failed, need app id"));
        // No CrashReport line at all shows the service was never initialised.
        assertEquals("", logs("CrashReport"));
    }

    @Test
    public void sensitiveModelReachesTheServiceOnlyWhenCollectingIsAllowed() throws Exception {
        PluginExample.launch();
        ((CrashInterface) PluginExample.create("BuglyCrash")).init();
        // Drops init's logs so only the effects of the sensitive-info calls are compared.
        ShadowLog.clear();
        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        MSDKSensitive.setSensitiveInfo("{\"Model\":\"M1\"}");
        MSDKSensitive.setCouldCollectSensitiveInfo(false);
        MSDKSensitive.setSensitiveInfo("{\"Model\":\"M2\"}");
        MSDKSensitive.setSensitiveInfo("");
        // While collecting is allowed, the device's Build.MODEL is set and then M1; once it is
        // off, both M2 and "" leave the model empty.
        assertEquals("setCollectPrivacyInfo true\nsetDeviceModel " + Build.MODEL + "\nsetDeviceModel M1\n"
                + "setCollectPrivacyInfo false\nsetDeviceModel \nsetDeviceModel \n", logs("CrashReport"));
    }
}
