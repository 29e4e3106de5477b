// Stand-in for MSDK's sensitive-info observer.
package com.tencent.gcloud.msdk.api.sensitive;

public interface MSDKSensitiveInterface {
    void setCouldCollectSensitiveInfo(boolean couldCollect);

    void setSensitiveInfo(String sensitiveInfo);
}
