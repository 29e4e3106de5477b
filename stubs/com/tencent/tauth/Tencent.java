// Stand-in for the QQ SDK: each call opens the QQ (or TIM) app with the call's bundle, for a result where QQ answers,
// or says QQ is not installed; onActivityResultData hands the QQ app's answer to the listener. QQ answers with
// RESULT_OK and the extra "response" (a JSON object), or the extras "error" (int) and "message", or a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.common.Constants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String TAG = "Tencent";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        Log.d(TAG, "createInstance appId=" + appId + " authorities=" + authorities);
        return appId == null || appId.isEmpty() ? null : new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted, String model) { Log.d(TAG, "setIsPermissionGranted " + granted + " " + model); }
    /**
     * Like setAccessToken and logout below, this only logs, whereas the QQ SDK's Tencent keeps the
     * open id and access token for its later calls and logout clears them.
     */
    public void setOpenId(String openId) { Log.d(TAG, "setOpenId " + openId); }
    public void setAccessToken(String token, String expiresIn) { Log.d(TAG, "setAccessToken " + token + " " + expiresIn); }
    public void logout(Context context) { Log.d(TAG, "logout"); }

    public int login(Activity activity, IUiListener listener, Map<String, Object> params) {
        Bundle b = new Bundle();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() instanceof Boolean) b.putBoolean(e.getKey(), (Boolean) e.getValue());
            else b.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        return open(activity, "login", Constants.REQUEST_LOGIN, b, listener);
    }

    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        Bundle b = new Bundle();
        b.putString(Constants.KEY_SCOPE, scope);
        b.putBoolean(Constants.KEY_QRCODE, qrcode);
        return open(activity, "login", Constants.REQUEST_LOGIN, b, listener);
    }

    public void shareToQQ(Activity a, Bundle params, IUiListener l) { open(a, "shareToQQ", 10103, params, l); }
    public void shareToQzone(Activity a, Bundle params, IUiListener l) { open(a, "shareToQzone", 10104, params, l); }
    public void publishToQzone(Activity a, Bundle params, IUiListener l) { open(a, "publishToQzone", 10104, params, l); }
    public void callCommonChannelApi(Activity a, Bundle params, IUiListener l) { open(a, "callCommonChannelApi", 10114, params, l); }
    public void makeFriend(Activity a, Bundle params) { open(a, "makeFriend", -1, params, null); }

    public int startMiniApp(Activity activity, String appId, String path, String type) {
        Bundle b = new Bundle();
        b.putString("mini_program_appid", appId);
        b.putString("mini_program_path", path);
        b.putString("mini_program_type", type);
        return open(activity, "startMiniApp", -1, b, null);
    }

    /** The package of the QQ (or else TIM) app on the device, null when neither is. */
    public static String installedApp(Context context) {
        for (String p : new String[]{"com.tencent.mobileqq", "com.tencent.tim"}) {
            try {
                context.getPackageManager().getPackageInfo(p, 0);
                return p;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    private int open(Activity activity, String action, int requestCode, Bundle params, IUiListener listener) {
        String pkg = installedApp(activity);
        Log.d(TAG, action + " requestCode=" + requestCode + " app=" + pkg + " " + params);
        if (pkg == null) {
            if (listener != null) listener.onError(new UiError(-1, "QQ is not installed"));
            return -1;
        }
        Intent intent = new Intent(action).setPackage(pkg).putExtra("appid", appId).putExtras(params);
        if (requestCode < 0) activity.startActivity(intent);
        else activity.startActivityForResult(intent, requestCode);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        Log.d(TAG, "onActivityResultData " + requestCode + " " + resultCode + " " + (data == null ? null : data.getExtras()));
        if (listener == null) return false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("error")) {
            listener.onError(new UiError(data.getIntExtra("error", -1), data.getStringExtra("message")));
        } else {
            JSONObject response;
            try {
                response = new JSONObject(String.valueOf(data.getStringExtra("response")));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, "bad response: " + e.getMessage()));
                return true;
            }
            listener.onComplete(response);
        }
        return true;
    }
}
