// Stand-in for MSDK's lifecycle observer: makes the activity MSDKPlatform's, hands results and destruction to the
// QQ handlers, and resume and stop to the embedded web view.
package com.tencent.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.gcloud.msdk.QQLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.embedwebview.EmbedWebViewManager;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;

public class PluginMSDKLifecycle implements GCloudAppLifecycle.Observer {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d("PluginMSDKLifecycle", "onCreate " + activity);
        MSDKPlatform.setActivity(activity);
    }

    @Override public void onResume() { EmbedWebViewManager.getInstance().onResume(); }
    @Override public void onStop() { EmbedWebViewManager.getInstance().onStop(); }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("PluginMSDKLifecycle", "onActivityResult " + requestCode + " " + resultCode);
        QQLifeCycleObserver.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onDestroy() { QQLifeCycleObserver.onDestroy(); }
}
