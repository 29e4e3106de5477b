// Stand-in for MSDK's WeChat QR-code login: logs the QR code it is asked to show.
package com.tencent.gcloud.msdk.qrcode;

import android.util.Log;

public class QRLogin {
    private final String seqID;

    private QRLogin(String seqID) {
        this.seqID = seqID;
    }

    public static QRLogin getInstance(String seqID) {
        return new QRLogin(seqID);
    }

    public void showQRCode(String sign, String timestamp, String sig, String scope) {
        Log.d("QRLogin", "[ " + seqID + " ] showQRCode sign=" + sign + " timestamp=" + timestamp + " sig=" + sig + " scope=" + scope);
    }
}
