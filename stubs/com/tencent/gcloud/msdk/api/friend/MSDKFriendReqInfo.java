// Stand-in for MSDK's share/send request: its public fields are read from and written as JSON.
package com.tencent.gcloud.msdk.api.friend;

import com.tencent.gcloud.msdk.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKFriendReqInfo {
    public int type;
    public String user;
    public String title;
    public String desc;
    public String link = "";
    public String thumbPath;
    public String imagePath;
    public String mediaPath;
    public String extraJson;

    public MSDKFriendReqInfo(String json) throws JSONException {
        IT.fromJSON(this, new JSONObject(json));
    }

    public String toJSONString() {
        return IT.toJSON(this).toString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
