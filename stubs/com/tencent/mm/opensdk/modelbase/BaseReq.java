// Stand-in for WeChat's request: writes itself into the extras the WeChat app is started with.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public abstract void toBundle(Bundle bundle);
}
