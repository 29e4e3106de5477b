/*
 * Turns one location lookup into a single result for the game. The constructor keeps the request's
 * params, and onLocationResult builds the result type that methodID asks for. It then sends that
 * result once through IT.onPluginRetCallback, tagged with the request's seqID.
 */
package com.tencent.gcloud.msdk.lbs;

import android.location.Location;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.lbs.MSDKLBSLocationRet;
import com.tencent.gcloud.msdk.api.lbs.MSDKLBSRelationRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a getLocationInfo request, split by methodID as MSDKLBS's denial path splits it: 1211
 * gets a MSDKLBSLocationRet with the coordinates through 1201, any other methodID a
 * MSDKLBSRelationRet through 1202 whose extraJson holds the location and the cells. Without a
 * location both carry retCode 9999 and thirdCode -1.
 */
public class MSDKLBSListener {

    private final MSDKBaseParams mParams;

    public MSDKLBSListener(MSDKBaseParams params) {
        mParams = params;
    }

    public void onLocationResult(Location location, List<MSDKCellInfo> cells) {
        // A missing location is the only failure case; an empty cell list still gives retCode 0.
        int retCode = location == null ? 9999 : 0;
        MSDKLog.d("[ " + mParams.seqID + " ] onLocationResult, methodID : " + mParams.methodID + ", retCode : " + retCode);
        MSDKRet ret;
        if (mParams.methodID == 1211) {
            MSDKLBSLocationRet locationRet = new MSDKLBSLocationRet(mParams.methodID, retCode);
            if (location != null) {
                locationRet.latitude = location.getLatitude();
                locationRet.longitude = location.getLongitude();
            }
            ret = locationRet;
        } else {
            ret = new MSDKLBSRelationRet(mParams.methodID, retCode);
            // With no location the JSON holds only the cells, e.g. {"cells":[]} when no cell was
            // found.
            JSONObject json = new JSONObject();
            try {
                if (location != null) {
                    json.put("latitude", location.getLatitude());
                    json.put("longitude", location.getLongitude());
                }
                JSONArray cellArray = new JSONArray();
                for (MSDKCellInfo cell : cells) {
                    cellArray.put(cell.toJSONObject());
                }
                json.put("cells", cellArray);
            } catch (JSONException e) {
                MSDKLog.e("[ " + mParams.seqID + " ] build relation json error : " + e.getMessage());
            }
            ret.extraJson = json.toString();
        }
        if (location == null) {
            ret.thirdCode = -1;
            ret.retMsg = "no location found";
        }
        // Example: methodID 1211 goes out under 1201; any other methodID goes out under 1202.
        IT.onPluginRetCallback(mParams.methodID == 1211 ? 1201 : 1202, ret, mParams.seqID);
    }
}
