// Stand-in for WeChat's answer: read from the extras WeChat answers with ("errCode", "errStr", "openId").
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String openId;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -1;
        int ERR_AUTH_DENIED = -2;
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("errCode");
        errStr = bundle.getString("errStr");
        openId = bundle.getString("openId");
    }
}
