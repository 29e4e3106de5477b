// Stand-in for MSDK's inner callback: a value when done, an MSDKRet when it failed.
package com.tencent.gcloud.msdk.core;

import com.tencent.gcloud.msdk.api.MSDKRet;

public interface MSDKInnerCallback<T> {
    void onNotify(T result);

    void onResult(MSDKRet ret);
}
