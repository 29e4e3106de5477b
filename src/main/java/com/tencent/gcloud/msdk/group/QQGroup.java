/*
 * Validates the arguments of group requests and keeps the permission state of the Tencent SDK
 * class in step with the sensitive-data settings. Each group method logs its inputs tagged with
 * seqID. When a required object is null or a required field is empty, it passes an MSDKGroupRet
 * with a method-specific first code (311 to 319) and 11 to IT.onPluginRetCallback under 301, then
 * returns 0; otherwise it returns 1 without further work. The constructor seeds the SDK from
 * MSDKSensitive before registering, so later setting changes arrive through the two setters.
 */
package com.tencent.gcloud.msdk.group;

import com.tencent.gcloud.msdk.QQAgent;
import com.tencent.gcloud.msdk.api.group.MSDKGroupInfo;
import com.tencent.gcloud.msdk.api.group.MSDKGroupMessage;
import com.tencent.gcloud.msdk.api.group.MSDKGroupRet;
import com.tencent.gcloud.msdk.api.group.MSDKUnionInfo;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitiveInterface;
import com.tencent.gcloud.msdk.core.group.IGroup;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class QQGroup implements MSDKSensitiveInterface, IGroup {
    /**
     * The flag is pushed first and the info second, so a Model entry in the info replaces the
     * IT.getModel() value sent by the flag setter.
     */
    public QQGroup() {
        MSDKLog.d("QQGroup init start");
        QQAgent.setQQSdkLog();

        setCouldCollectSensitiveInfo(MSDKSensitive.getCouldCollectSensitiveInfo());
        setSensitiveInfo(MSDKSensitive.getSensitiveInfo());
        // Registration happens after the two calls above, so the SDK already reflects the current
        // MSDKSensitive values before any observer callback.
        MSDKSensitive.RegistSensitiveObserver(this);
    }

    /**
     * Fails with first code 311 when unionInfo is null or any of unionID, unionName, zoneID or
     * roleID is empty; 0 or 1 tells the caller whether validation passed.
     */
    @Override
    public int createGroup(MSDKUnionInfo unionInfo, String seqID, String extra) {
        MSDKLog.d("[ " + seqID + " ] createGroup, with args unionInfo : " + (unionInfo != null ? unionInfo.toString() : "null") + ", extra : " + extra);
        // The null test must stay first in the short-circuit chain, or reading unionInfo's fields
        // would throw NullPointerException.
        if (unionInfo == null || IT.isEmpty(unionInfo.unionID) || IT.isEmpty(unionInfo.unionName) || IT.isEmpty(unionInfo.zoneID) || IT.isEmpty(unionInfo.roleID)) {
            IT.onPluginRetCallback(301, new MSDKGroupRet(311, 11), seqID);
            MSDKLog.e("[ " + seqID + " ] createGroup, unionID, unionName, zoneID, roleID can not be empty");
            return 0;
        }
        MSDKLog.d("[ " + seqID + " ] createGroup, handle in server");
        return 1;
    }

    /**
     * Unlike createGroup, unionName is not required here, but groupID and groupName of a non-null
     * groupInfo are; failure uses code 312.
     */
    @Override
    public int bindGroup(MSDKUnionInfo unionInfo, MSDKGroupInfo groupInfo, String seqID, String extra) {
        MSDKLog.d("[ " + seqID + " ] bindGroup, with args unionInfo : " + (unionInfo != null ? unionInfo.toString() : "null") + ", groupInfo : " + (groupInfo != null ? groupInfo.toString() : "null") + ", extra : " + extra);
        if (unionInfo == null || IT.isEmpty(unionInfo.unionID) || IT.isEmpty(unionInfo.zoneID) || IT.isEmpty(unionInfo.roleID) || groupInfo == null || IT.isEmpty(groupInfo.groupID) || IT.isEmpty(groupInfo.groupName)) {
            IT.onPluginRetCallback(301, new MSDKGroupRet(312, 11), seqID);
            MSDKLog.e("[ " + seqID + " ] bindGroup, unionID, zoneID, roleID, groupID, groupName can not be empty");
            return 0;
        }
        MSDKLog.d("[ " + seqID + " ] bindGroup, handle in server");
        return 1;
    }

    /**
     * Has nothing to validate, so it never fires the failure callback and always returns 1.
     */
    @Override
    public int getGroupList(String seqID, String extra) {
        MSDKLog.d("[ " + seqID + " ] getGroupList, with args extra : " + extra);
        return 1;
    }

    /**
     * Only unionID and zoneID are required, so an empty roleID still passes; failure uses code
     * 314.
     */
    @Override
    public int getGroupState(MSDKUnionInfo unionInfo, String seqID, String extra) {
        MSDKLog.d("[ " + seqID + " ] getGroupState, with args unionInfo : " + (unionInfo != null ? unionInfo.toString() : "null") + ", extra : " + extra);
        if (unionInfo == null || IT.isEmpty(unionInfo.unionID) || IT.isEmpty(unionInfo.zoneID)) {
            MSDKLog.e("[ " + seqID + " ] getGroupState, unionID, zoneID can not be empty");
            IT.onPluginRetCallback(301, new MSDKGroupRet(314, 11), seqID);
            return 0;
        }
        MSDKLog.d("[ " + seqID + " ] getGroupState, handle in server");
        return 1;
    }

    /**
     * Same checks as bindGroup except that groupName may be empty; failure uses code 315.
     */
    @Override
    public int joinGroup(MSDKUnionInfo unionInfo, MSDKGroupInfo groupInfo, String seqID, String extra) {
        MSDKLog.d("[ " + seqID + " ] joinGroup, with args unionInfo : " + (unionInfo != null ? unionInfo.toString() : "null") + ", groupInfo : " + (groupInfo != null ? groupInfo.toString() : "null") + ", extra : " + extra);
        if (unionInfo == null || IT.isEmpty(unionInfo.unionID) || IT.isEmpty(unionInfo.zoneID) || IT.isEmpty(unionInfo.roleID) || groupInfo == null || IT.isEmpty(groupInfo.groupID)) {
            MSDKLog.e("[ " + seqID + " ] joinGroup, unionID, zoneID, roleID, groupID can not be empty");
            IT.onPluginRetCallback(301, new MSDKGroupRet(315, 11), seqID);
            return 0;
        }
        MSDKLog.d("[ " + seqID + " ] joinGroup, handle in server");
        return 1;
    }

    /**
     * Requires the same four union fields as createGroup, including unionName; failure uses code
     * 316.
     */
    @Override
    public int unbindGroup(MSDKUnionInfo unionInfo, String seqID, String extra) {
        MSDKLog.d("[ " + seqID + " ] unbindGroup, with args unionInfo : " + (unionInfo != null ? unionInfo.toString() : "null") + ", extra : " + extra);
        if (unionInfo == null || IT.isEmpty(unionInfo.unionID) || IT.isEmpty(unionInfo.unionName) || IT.isEmpty(unionInfo.zoneID) || IT.isEmpty(unionInfo.roleID)) {
            MSDKLog.e("[ " + seqID + " ] unbindGroup, unionID, unionName, zoneID, roleID can not be empty");
            IT.onPluginRetCallback(301, new MSDKGroupRet(316, 11), seqID);
            return 0;
        }
        MSDKLog.d("[ " + seqID + " ] unbindGroup, handle in server");
        return 1;
    }

    /**
     * Also requires leaderID and leaderRoleID, while unionName may be empty; failure uses code
     * 317.
     */
    @Override
    public int remindToBindGroup(MSDKUnionInfo unionInfo, String seqID, String extra) {
        MSDKLog.d("[ " + seqID + " ] remindToBindGroup, with args unionInfo : " + (unionInfo != null ? unionInfo.toString() : "null") + ", extra : " + extra);
        if (unionInfo == null || IT.isEmpty(unionInfo.unionID) || IT.isEmpty(unionInfo.zoneID) || IT.isEmpty(unionInfo.roleID) || IT.isEmpty(unionInfo.leaderID) || IT.isEmpty(unionInfo.leaderRoleID)) {
            MSDKLog.e("[ " + seqID + " ] remindToBindGroup, unionID, zoneID, roleID, leaderID, leaderRoleID can not be empty");
            IT.onPluginRetCallback(301, new MSDKGroupRet(317, 11), seqID);
            return 0;
        }
        MSDKLog.d("[ " + seqID + " ] remindToBindGroup, handle in server");
        return 1;
    }

    /**
     * Only unionID is checked, so a null groupMessageInfo still returns 1. Failure uses the
     * four-argument MSDKGroupRet, which carries 318, 11, 11 and the error text.
     */
    @Override
    public int sendGroupMessage(MSDKUnionInfo unionInfo, MSDKGroupMessage groupMessageInfo, String seqID, String extra) {
        MSDKLog.d("[ " + seqID + " ] sendGroupMessage, with args unionInfo : " + (unionInfo != null ? unionInfo.toString() : "null") + "groupMessageInfo : " + (groupMessageInfo != null ? groupMessageInfo.toString() : "null") + ", extra : " + extra);
        if (unionInfo == null || IT.isEmpty(unionInfo.unionID)) {
            MSDKLog.e("[ " + seqID + " ] unionInfo is null or unionInfo.unionID is empty");
            IT.onPluginRetCallback(301, new MSDKGroupRet(318, 11, 11, "unionInfo is null or unionInfo.unionID is empty"), seqID);
            return 0;
        }
        return 1;
    }

    /**
     * unionInfo must be non-null, but none of its fields are checked; only groupID is required.
     * Failure uses code 319.
     */
    @Override
    public int getGroupRelation(MSDKUnionInfo unionInfo, MSDKGroupInfo groupInfo, String seqID, String extra) {
        MSDKLog.d("[ " + seqID + " ] getGroupRelation, with args unionInfo : " + (unionInfo != null ? unionInfo.toString() : "null") + ", groupInfo : " + (groupInfo != null ? groupInfo.toString() : "null") + ", extra : " + extra);
        if (unionInfo == null || groupInfo == null || IT.isEmpty(groupInfo.groupID)) {
            IT.onPluginRetCallback(301, new MSDKGroupRet(319, 11), seqID);
            MSDKLog.e("[ " + seqID + " ] getGroupRelation, groupID can not be empty");
            return 0;
        }
        return 1;
    }

    /**
     * Observer callback. When collection is off, the literal "disable" goes to the SDK instead of
     * the IT.getModel() value.
     */
    @Override
    public void setCouldCollectSensitiveInfo(boolean couldCollect) {
        MSDKLog.d("QQGroup setCouldCollectSensitiveInfo:" + couldCollect);
        Tencent.setIsPermissionGranted(couldCollect, couldCollect ? IT.getModel() : "disable");
    }

    /**
     * Expects a JSON object string and reads only its "Model" key.
     */
    @Override
    public void setSensitiveInfo(String sensitiveInfo) {
        MSDKLog.d("QQGroup setSensitiveInfo: " + sensitiveInfo);

        // A string rejected by IT.isNonEmpty returns early and leaves the SDK unchanged.
        if (!IT.isNonEmpty(sensitiveInfo)) {
            MSDKLog.d("SensitiveInfo is empty!");
            return;
        }

        try {
            JSONObject jsonSensitiveInfo = new JSONObject(sensitiveInfo);
            // Without a Model key, nothing is sent to the SDK.
            if (jsonSensitiveInfo.has("Model")) {
                String model = jsonSensitiveInfo.getString("Model");
                // The flag is read from MSDKSensitive because this class stores no state. Example:
                // with the info {"Model":"A1"}, the SDK gets (true, "A1") when collection is
                // allowed and (false, "disable") when it is not.
                boolean couldCollect = MSDKSensitive.getCouldCollectSensitiveInfo();
                MSDKLog.d("couldCollect: " + couldCollect + ", Set Model to QQ: " + model);
                Tencent.setIsPermissionGranted(couldCollect, couldCollect ? model : "disable");
            }
        } catch (JSONException ex) {
            // Malformed JSON is only logged; the SDK keeps its previous state.
            MSDKLog.e("QQGroup setSensitiveInfo error: " + ex.getMessage());
        }
    }
}
