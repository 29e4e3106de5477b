// Stand-in for MSDK's result: the fields the plug-ins fill; printed as JSON of its public fields.
package com.tencent.gcloud.msdk.api;

import com.tencent.gcloud.msdk.tools.IT;

public class MSDKRet {
    public int methodNameID;
    public int retCode;
    public String retMsg;
    public int thirdCode;
    public String thirdMsg;
    public String extraJson;

    public MSDKRet() {
    }

    public MSDKRet(int methodNameID, int retCode) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        this(methodNameID, retCode);
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
    }

    @Override
    public String toString() {
        return IT.toJSON(this).toString();
    }
}
