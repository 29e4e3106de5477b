// Stand-in for MSDK's QQ lifecycle observer: the QQ plug-ins' queued handlers, given each activity result and the destruction.
package com.tencent.gcloud.msdk;

import android.content.Intent;
import android.util.SparseArray;

import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;

public class QQLifeCycleObserver {
    public static final SparseArray<IActivityEventHandler> mQQMessageQueue = new SparseArray<>();

    // Each over a copy, since a handler may remove itself from the queue.
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SparseArray<IActivityEventHandler> q = mQQMessageQueue.clone();
        for (int i = 0; i < q.size(); i++) q.valueAt(i).onActivityResult(requestCode, resultCode, data);
    }

    public static void onDestroy() {
        SparseArray<IActivityEventHandler> q = mQQMessageQueue.clone();
        for (int i = 0; i < q.size(); i++) q.valueAt(i).onDestroy();
    }
}
