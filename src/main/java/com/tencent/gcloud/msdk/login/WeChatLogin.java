/*
 * Drives WeChat OpenSDK authorization for login and for channel permission grants, and also
 * handles logout, QR-code login and the token auto-refresh flag. login and channelPermissionAuth
 * each check that the API handle exists and that WeChat is installed. They then register a
 * response handler under key 3 of WeChatAgentActivity.mWeChatMessagesQueue and send a SendAuth
 * request. The answer arrives later in that handler, which turns it into a result object passed to
 * IT.onPluginRetCallback. The handler must be registered before sendReq, and the API handle is
 * read once, in the constructor, from WeChatAgentActivity's static mWXApi.
 */
package com.tencent.gcloud.msdk.login;

import android.util.Base64;

import com.tencent.gcloud.msdk.WeChatAgentActivity;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.core.login.TokenRefreshInterface;
import com.tencent.gcloud.msdk.qrcode.QRLogin;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendTdiAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No method returns a result; each outcome is passed to IT.onPluginRetCallback tagged with the
 * caller's seqID. Login outcomes use ID 101, permission outcomes use 102, and a successful plain
 * SendAuth response uses 109.
 */
public class WeChatLogin implements LoginInterface, TokenRefreshInterface {

    private List<String> mWXPermissionList = new ArrayList<>();     // 微信授权的权限列表

    /**
     * Config key read by isTokenAutoRefreshEnabled, with true passed as the default.
     */
    private static final String WECHAT_AUTO_REFRESH_ENABLE = "WECHAT_AUTO_REFRESH_ENABLE";
    private static final boolean WECHAT_DEFAULT_TOKEN_REFRESH_ENABLE = true;

    /**
     * Set only in the constructor and never reassigned. If environment setup left it null, every
     * later login or channelPermissionAuth call reports code 17 with third code 13.
     */
    private IWXAPI mIWXApi = null;
    private int mMethodID = -1;

    public WeChatLogin(String seqID) {
        MSDKLog.d("[ " + seqID +" ] WeChatLogin Login initialize start ");

        // 初始化 Api
        if (mIWXApi == null) {
            // The environment is set up against the current activity first, because mWXApi is read
            // right after this call.
            WeChatAgentActivity.initialWXEnv(MSDKPlatform.getActivity());
            mIWXApi = WeChatAgentActivity.mWXApi;
        }
    }

    @Override
    public boolean isTokenAutoRefreshEnabled(String seqID) {
        MSDKLog.d("[ " + seqID +" ] isTokenAutoRefreshEnabled");
        return IT.getConfig(WECHAT_AUTO_REFRESH_ENABLE, WECHAT_DEFAULT_TOKEN_REFRESH_ENABLE);
    }

