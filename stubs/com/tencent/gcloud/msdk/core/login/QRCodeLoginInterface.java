// Stand-in for MSDK's QR-code login plug-in interface.
package com.tencent.gcloud.msdk.core.login;

public interface QRCodeLoginInterface {
    boolean isQRCodeLoginPluginEnabled(String seqID);
}
