// Stand-in for WeChat's SDK: asks the package manager for WeChat, starts the WeChat app with a request's extras,
// and reads WeChat's answer from the intent it starts the app's entry activity with: the extra "type"
// (SendAuth.TYPE, SendTdiAuth.TYPE, else a plain BaseResp) and the answer's extras.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendTdiAuth;

public class IWXAPI {
    private final Context context;
    private final String appId;

    public IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean sendReq(BaseReq req) {
        Bundle extras = new Bundle();
        req.toBundle(extras);
        Log.d("IWXAPI", "sendReq appId=" + appId + " " + extras);
        try {
            context.startActivity(new Intent("sendReq").setPackage("com.tencent.mm").putExtra("appId", appId)
                    .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            Log.e("IWXAPI", "sendReq: " + e);
            return false;
        }
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        Log.d("IWXAPI", "handleIntent " + extras);
        if (extras == null) return false;
        int type = extras.getInt("type");
        BaseResp resp = type == SendAuth.TYPE ? new SendAuth.Resp() : type == SendTdiAuth.TYPE ? new SendTdiAuth.Resp() : new BaseResp();
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