    /**
     * 监听微信回调
     */
    private void setWXClientCallback(final String seqID,final int methodID) {

        // seqID and methodID are captured by the handler, so the later asynchronous response is
        // reported against the request that registered it. When methodID is 137, every result is
        // an MSDKRet on callback 102; any other methodID gives an MSDKLoginRet on 101.
        MSDKLog.d("[ " + seqID +" ] setWXClientCallback");

        // The handler removes itself in onReq and in any onResp with a non-null response, so one
        // registration normally serves one WeChat answer.
        WeChatAgentActivity.mWeChatMessagesQueue.put(3, new IWXAPIEventHandler() {
            // 微信向第三方应用发送的请求
            @Override
            public void onReq(BaseReq req) {
                MSDKLog.d("[ " + seqID +" ] IWXAPIEventHandler onReq");
                WeChatAgentActivity.mWeChatMessagesQueue.delete(3);
            }

            // 微信对第三方应用请求的响应
            @Override
            public void onResp(BaseResp baseResp) {
                MSDKLog.d("[ " + seqID +" ] IWXAPIEventHandler onResp");
                // methodID 137 为渠道权限授权，其余按登录处理
                int callBackID = (methodID == 137) ? 102 : 101;
                // WX回调处理
                if (baseResp == null) {
                    // A null response is reported as 9999 with third code -1. It returns before
                    // the delete below, so the handler stays registered under key 3.
                    MSDKLog.e("[ " + seqID + "] baseResp is null");
                    if (methodID == 137) {
                        IT.onPluginRetCallback(callBackID, new MSDKRet(methodID, 9999, -1, "baseResp is null"), seqID);
                    } else {
                        IT.onPluginRetCallback(callBackID, new MSDKLoginRet(methodID, 9999, -1, "baseResp is null"), seqID);
                    }
                    return;
                }

                // 删除微信回调
                WeChatAgentActivity.mWeChatMessagesQueue.delete(3);

                // errCode picks the result. ERR_OK builds success data, user cancel gives code 2,
                // auth denied gives 26 with WeChat's errCode and errStr, and anything else gives
                // 9999 with them.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        MSDKLog.d("[ " + seqID +" ] WeChat login success!");
                        JSONObject pluginJson = new JSONObject();
                        JSONObject extraJson = new JSONObject();
                        // JSONObject.put can throw JSONException. The catch below turns that, or
                        // any other exception in this block, into a 9999 result carrying WeChat's
                        // errCode and errStr.
                        try {
                            if (baseResp instanceof SendTdiAuth.Resp) {
                                MSDKLog.d("[ " + seqID +" ] WeChat SendTdiAuth.Resp!");
                                SendTdiAuth.Resp tdiAuthResp = ((SendTdiAuth.Resp)baseResp);
                                // An absent or zero-length buffer fails with 9999 as a plain
                                // MSDKRet on callBackID, even when methodID is not 137.
                                if (tdiAuthResp.tdiAuthBuffer == null || tdiAuthResp.tdiAuthBuffer.length == 0) {
                                    MSDKLog.d("tdiAuthBuffer is invalid!");
                                    MSDKRet ret = new MSDKRet(methodID, 9999);
                                    ret.retMsg = "tdiAuthBuffer is invalid!";
                                    ret.thirdCode = baseResp.errCode;
                                    ret.thirdMsg = "SendTdiAuthResp.code is empty";
                                    IT.onPluginRetCallback(callBackID, ret, seqID);
                                } else {
                                    // Base64.DEFAULT wraps long output and appends a newline, so
                                    // the stored string can contain line breaks. The JSON has the
                                    // form {"tdiAuthBuffer":"..."}.
                                    pluginJson.put("tdiAuthBuffer",Base64.encodeToString(tdiAuthResp.tdiAuthBuffer,Base64.DEFAULT));
                                    // 如果methodID是权限授权，此处使用 MSDKRet 作为响应类型
                                    if (methodID == 137) {
                                        MSDKLog.d("SendTdiAuth.Resp new");
                                        MSDKRet ret = new MSDKRet(methodID, 0);
                                        ret.extraJson = pluginJson.toString();
                                        IT.onPluginRetCallback(callBackID, ret, seqID);
                                    } else {
                                        MSDKLog.d("SendTdiAuth.Resp old");
                                        // Callers other than 137 get a success MSDKLoginRet with
                                        // channel WeChat, channel ID 1, the response openId, and
                                        // the encoded-buffer JSON as channelInfo.
                                        MSDKLoginRet ret = new MSDKLoginRet(methodID, 0);
                                        ret.channel = "WeChat";
                                        ret.channelID = 1;
                                        ret.channelOpenID = baseResp.openId;
                                        ret.channelInfo = pluginJson.toString();
                                        IT.onPluginRetCallback(callBackID, ret, seqID);
                                    }
                                }
                            } else if (baseResp instanceof SendAuth.Resp) {
                                //获取code
                                MSDKLog.d("[ " + seqID + " ] WeChat SendAuth.Resp!");
                                SendAuth.Resp respSendAuth = ((SendAuth.Resp) baseResp);
                                // The authorization code is forwarded as plugin data rather than
                                // as a finished login result, e.g. pluginData
                                // {"code":"abc","login_type":0} with extraJson marking a normal
                                // login.
                                pluginJson.put("code", respSendAuth.code);
                                pluginJson.put("login_type", 0);
                                MSDKLoginPluginInfo pluginInfo = new MSDKLoginPluginInfo(methodID);
                                pluginInfo.channel = "WeChat";
                                pluginInfo.channelID = 1;
                                pluginInfo.channelOpenID = baseResp.openId;
                                pluginInfo.pluginData = pluginJson.toString();

                                extraJson.put(MSDKLogin.MSDK_LOGIN_TYPE, MSDKLogin.MSDK_NORMAL_LOGIN);
                                pluginInfo.extraJson = extraJson.toString();
                                // Reported on 109 for every methodID, including 137, so a
                                // permission grant answered with a plain SendAuth.Resp does not go
                                // to callback 102.
                                IT.onPluginRetCallback(109, pluginInfo, seqID);
                            } else{
                                // An ERR_OK response that is neither SendTdiAuth.Resp nor
                                // SendAuth.Resp is reported as error 9999.
                                MSDKLog.e("[ " + seqID + " ] login build request error : no auth");
                                if (methodID == 137) {
                                    IT.onPluginRetCallback(callBackID, new MSDKRet(methodID, 9999, baseResp.errCode, "wechat response error auth: " + baseResp.errStr), seqID);
                                } else {
                                    IT.onPluginRetCallback(callBackID, new MSDKLoginRet(methodID, 9999, baseResp.errCode, "wechat response error auth: " + baseResp.errStr), seqID);
                                }
                            }
                        } catch (Exception e) {
                            MSDKLog.e("[ " + seqID + " ] login build request error : " + e.getMessage());
                            if (methodID == 137) {
                                IT.onPluginRetCallback(callBackID, new MSDKRet(methodID, 9999, baseResp.errCode, "wechat response error : " + baseResp.errStr), seqID);
                            } else {
                                IT.onPluginRetCallback(callBackID, new MSDKLoginRet(methodID, 9999, baseResp.errCode, "wechat response error : " + baseResp.errStr), seqID);
                            }
                        }
                        break;

                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        MSDKLog.d("[ " + seqID + " ] WeChat login cancel!");

                        if (methodID == 137) {
                            // Cancel carries only code 2, with no third-party code or message.
                            IT.onPluginRetCallback(callBackID, new MSDKRet(methodID, 2), seqID);
                        } else {
                            IT.onPluginRetCallback(callBackID, new MSDKLoginRet(methodID, 2), seqID);
                        }
                        break;

                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        MSDKLog.d("[ " + seqID + " ] WeChat login denied!");

                        if (methodID == 137) {
                            IT.onPluginRetCallback(callBackID, new MSDKRet(methodID, 26, baseResp.errCode, "wechat response error : " + baseResp.errStr), seqID);
                        } else {
                            IT.onPluginRetCallback(callBackID, new MSDKLoginRet(methodID, 26, baseResp.errCode, "wechat response error : " + baseResp.errStr), seqID);
                        }
                        break;

                    default:
                        MSDKLog.d("[ " + seqID + " ] WeChat login errorcode : " + baseResp.errCode);

                        if (methodID == 137) {
                            IT.onPluginRetCallback(callBackID, new MSDKRet(methodID, 9999, baseResp.errCode, "wechat response error : " + baseResp.errStr), seqID);
                        } else {
                            IT.onPluginRetCallback(callBackID, new MSDKLoginRet(methodID, 9999, baseResp.errCode, "wechat response error : " + baseResp.errStr), seqID);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void login(MSDKLoginParams params) {

        MSDKLog.d("[ " + params.seqID +" ] loginType : " + params.methodID + "subChannel : "+params.subChannel +" login with permissions : " + params.permissions + ", extra : " + params.extraJson);

        // Checked before anything else, so a missing handle reports 17 with third code 13 and
        // sends no request.
        if (mIWXApi == null) {
            IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 17, 13,
                    "make sure WECHAT_APP_ID in 'assets/MSDKConfig.ini'"), params.seqID);
            return;
        }

        // 判断微信是否已安装
        if (!mIWXApi.isWXAppInstalled()) {
            // When WeChat is not installed, code 15 goes to callback 101 and no handler is
            // registered.
            IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 15), params.seqID);
            return;
        }

        // Registered before sendReq so the handler is already in place when WeChat answers.
        setWXClientCallback(params.seqID,params.methodID);

        // When IT.isNonEmpty accepts the scopes and they lack snsapi_channels_livestream, the
        // login scopes are appended: "snsapi_base" becomes
        // "snsapi_base,snsapi_userinfo,snsapi_friend". A list containing the livestream scope is
        // sent unchanged, and an empty one becomes "snsapi_userinfo,snsapi_friend". The result is
        // written back into params, so the caller's object sees the widened scope.
        if (IT.isNonEmpty(params.permissions)) {
            if (!params.permissions.contains("snsapi_channels_livestream")) {
                // 未包含直播权限时，MSDK默认其为登录
                params.permissions += ",snsapi_userinfo,snsapi_friend";
            }
        } else {
            params.permissions = "snsapi_userinfo,snsapi_friend";
        }
        MSDKLog.d("[ " + params.seqID +" ] login with permission : " + params.permissions);

        if (mIWXApi != null) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = params.permissions;
            // The state string only tags the outgoing request; the handler in this class never
            // reads it from the response.
            req.state = "WeChatLogin";

            // sendReq only hands the request to WeChat, and its boolean return is ignored. The
            // outcome arrives later in the handler registered above.
            mIWXApi.sendReq(req);

            // Builds {"method":"sendReq","methodID":...} for IT.reportLog. If building fails,
            // jsonStr stays null and null is what gets reported.
            JSONObject json = new JSONObject();
            String jsonStr = null;
            try {
                json.put("method", "sendReq");
                json.put("methodID", params.methodID);
                jsonStr = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            IT.reportLog("WeChatLogin",params.seqID,jsonStr);
        } else {
            MSDKLog.e("[ " + params.seqID +" ] mIWXApi is null, please init");
            IT.onPluginRetCallback(101, new MSDKLoginRet(params.methodID, 17, 17, "mIWXApi is null, please init"), params.seqID);
        }

    }

    /*
     * 统一渠道授权
     */
    public void channelPermissionAuth(MSDKLoginParams params) {

        MSDKLog.d("[ " + params.seqID +" ] channelPermissionAuthType : " + params.methodID + "subChannel : "+params.subChannel +" channelPermissionAuth with permissions : " + params.permissions + ", extra : " + params.extraJson);

        if (mIWXApi == null) {
            IT.onPluginRetCallback(102, new MSDKRet(params.methodID, 17, 13,
                    "make sure WECHAT_APP_ID in 'assets/MSDKConfig.ini'"), params.seqID);
            return;
        }

        // 判断微信是否已安装
        if (!mIWXApi.isWXAppInstalled()) {
            IT.onPluginRetCallback(102, new MSDKRet(params.methodID, 15), params.seqID);
            return;
        }

        // Unlike login, the scopes here are sent exactly as given, with no defaults appended and
        // no empty check.
        setWXClientCallback(params.seqID, params.methodID);

        MSDKLog.d("[ " + params.seqID +" ] videoChannelAth with permission : " + params.permissions);

        if (mIWXApi != null) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = params.permissions;
            // A different state value from login, so the two requests can be told apart on
            // WeChat's side.
            req.state = "WeChatChannelPermissionAuth";

            mIWXApi.sendReq(req);

            JSONObject json = new JSONObject();
            String jsonStr = null;
            try {
                json.put("method", "sendReq");
                json.put("methodID", params.methodID);
                jsonStr = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            IT.reportLog("WeChatLogin",params.seqID,jsonStr);
        } else {
            MSDKLog.e("[ " + params.seqID +" ] mIWXApi is null, please init");
            IT.onPluginRetCallback(102, new MSDKRet(params.methodID, 17, 17, "mIWXApi is null, please init"), params.seqID);
        }
    }

    /**
     * 登出操作
     */
    @Override
    public void logout(MSDKBaseParams params) {
        MSDKLog.d("[ " + params.seqID +" ] logout success");
        // Logout makes no WeChat call. It immediately reports success on 108, using method ID 117
        // and code 0, then logs the event.
        IT.onPluginRetCallback(108, new MSDKRet(117, 0), params.seqID);

        JSONObject json = new JSONObject();
        String jsonStr = null;
        try {
            json.put("method", "logout");
            jsonStr = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IT.reportLog("WeChatLogin",params.seqID,jsonStr);
    }

    public void qrLogin(String seqID,String sig, String outerLogSign, long outerLogTimestamp, String appDisplayName, String extraScope) {
        MSDKLog.d("[ " + seqID +" ] qrLogin sig : " + sig + ", random : " + outerLogSign
                + ", timestamp : " + outerLogTimestamp
                + ", extra : " + appDisplayName
                + ", extraScope : " + extraScope);
        // QR display goes to the QRLogin instance for seqID. The timestamp is turned into its
        // decimal string (1700 becomes "1700"), and the argument order is outerLogSign, timestamp,
        // sig, extraScope.
        QRLogin.getInstance(seqID).showQRCode(outerLogSign,outerLogTimestamp+"",sig, extraScope);

        JSONObject json = new JSONObject();
        String jsonStr = null;
        try {
            json.put("method", "qrLogin");
            jsonStr = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the method name is logged here; the signature, timestamp and scope values are not
        // put into this JSON.
        IT.reportLog("WeChatLogin",seqID,jsonStr);
    }
}
