/*
 * Starts a location request once a location permission is available, asking the user for one when
 * it is not. If neither coarse nor fine location is granted, getLocationInfo requests fine
 * location and stops. onRequestPermissionResult then either re-enters getLocationInfo or reports a
 * failure result chosen by methodID. With a permission in hand, it initialises MSDKLocationService
 * and starts locating with an MSDKLBSListener built from the same params.
 */
package com.tencent.gcloud.msdk.lbs;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.lbs.MSDKLBSLocationRet;
import com.tencent.gcloud.msdk.api.lbs.MSDKLBSRelationRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

public class MSDKLBS {

    /**
     * Tags the permission request so that onRequestPermissionResult can ignore results from other
     * requests.
     */
    private static final int REQUEST_PERMISSION_ACTIVITY_CODE = 10101000;

    /**
     * Returns with no callback when there is no Activity. Either permission is enough, so coarse
     * alone still starts locating.
     */
    public static void getLocationInfo(MSDKBaseParams msdkLbsParams) {
        MSDKLog.d("[ " + msdkLbsParams.seqID + "] getLocationInfo : " + msdkLbsParams.methodID);

        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            MSDKLog.e("[ " + msdkLbsParams.seqID + " ] " + "MSDKPlatform.getActivity() is null, return");
            return;
        }

        boolean bCoarsePermisson = PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, msdkLbsParams.seqID);
        boolean bFinePermisson = PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, msdkLbsParams.seqID);

        MSDKLog.d("[ " + msdkLbsParams.seqID + " ] " + "android.permission.ACCESS_COARSE_LOCATION enabled : " + bCoarsePermisson);
        MSDKLog.d("[ " + msdkLbsParams.seqID + " ] " + "android.permission.ACCESS_FINE_LOCATION enabled : " + bFinePermisson);
        if (!bCoarsePermisson && !bFinePermisson) {
            // Only fine location is requested. seqID and methodID travel with the request so the
            // result handler can rebuild the params.
            PermissionChecker.requestPermissions(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    REQUEST_PERMISSION_ACTIVITY_CODE, msdkLbsParams.seqID, msdkLbsParams.methodID);

        } else {
            // init runs before getInstance on every call, using this request's seqID.
            MSDKLocationService.init(msdkLbsParams.seqID);
            MSDKLocationService.getInstance().startLocating(msdkLbsParams, new MSDKLBSListener(msdkLbsParams));
        }
    }

    /**
     * Acts only on REQUEST_PERMISSION_ACTIVITY_CODE. Fine counts as granted only if it is listed
     * with PERMISSION_GRANTED, while coarse is read from the current permission state. Exceptions,
     * such as grantResults being shorter than permissions, are logged and swallowed.
     */
    public static void onRequestPermissionResult(
            int requestCode,
            String[] permissions,
            int[] grantResults,
            String seqID,
            int methodID) {

        MSDKLog.d("[ " + seqID + " ] onRequestPermissionResult, requestCode = " + requestCode);
        if (requestCode == REQUEST_PERMISSION_ACTIVITY_CODE) {
            try {
                Activity activity = MSDKPlatform.getActivity();
                if (activity == null) {
                    MSDKLog.e("[ " + seqID + " ] " + "MSDKPlatform.getActivity() is null, return");
                    return;
                }

                boolean userRefusedFinePermission = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        userRefusedFinePermission = false;
                        break;
                    }
                }
                boolean bCoarsePermisson = PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, seqID);
                if (!userRefusedFinePermission || bCoarsePermisson) {
                    // The rebuilt params carry only seqID and methodID; other fields keep their
                    // defaults. getLocationInfo checks the permissions again before locating.
                    MSDKBaseParams msdkLbsParams = new MSDKBaseParams();
                    msdkLbsParams.seqID = seqID;
                    msdkLbsParams.methodID = methodID;
                    getLocationInfo(msdkLbsParams);
                } else {
                    // methodID 1211 gets a location result with zero coordinates sent under 1201;
                    // any other methodID gets a relation result sent under 1202. Both carry 12 and
                    // a thirdCode of -1.
                    if (methodID == 1211) {
                        MSDKLBSLocationRet lbsLocationRet = new MSDKLBSLocationRet(methodID, 12);
                        lbsLocationRet.thirdCode = -1;
                        lbsLocationRet.latitude = 0;
                        lbsLocationRet.longitude = 0;

                        IT.onPluginRetCallback(1201, lbsLocationRet, seqID);
                    } else {
                        MSDKLBSRelationRet lbsRelationRet = new MSDKLBSRelationRet(methodID, 12);
                        lbsRelationRet.thirdCode = -1;

                        IT.onPluginRetCallback(1202, lbsRelationRet, seqID);
                    }
                }
            } catch (Exception e) {
                MSDKLog.e("[ " + seqID + " ] " + "onRequestPermissionResult exception : " + e.getMessage());
            }
        }
    }
}
