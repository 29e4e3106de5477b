// Stand-in for MSDK's WeChat entry activity: WeChat answers by starting it with the answer as extras (see IWXAPI);
// it hands the answer to the queued handlers and finishes. initialWXEnv makes the WeChat API from WECHAT_APP_ID.
package com.tencent.gcloud.msdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChatAgentActivity extends Activity implements IWXAPIEventHandler {
    public static IWXAPI mWXApi;
    public static final SparseArray<IWXAPIEventHandler> mWeChatMessagesQueue = new SparseArray<>();

    public static void initialWXEnv(Activity activity) {
        String appId = IT.getConfig("WECHAT_APP_ID", "");
        mWXApi = activity == null || appId.isEmpty() ? null : new IWXAPI(activity.getApplicationContext(), appId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mWXApi == null || !mWXApi.handleIntent(getIntent(), this)) Log.e("WeChatAgentActivity", "no WeChat answer handled");
        finish();
    }

    // Each over a copy, since a handler removes itself from the queue.
    @Override
    public void onReq(BaseReq req) {
        SparseArray<IWXAPIEventHandler> q = mWeChatMessagesQueue.clone();
        for (int i = 0; i < q.size(); i++) q.valueAt(i).onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        SparseArray<IWXAPIEventHandler> q = mWeChatMessagesQueue.clone();
        for (int i = 0; i < q.size(); i++) q.valueAt(i).onResp(resp);
    }
}
