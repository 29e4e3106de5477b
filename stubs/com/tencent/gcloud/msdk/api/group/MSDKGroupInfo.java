// Stand-in for MSDK's group info.
package com.tencent.gcloud.msdk.api.group;

import com.tencent.gcloud.msdk.tools.IT;

public class MSDKGroupInfo {
    public String groupID;
    public String groupName;

    @Override
    public String toString() {
        return IT.toJSON(this).toString();
    }
}
