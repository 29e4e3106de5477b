// Stand-in for MSDK's login result.
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

public class MSDKLoginRet extends MSDKRet {
    public String openID;
    public String channel;
    public int channelID;
    public String channelOpenID;
    public String channelInfo;

    public MSDKLoginRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKLoginRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
    }

    public MSDKLoginRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
        this.retMsg = retMsg;
    }
}
