// Stand-in for MSDK's token-refresh plug-in interface.
package com.tencent.gcloud.msdk.core.login;

public interface TokenRefreshInterface {
    boolean isTokenAutoRefreshEnabled(String seqID);
}
