// Stand-in for MSDK's group message: the plug-in only passes it on.
package com.tencent.gcloud.msdk.api.group;

public class MSDKGroupMessage {
}
