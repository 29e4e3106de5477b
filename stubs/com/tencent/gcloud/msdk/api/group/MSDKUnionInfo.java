// Stand-in for MSDK's union (guild) info.
package com.tencent.gcloud.msdk.api.group;

import com.tencent.gcloud.msdk.tools.IT;

public class MSDKUnionInfo {
    public String unionID;
    public String unionName;
    public String zoneID;
    public String roleID;
    public String leaderID;
    public String leaderRoleID;

    @Override
    public String toString() {
        return IT.toJSON(this).toString();
    }
}
