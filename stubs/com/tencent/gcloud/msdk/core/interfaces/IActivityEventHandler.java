// Stand-in for MSDK's activity-event handler that plug-ins queue for the activity's result and destruction.
package com.tencent.gcloud.msdk.core.interfaces;

import android.content.Intent;

public interface IActivityEventHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
