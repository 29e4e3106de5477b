// Stand-in for MSDK's request params: the request's seqID and method ID.
package com.tencent.gcloud.msdk.api;

public class MSDKBaseParams {
    public String seqID;
    public int methodID;
}
