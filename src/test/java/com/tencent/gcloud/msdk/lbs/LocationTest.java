/*
 * Drives location requests through PluginExample steps. Steps such as "serving", "location",
 * "cell", "grant" and "deny" prepare the environment, and "getLocationInfo MSDKLBS methodID=N"
 * issues the request. Method 1211 answers on observer 1201 with latitude and longitude. Method
 * 1212 answers on observer 1202 with an extraJson string holding coordinates and a cells array.
 * Without the fine location permission the request waits: a grant runs it again, and a deny
 * answers retCode 12.
 */
package com.tencent.gcloud.msdk.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.tencent.gcloud.msdk.PluginExample;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * The answer arrives as a callback recorded by PluginExample, not as a return value.
     */
    private static void getLocationInfo(int methodID) throws Exception {
        PluginExample.step("getLocationInfo MSDKLBS methodID=" + methodID);
    }

    @Test
    public void withPermissionAnswersCoordinatesFor1211AndCellsForOthers() throws Exception {
        PluginExample.launch();
        // The permission is granted before any request, so no prompt is raised and both requests
        // are answered at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        // The operator 46001 comes back split as mcc 460 and mnc 1, with lac 7 and cell ID 9, as
        // the final assertion expects.
        PluginExample.step("serving 46001 7 9");
        PluginExample.step("location 22.5 114.25");
        getLocationInfo(1211);
        getLocationInfo(1212);

        List<JSONObject> callbacks = PluginExample.callbacks();
        assertEquals(2, callbacks.size());
        // Callbacks are kept in call order, so index 0 answers 1211 and index 1 answers 1212.
        JSONObject location = callbacks.get(0), relation = callbacks.get(1);
        assertEquals(1201, location.getInt("observerID"));
        assertEquals(0, location.getInt("retCode"));
        assertEquals(22.5, location.getDouble("latitude"), 0);
        assertEquals(114.25, location.getDouble("longitude"), 0);
        assertEquals(1202, relation.getInt("observerID"));
        assertEquals(0, relation.getInt("retCode"));
        // extraJson is itself a JSON string and has to be parsed a second time.
        JSONObject extra = new JSONObject(relation.getString("extraJson"));
        assertEquals(22.5, extra.getDouble("latitude"), 0);
        JSONObject found = extra.getJSONArray("cells").getJSONObject(0);
        assertEquals("9 7 460 1", found.getInt("cellid") + " " + found.getInt("lac") + " " + found.getInt("mcc") + " " + found.getInt("mnc"));
    }

    @Test
    public void cellsNrIncludedComeBackIn1202() throws Exception {
        PluginExample.launch();
        // The three steps are packed into one string split on semicolons. The second cell is of
        // type nr, and its cell ID is larger than an int can hold.
        for (String line : ("grant " + FINE + ";cell lte 460 00 77 123456;cell nr 460 11 5 9876543210").split(";")) PluginExample.step(line);
        getLocationInfo(1212);
        JSONArray cells = new JSONObject(PluginExample.lastCallback().getString("extraJson")).getJSONArray("cells");
        assertEquals(2, cells.length());
        JSONObject nr = cells.getJSONObject(1);
        // getLong is needed for the nr cell ID. The rssi of -90 is expected even though the cell
        // step gave no signal value.
        assertEquals("9876543210 5 460 11 -90", nr.getLong("cellid") + " " + nr.getInt("lac") + " " + nr.getInt("mcc") + " " + nr.getInt("mnc") + " " + nr.getInt("rssi"));
    }

    @Test
    public void withoutPermissionPermissionActivityAsksAndAllowedRequestRunsAgain() throws Exception {
        PluginExample.launch();
        PluginExample.step("location 22.5 114.25");
        getLocationInfo(1211);
        // Without the permission no callback is posted, so the request is held rather than failed.
        assertTrue(PluginExample.callbacks().isEmpty());
        // Granting answers the pending permission prompt, which reruns the held request and posts
        // the 1201 answer with the earlier coordinates.
        PluginExample.step("grant " + FINE);
        JSONObject ret = PluginExample.lastCallback();
        assertEquals(1201, ret.getInt("observerID"));
        assertEquals(0, ret.getInt("retCode"));
        assertEquals(22.5, ret.getDouble("latitude"), 0);
    }

    @Test
    public void refusedPermissionAnswersCode12() throws Exception {
        PluginExample.launch();
        // Each method gets its own deny step; methodNameID echoes the request ID while the
        // observer differs, 1201 or 1202.
        for (int methodID : new int[]{1211, 1212}) {
            getLocationInfo(methodID);
            PluginExample.step("deny " + FINE);
            JSONObject ret = PluginExample.lastCallback();
            assertEquals(methodID == 1211 ? 1201 : 1202, ret.getInt("observerID"));
            assertEquals(methodID, ret.getInt("methodNameID"));
            assertEquals(12, ret.getInt("retCode"));
        }
    }
}
