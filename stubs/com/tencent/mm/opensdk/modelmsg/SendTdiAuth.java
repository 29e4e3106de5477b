// Stand-in for WeChat's TDI auth answer (answer type 2, with the byte[] extra "tdiAuthBuffer").
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendTdiAuth {
    public static final int TYPE = 2;

    public static class Resp extends BaseResp {
        public byte[] tdiAuthBuffer;

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            tdiAuthBuffer = bundle.getByteArray("tdiAuthBuffer");
        }
    }
}
