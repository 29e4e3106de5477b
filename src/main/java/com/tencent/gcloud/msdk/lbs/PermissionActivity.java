/*
 * Exists only to receive one runtime permission answer. The seqID and methodID are kept in fields
 * between onCreate and the answer, because the result callback itself carries only the request
 * code, permissions and grants.
 */
package com.tencent.gcloud.msdk.lbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * Asks for the permission PermissionChecker.requestPermissions names, hands the answer to
 * MSDKLBS.onRequestPermissionResult with the seqID and methodID it was started with, then finishes.
 */
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private String mSeqID;
    private int mMethodID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String permission = intent.getStringExtra("permission");
        mSeqID = intent.getStringExtra("seqID");
        // A missing methodID reads as 0, as does a missing requestCode below.
        mMethodID = intent.getIntExtra("methodID", 0);
        MSDKLog.d("[ " + mSeqID + " ] PermissionActivity request " + permission);
        ActivityCompat.requestPermissions(this, new String[]{permission}, intent.getIntExtra("requestCode", 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MSDKLBS.onRequestPermissionResult(requestCode, permissions, grantResults, mSeqID, mMethodID);
        // finish comes after the forward, so MSDKLBS gets the answer before the activity goes
        // away.
        finish();
    }
}
