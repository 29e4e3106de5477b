// Stand-in for MSDK's login params.
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;

public class MSDKLoginParams extends MSDKBaseParams {
    public String permissions;
    public String extraJson;
    public String subChannel;
}
