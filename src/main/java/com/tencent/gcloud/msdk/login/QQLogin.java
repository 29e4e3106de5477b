/*
 * Connects the app's login flow to the QQ SDK's Tencent class for normal login, QR-code login and
 * logout, and forwards the device-info collection switch to that SDK. The constructor creates the
 * Tencent instance from the current activity's application context. login and qrLogin report
 * failure through IT.onPluginRetCallback if that instance or the activity is missing. Before
 * starting the SDK login, both register an activity-result handler under key 1 in
 * QQLifeCycleObserver.mQQMessageQueue and create a fresh QQLoginListener, so the SDK result
 * reaches doReceiveData, which packs openid and tokens into an MSDKLoginPluginInfo. The
 * isQrcodeLogin flag, set by the most recent login call, decides which login type that result
 * reports.
 */
package com.tencent.gcloud.msdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.tencent.connect.common.Constants;
import com.tencent.gcloud.msdk.QQAgent;
import com.tencent.gcloud.msdk.QQLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitiveInterface;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.core.login.QRCodeLoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin implements MSDKSensitiveInterface, LoginInterface,
        QRCodeLoginInterface {

    /**
     * Tag passed to IT.reportLog after each login, QR login and logout call.
     */
    private final String MSDK_QQ_LOGIN_REPORT_TYPE = "QQLogin";
    public String fileProviderName = ".QQSDKFileProvider";

    // ======================== member variables begin ==========================================
    //当前context
    private Context mCurCtx = null;
    /**
     * Stays null if the constructor ran while no activity was available. login and qrLogin then
     * report failure instead of calling the SDK.
     */
    private Tencent mTencent = null;//qq sdk的核心类
    //QQ登录使用的权限列表
    private List<String> mQQPermissionList = new ArrayList<String>();
    //QQ登录的回调监听器
    private QQLoginListener mQQLoginListener = null;
    // ======================== member variables end ============================================
    private boolean isQrcodeLogin = false;

    /**
     * The sensitive-info settings go through the static Tencent.setIsPermissionGranted, so they
     * are applied even when no activity exists and mTencent stays null.
     */
    public QQLogin(String seqID) {
        MSDKLog.d("[ " + seqID + " ]  QQ Login initialize start ");

        QQAgent.setQQSdkLog();
        // set sensitive info
        setCouldCollectSensitiveInfo(MSDKSensitive.getCouldCollectSensitiveInfo());
        setSensitiveInfo(MSDKSensitive.getSensitiveInfo());
        // Registering keeps this object receiving later changes through
        // setCouldCollectSensitiveInfo and setSensitiveInfo.
        MSDKSensitive.RegistSensitiveObserver(this);
        if (MSDKPlatform.getActivity() != null) {
            // The application context is stored in mCurCtx and used again by logout.
            mCurCtx = MSDKPlatform.getActivity().getApplicationContext();
            //create tencent instance
            if (mTencent == null) {
                // The FileProvider authority given to the SDK is IT.getAppName's result followed
                // by .QQSDKFileprovider.
                String qqSdkProviderAuthorities = IT.getAppName(mCurCtx) + ".QQSDKFileprovider";
                MSDKLog.d("qqSdkProviderAuthorities = " + qqSdkProviderAuthorities);

                mTencent = Tencent.createInstance(QQAgent.getQQAppId(mCurCtx), mCurCtx, qqSdkProviderAuthorities);
            }
        } else {
            MSDKLog.e("[ " + seqID + "] must execute MSDKPlatform.initialize() first !!!");
        }
        //一些数据上报
        IT.reportPlugin("5.30.000", "QQ", "3.5.14", seqID, null);
    }

    // ======================== Login plugin implements ==========================
    @Override
    public void login(MSDKLoginParams loginParams) {
        MSDKLog.d("[ " + loginParams.seqID + " ] methodID : " + loginParams.methodID + ", login with permissions : " + loginParams.permissions + ", extra : " + loginParams.extraJson);
        // Cleared first so that a result from this call reports the normal login type, even if a
        // previous call was a QR login.
        isQrcodeLogin = false;

        //Qq CreateInstance
        if (mTencent == null) {
            MSDKLog.e("[ " + loginParams.seqID + " ] mTencent is null, initialize failed");
            // Failures use observer ID 101, the same ID the login listener is created with below.
            IT.onPluginRetCallback(101,
                    new MSDKLoginRet(loginParams.methodID, 17, 13,
                            "make sure QQ_APP_ID in 'assets/MSDKConfig.ini'"), loginParams.seqID);
            return;
        }

        // The activity is fetched on each call because the SDK login needs an Activity, not the
        // stored application context.
        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            MSDKLog.e("[ " + loginParams.seqID + "] must execute MSDKPlatform.initialize() first !!!");
            IT.onPluginRetCallback(101,
                    new MSDKLoginRet(loginParams.methodID, 17, 17,
                            "current activity is null"), loginParams.seqID);
            return;
        }
        String scope = loginParams.permissions;
        // An empty scope falls back to get_simple_userinfo.
        if (IT.isEmpty(scope)) {
            scope = "get_simple_userinfo";    // 默认的登录权限
        }

        MSDKLog.d("[ " + loginParams.seqID + " ] QQLogin with QQ permissions : " + scope);
        // --- 添加QQ登录的回调信息
        setQQLoginCallback(loginParams.seqID);
        //-----------注册回调------
        mQQLoginListener = null;
        // Each call creates a new listener bound to this request's seqID and methodID. The
        // activity-result handler reads mQQLoginListener only when a result arrives, so the
        // listener must be assigned before the SDK login starts.
        mQQLoginListener = new QQLoginListener(
                1, loginParams.seqID, loginParams.methodID, 101);
        // Clears the openid and token so that nothing from an earlier session carries over.
        // doReceiveData sets them again on success.
        mTencent.setOpenId("");
        mTencent.setAccessToken("", "0");
        MSDKLog.d("[ " + loginParams.seqID + " ] Tencent qq login is start ");
        // Removes the KEY_FORCE_QR_LOGIN extra that qrLogin puts on the same intent.
        if (activity.getIntent() != null) activity.getIntent().removeExtra("KEY_FORCE_QR_LOGIN");

        ///--------Tencent qq login------------
        Map<String, Object> extraParams = new HashMap<>();
        // Only SENSOR_LANDSCAPE sets KEY_RESTORE_LANDSCAPE. Other orientations, fixed landscape
        // included, leave it out.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            extraParams.put(Constants.KEY_RESTORE_LANDSCAPE, true);
        }
        extraParams.put(Constants.KEY_SCOPE, scope);
        // KEY_QRCODE set to false keeps this a normal login. qrLogin instead calls another login
        // overload with true.
        extraParams.put(Constants.KEY_QRCODE, false);
        MSDKLog.d("[ " + loginParams.seqID + " ] Tencent qq login params " + extraParams.toString());

        // The SDK reports to mQQLoginListener, either directly or through the activity result that
        // the handler registered above forwards.
        mTencent.login(activity, mQQLoginListener, extraParams);

        IT.reportLog(MSDK_QQ_LOGIN_REPORT_TYPE, loginParams.seqID, "{\"method\":\"login\"}");
    }

    @Override
    public void logout(MSDKBaseParams loginParams) {
        // With no SDK instance there is nothing to sign out, but success is still reported below.
        if (mTencent != null) {
            mTencent.logout(mCurCtx);
        }
        MSDKLog.d("[ " + loginParams.seqID + " ] logout success");
        IT.onPluginRetCallback(108,
                new MSDKRet(117, 0),
                loginParams.seqID);

        IT.reportLog(MSDK_QQ_LOGIN_REPORT_TYPE, loginParams.seqID, "{\"method\":\"logout\"}");
    }


    // ======================== private methods ==========================================
    private void fillParamsWithAccessToken(int methodID, String seqID,
                                           String token, String openid, String pay_token) {
        // Builds the success result: channel QQ, channelID 2, the openid as channelOpenID, and
        // pluginData as JSON holding openid, access_token and pay_token.
        MSDKLoginPluginInfo loginResult = new MSDKLoginPluginInfo(methodID);
        loginResult.channel = "QQ";
        loginResult.channelID = 2;
        loginResult.channelOpenID = openid;

        JSONObject pluginJson = new JSONObject();
        JSONObject extraJson = new JSONObject();
        try {
            pluginJson.put("openid", openid);
            pluginJson.put("access_token", token);
            pluginJson.put("pay_token", pay_token);

            loginResult.pluginData = pluginJson.toString();
            // The login type comes from isQrcodeLogin as set by the latest login or qrLogin call.
            if (isQrcodeLogin) {
                extraJson.put(MSDKLogin.MSDK_LOGIN_TYPE, MSDKLogin.MSDK_SCAN_LOGIN);
            } else {
                extraJson.put(MSDKLogin.MSDK_LOGIN_TYPE, MSDKLogin.MSDK_NORMAL_LOGIN);
            }
            loginResult.extraJson = extraJson.toString();

        } catch (JSONException e) {
            // If a put throws, pluginData or extraJson may stay unset, but the result is still
            // sent below.
            MSDKLog.e("[ " + seqID + " ] QQ login json op error : " + e.getMessage());
        }
        MSDKLog.d("[ " + seqID + " ] QQ login, methodID : " + methodID + ", pluginResult : " + loginResult.toString());
        // Observer 109 receives the login result, while the early failure paths report to 101.
        IT.onPluginRetCallback(109, loginResult, seqID);
    }

    /**
     * 设置QQ登录的回调信息
     * 在 login 和 qrLogin 中调用
     */
    private void setQQLoginCallback(final String seqID) {
        // Both login paths register their handler under the same key, 1.
        MSDKLog.d("[ " + seqID + " ] setQQLoginCallback is start");
        //注册生命周期的回调
        QQLifeCycleObserver.mQQMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Tencent.onActivityResultData passes the result to mQQLoginListener as it stands
                // when the result arrives, which is the listener made by the latest login call.
                MSDKLog.d("[ " + seqID + " ] setQQLoginCallback onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                // The handler removes itself only for REQUEST_LOGIN. Other request codes leave it
                // registered until the activity is destroyed.
                if (requestCode == Constants.REQUEST_LOGIN) {
                    // The handler is removed before dispatching, so a second REQUEST_LOGIN result
                    // no longer reaches it.
                    QQLifeCycleObserver.mQQMessageQueue.delete(1);
                    Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
                }
            }

            @Override
            public void onDestroy() {
                MSDKLog.d("[ " + seqID + " ] setQQLoginCallback onDestroy");
                // The handler is removed on destroy only when the SDK instance exists. Otherwise
                // it stays in the queue.
                if (mTencent != null) {
                    QQLifeCycleObserver.mQQMessageQueue.delete(1);
                }
            }
        });
    }

    // ======================== qq access token listener ========================================
    //QQ登录的回调
    private class QQLoginListener extends QQAgent.QQListener {

        private QQLoginListener(int logMethodID, String seqID, int methodID, int watcherId) {
            super(logMethodID, seqID, methodID, watcherId);
        }

        @Override
        protected void doReceiveData(JSONObject jsonData) {
            MSDKLog.d("[ " + seqID + " ] doReceiveData");
            try {
                // JSONObject.getString throws when a key is absent, so a response missing any of
                // the four keys takes the error path instead of producing a result.
                String expiresIn = jsonData.getString("expires_in");
                String accessToken = jsonData.getString("access_token");
                String openid = jsonData.getString("openid");
                String pay_token = jsonData.getString("pay_token");
                // The SDK session is updated only when the token, expiry and openid are all
                // non-empty, but fillParamsWithAccessToken runs either way.
                if (IT.isNonEmpty(accessToken) && IT.isNonEmpty(expiresIn) && IT.isNonEmpty(openid)) {
                    mTencent.setAccessToken(accessToken, expiresIn);
                    mTencent.setOpenId(openid);
                }

                MSDKLog.d("[ " + seqID + " ] expires : " + expiresIn + ", openid : " + openid);
                fillParamsWithAccessToken(methodID, seqID, accessToken, openid, pay_token);

            } catch (Exception e) {
                MSDKLog.e("[ " + seqID + " ] get key from json error, message : " + e.getMessage());

                // The error result carries code 9999 and the exception message, sent to the
                // listener's observerID.
                IT.onPluginRetCallback(observerID,
                        new MSDKLoginRet(methodID, 9999,
                                "QQ login error when get key from doReceiveData jsonData",
                                11, e.getMessage()), seqID);
            }
        }
    }
    // ======================== qq access token listener end ============================================

    @Override
    public boolean isQRCodeLoginPluginEnabled(String seqID) {
        MSDKLog.d("[ " + seqID + " ] isQRCodeLoginPluginEnabled");
        // QR login is reported as available every time, whatever the seqID.
        return true;
    }

    public void qrLogin(MSDKLoginParams loginParams) {
        MSDKLog.d("[ " + loginParams.seqID + " ] methodID : " + loginParams.methodID + ", login with permissions : " + loginParams.permissions + ", extra : " + loginParams.extraJson);
        // Set before the checks so that the eventual result reports the scan login type.
        isQrcodeLogin = true;
        //Qq CreateInstance
        if (mTencent == null) {
            MSDKLog.e("[ " + loginParams.seqID + " ] mTencent is null, initialize failed");
            IT.onPluginRetCallback(101,
                    new MSDKLoginRet(loginParams.methodID, 17, 13,
                            "make sure QQ_APP_ID in 'assets/MSDKConfig.ini'"), loginParams.seqID);
            return;
        }

        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            MSDKLog.e("[ " + loginParams.seqID + "] must execute MSDKPlatform.initialize() first !!!");
            IT.onPluginRetCallback(101,
                    new MSDKLoginRet(loginParams.methodID, 17, 17,
                            "current activity is null"), loginParams.seqID);
            return;
        }
        String scope = loginParams.permissions;
        if (IT.isEmpty(scope)) {
            scope = "get_simple_userinfo";    // 默认的登录权限
        }

        MSDKLog.d("[ " + loginParams.seqID + " ] QQ qrLogin with QQ permissions : " + scope);
        // --- 添加QQ登录的回调信息
        setQQLoginCallback(loginParams.seqID);
        //-----------注册回调------
        mQQLoginListener = null;
        mQQLoginListener = new QQLoginListener(
                1, loginParams.seqID, loginParams.methodID, 101);
        mTencent.setOpenId("");
        mTencent.setAccessToken("", "0");
        MSDKLog.d("[ " + loginParams.seqID + " ] Tencent qq qrLogin is start ");
        // The extra stays on the activity intent until the next normal login removes it.
        if (activity.getIntent() != null)
            activity.getIntent().putExtra("KEY_FORCE_QR_LOGIN", true);

        ///--------Tencent qq login------------
        mTencent.login(activity, scope, mQQLoginListener, true);

        IT.reportLog(MSDK_QQ_LOGIN_REPORT_TYPE, loginParams.seqID, "{\"method\":\"qrLogin\"}");
    }

    ////MSDKSensitive 敏感信息开关设置
    @Override
    public void setCouldCollectSensitiveInfo(boolean couldCollect) {

        // When collection is off, the SDK receives the string disable instead of the device model
        // from IT.getModel.
        MSDKLog.d("QQLogin setCouldCollectSensitiveInfo:" + couldCollect);
        // 控制是否允许QQ SDK收集用户设备相关信息（true：允许，false：禁止）
        Tencent.setIsPermissionGranted(couldCollect /*true/false*/, couldCollect ? IT.getModel() : "disable");
    }

    ////MSDKSensitive 敏感信息内容设置
    @Override
    public void setSensitiveInfo(String sensitiveInfo) {
        MSDKLog.d("QQLogin setSensitiveInfo: " + sensitiveInfo);

        // Empty input is ignored and no SDK call is made.
        if (!IT.isNonEmpty(sensitiveInfo)) {
            MSDKLog.d("SensitiveInfo is empty!");
            return;
        }

        try {
            JSONObject sensitives = new JSONObject(sensitiveInfo);

            // Only a Model key changes anything. The collection switch is read again, so while it
            // is off the SDK still gets disable. For example, {"Model":"X"} with collection on
            // sends X.
            if (sensitives.has("Model")) {
                String model = sensitives.getString("Model");
                boolean couldCollect = MSDKSensitive.getCouldCollectSensitiveInfo();
                MSDKLog.d("couldCollect: " + couldCollect + ", Set Model to QQ: " + model);

                Tencent.setIsPermissionGranted(couldCollect /*true/false*/, couldCollect ? model : "disable");
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and no SDK call is made.
            MSDKLog.e("QQLogin setSensitiveInfo error: " + e.getMessage());
        }
    }

}
