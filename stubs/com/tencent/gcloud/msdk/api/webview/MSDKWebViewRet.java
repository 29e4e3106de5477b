// Stand-in for MSDK's web view result.
package com.tencent.gcloud.msdk.api.webview;

import com.tencent.gcloud.msdk.api.MSDKRet;

public class MSDKWebViewRet extends MSDKRet {
    public MSDKWebViewRet() {
    }

    public MSDKWebViewRet(int retCode) {
        this.retCode = retCode;
    }
}
