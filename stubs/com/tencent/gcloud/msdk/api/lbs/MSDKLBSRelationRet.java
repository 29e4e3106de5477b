// Stand-in for MSDK's location-relation result: what the plug-in found goes in extraJson.
package com.tencent.gcloud.msdk.api.lbs;

import com.tencent.gcloud.msdk.api.MSDKRet;

public class MSDKLBSRelationRet extends MSDKRet {
    public MSDKLBSRelationRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }
}
