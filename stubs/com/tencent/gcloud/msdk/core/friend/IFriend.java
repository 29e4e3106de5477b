// Stand-in for MSDK's friend (share and send) plug-in interface.
package com.tencent.gcloud.msdk.core.friend;

import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;

public interface IFriend {
    boolean isBackendSupported(int methodID, int type, String seqID);
    boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID);
    void share(MSDKFriendReqInfo reqInfo, String seqID, int observerID);
    void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerID);
    void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerID);
    void queryFriends(String runType, int type, int observerID, boolean q, String seqID, String ext);
    void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerID);
}
