package com.tencent.gcloud.msdk.lbs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 *
 * 权限检查类
 *
 */
public class PermissionChecker {
    /**
     * Cached for the process. 0 means "not read yet", so a null context or a failed lookup is
     * retried on the next call.
     */
    private static int targetSdkVersion = 0;

    /**
     * Returns the app's targetSdkVersion, or 0 if the context is null or the package lookup fails
     * and nothing was cached before.
     */
    public static int getTargetApi(Context context, String seqID){
        if (targetSdkVersion != 0){
            return targetSdkVersion;
        }
        // read the target sdk version from the package info
        try {
            if (context != null) {
                targetSdkVersion = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
            }
        }catch (PackageManager.NameNotFoundException e){
            MSDKLog.e("[ "+ seqID +" ] getTargetApi error : " + e.getMessage());
        }
        return targetSdkVersion;
    }

    /**
     * PermissionActivity reads these extra keys, each under its parameter's name. If starting it
     * fails, the error is only logged and the caller gets no result.
     */
    public static void requestPermissions(Context context, String permission, int requestCode, String seqID, int methodID){
        try {
            Intent intent = new Intent(context, PermissionActivity.class);
            intent.putExtra("permission",permission);
            intent.putExtra("requestCode",requestCode);
            intent.putExtra("seqID",seqID);
            intent.putExtra("methodID",methodID);
            context.startActivity(intent);
        }catch (Exception e){
            MSDKLog.d("[ "+ seqID +" ] start PermissionActivity exception : "+ e.getMessage());
        }
    }

    public static boolean checkPermission(Context context, String permission, String seqID){
        // Runtime checks apply only when both the device and the app's target are API 23 (M) or
        // higher. A target of 0 is unknown (a null context with no cached target, or a failed
        // lookup), so it is checked too, and a null context returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (getTargetApi(context, seqID) >= Build.VERSION_CODES.M || getTargetApi(context, seqID) == 0)) {  // 6.0才用动态权限
            MSDKLog.d("[ "+ seqID +" ] Android version above up 6, checking permission ...");
            if (context == null){
                MSDKLog.e("[ "+ seqID +" ] context is null, return false");
                return false;
            }
            int status = ContextCompat.checkSelfPermission(context, permission);
            MSDKLog.d("[ "+ seqID + " ] Permission "+ permission +" check result : "+ status);
            return status == PackageManager.PERMISSION_GRANTED;
        } else {
            // Android 6.0 以下无需动态权限，直接返回 true
            MSDKLog.d("[ "+ seqID +" ] Android version is below 6， returns true");
            return true;
        }
    }
}
