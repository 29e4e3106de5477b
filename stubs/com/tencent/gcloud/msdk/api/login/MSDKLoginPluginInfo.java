// Stand-in for MSDK's login plug-in answer: the channel's data that MSDK sends on to its backend.
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

public class MSDKLoginPluginInfo extends MSDKRet {
    public String channel;
    public int channelID;
    public String channelOpenID;
    public String pluginData;

    public MSDKLoginPluginInfo(int methodNameID) {
        super(methodNameID, 0);
    }
}
