// Stand-in for MSDK's tools: the channel openID of the login MSDK holds ("" when none).
package com.tencent.gcloud.msdk.api.tools;

import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;

public class MSDKTools {
    public static String getLoginChannelOpenID(String channel) {
        MSDKLoginRet ret = MSDKLogin.getLoginRet();
        return ret != null && channel.equals(ret.channel) && ret.channelOpenID != null ? ret.channelOpenID : "";
    }
}
