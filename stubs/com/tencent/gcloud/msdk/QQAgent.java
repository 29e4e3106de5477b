// Stand-in for MSDK's QQ helper: the QQ app id from MSDKConfig.ini, whether QQ or TIM is installed (asked of the
// package manager), and the listener that hands QQ's answer to doReceiveData, an error (9999) or a cancel (2) to the callback.
package com.tencent.gcloud.msdk;

import android.content.Context;
import android.util.Log;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAgent {
    public static void setQQSdkLog() { Log.d("QQAgent", "setQQSdkLog"); }
    public static String getQQAppId(Context context) { return IT.getConfig("QQ_APP_ID", ""); }

    public static boolean isQQorTimInstalled(Context context, Tencent tencent) {
        return Tencent.installedApp(context) != null;
    }

    public abstract static class QQListener implements IUiListener {
        protected final String seqID;
        protected final int methodID;
        protected final int observerID;

        protected QQListener(int type, String seqID, int methodID, int observerID) {
            this.seqID = seqID;
            this.methodID = methodID;
            this.observerID = observerID;
        }

        protected abstract void doReceiveData(JSONObject jsonData);

        @Override
        public void onComplete(Object response) {
            doReceiveData(response instanceof JSONObject ? (JSONObject) response : new JSONObject());
        }

        @Override
        public void onError(UiError e) {
            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 9999, e.errorCode, e.errorMessage), seqID);
        }

        @Override
        public void onCancel() {
            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 2), seqID);
        }
    }
}
