/*
 * Handles messages posted from the page in an embedded toolbar WebView and replies by loading
 * javascript: URLs. processJsMessage reads the command name from the JSON message and dispatches
 * to closing, back or forward navigation, network type lookup, full-screen toggling, forwarding to
 * the game, or sharing. Sharing resolves a friend plugin for the named channel, stores any base64
 * image in a file, passes its path on, and hands the request to the SDK plugin callback; failures
 * are reported as a toast or as a webview result. Lifecycle hooks tell the page about foreground
 * and background changes.
 */
package com.tencent.gcloud.msdk.embedwebview;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.FileUtils;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.view.ToolBarWebView;
import com.tencent.gcloud.msdk.webview.ShareManager;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedJsProcessor {
    /**
     * Operation codes; of these, only SHARE and SEND are used in this class, as the shareType of a
     * share request.
     */
    protected final static int MSG_JS_OPT_WEBVIEW_CLOSE = 100;
    protected final static int MSG_JS_OPT_WEBVIEW_NATIVE = 101;
    protected final static int MSG_JS_OPT_WEBVIEW_SHARE = 102;
    protected final static int MSG_JS_OPT_WEBVIEW_SEND = 103;
    protected final static int MSG_JS_OPT_WEBVIEW_FULLSCREEN = 104;
    protected final static int MSG_JS_OPT_WEBVIEW_BROWSER = 105;
    protected final static int MSG_JS_OPT_WEBVIEW_REAL_NAME_NOTIFY = 106;
    protected final static int MSG_JS_OPT_WEBVIEW_SCREEN_ORIENTATION = 107;
    protected final static int MSG_JS_OPT_WEBVIEW_GOBACK = 108;
    protected final static int MSG_JS_OPT_WEBVIEW_GOFORWARD = 109;
    protected final static int MSG_JS_OPT_WEBVIEW_GETNETWORKTYPE = 110;
    protected final static int MSG_JS_OPT_EMBED_WEBVIEW_PROGRESS = 111;
    /**
     * JSON keys read from each page message; Callback names the JS function that receives the
     * reply.
     */
    private static final String JS_CALLBACK = "Callback";
    private static final String JS_PARAMKEY = "ParamKey";
    private static final String JS_FUNCNAME = "msdkCall";
    private static final String JS_METHOD_WEBVIEW_CLOSE = "closeWebView";
    private static final String JS_METHOD_WEBVIEW_NATIVE = "jsCallNative";
    private static final String JS_METHOD_WEBVIEW_SHARE = "shareWebView";
    private static final String JS_METHOD_WEBVIEW_SEND = "sendMsgWebView";
    private static final String JS_METHOD_WEBVIEW_SCREEN = "setFullScreen";
    private static final String JS_METHOD_WEBVIEW_MSDK_BROWSER = "OpenUrlInMSDKBrowser";
    private static final String JS_METHOD_WEBVIEW_MSDK_NAME_AUTH = "OnWebRealNameAuthNotify";
    private static final String JS_METHOD_WEBVIEW_SCREEN_ORIENTATION = "setScreenOrientation";
    private static final String JS_METHOD_WEBVIEW_GOBACK = "goBack";
    private static final String JS_METHOD_WEBVIEW_GOFORWARD = "goForward";
    private static final String JS_METHOD_WEBVIEW_GETNETWORKTYPE = "getNetworkType";
    /**
     * Command key: ITOPMethod is checked first, and MsdkMethod is the fallback.
     */
    private static final String TAG_JS_METHOD = "ITOPMethod";
    private static final String TAG_JS_METHOD_MSDK = "MsdkMethod";
    /**
     * 3145728 = 3 * 1024 * 1024, compared against the message length in chars.
     */
    private static final int MAX_JS_MSG_SIZE = 3145728;
    private ToolBarWebView mToolBarWebView;

    EmbedJsProcessor(ToolBarWebView webView) {
        mToolBarWebView = webView;
    }

    /**
     * Returns false for an empty, oversized or command-less message; any other message returns
     * true, including one whose command is unknown. Commands match case-insensitively, so
     * closewebview selects closeWebView.
     */
    public boolean processJsMessage(String jsonMessage) {
        if (IT.isEmpty(jsonMessage)) {
            MSDKLog.d("jsonMessage is empty");
            return false;
        }
        // 判断js内容是否大于3M
        if (jsonMessage.length() > MAX_JS_MSG_SIZE) {
            MSDKLog.d("js content size should < 3M");
            return false;
        }

        MSDKLog.d("jsonMessage = " + jsonMessage);

        String cmd = IT.getJsonString(jsonMessage, TAG_JS_METHOD);
        if (IT.isEmpty(cmd)) {
            cmd = IT.getJsonString(jsonMessage, TAG_JS_METHOD_MSDK);
        }
        if (IT.isEmpty(cmd)) {
            return false;
        }
        String paramKey = IT.getJsonString(jsonMessage, JS_PARAMKEY);
        String callback = IT.getJsonString(jsonMessage, JS_CALLBACK);

        boolean ret = true;

        if (JS_METHOD_WEBVIEW_CLOSE.equalsIgnoreCase(cmd)) {
            closeWebview(paramKey, callback);
        } else if (JS_METHOD_WEBVIEW_SHARE.equalsIgnoreCase(cmd)) {
            processWebViewShare(MSG_JS_OPT_WEBVIEW_SHARE, jsonMessage);
        } else if (JS_METHOD_WEBVIEW_SEND.equalsIgnoreCase(cmd)) {
            processWebViewShare(MSG_JS_OPT_WEBVIEW_SEND, jsonMessage);
        } else if (JS_METHOD_WEBVIEW_NATIVE.equalsIgnoreCase(cmd)) {
            // jsCallNative passes the whole raw JSON message on to the game unchanged.
            EmbedWebViewManager.getInstance().sendJsToGame(jsonMessage);
        } else if (JS_METHOD_WEBVIEW_GOBACK.equalsIgnoreCase(cmd)) {
            mToolBarWebView.goBack();
        } else if (JS_METHOD_WEBVIEW_GOFORWARD.equalsIgnoreCase(cmd)) {
            mToolBarWebView.goForward();
        } else if (JS_METHOD_WEBVIEW_GETNETWORKTYPE.equalsIgnoreCase(cmd)) {
            GetNetworkType(paramKey, callback);
        } else if (JS_METHOD_WEBVIEW_SCREEN.equalsIgnoreCase(cmd)) {
            // isFullScreen true hides the toolbar, and false shows it.
            mToolBarWebView.setToolBarEnable(!IT.getJsonBoolean(jsonMessage, "isFullScreen"));
        } else {
            MSDKLog.e("can not find cmd");
        }

        return ret;
    }

    public void sendToJs(String message) {
        sendToJs(JS_FUNCNAME, message);
    }

    /**
     * Calls funcName with the message as a single-quoted string argument, so msdkCall with abc
     * gives javascript:msdkCall('abc'). Does nothing when there is no webview or no function name.
     */
    public void sendToJs(String funcName, String message) {
        if (mToolBarWebView == null) {
            return;
        }

        if (TextUtils.isEmpty(funcName)) {
            MSDKLog.d("sendToJs funcName is empty");
            return;
        }

        String url = String.format("javascript:%s('%s')", funcName, message);
        MSDKLog.d(url);
        mToolBarWebView.loadUrl(url);
    }

    /**
     * type is MSG_JS_OPT_WEBVIEW_SHARE (102) or MSG_JS_OPT_WEBVIEW_SEND (103) and is copied into
     * shareType.
     */
    private void processWebViewShare(int type, String jsonParam) {
        MSDKLog.d("processWebViewShare jsonParam:" + jsonParam);
        String channel = IT.getJsonString(jsonParam, "channel");
        boolean isToastShow = IT.getJsonBoolean(jsonParam, "isToastShow");
        IT.getJsonInt(jsonParam, "from_key");

        // The channel picks the plugin class by name: channel Foo loads
        // com.tencent.gcloud.msdk.friend.FooFriend. A missing plugin yields result code 15.
        String className = String.format("com.tencent.gcloud.msdk.friend.%sFriend", channel);
        MSDKLog.d("packageName:" + className);

        IFriend friend = (IFriend) MSDKModules.getInstance().getChannelInstance(IFriend.class, className, "", false);
        if (friend == null) {
            MSDKLog.e("no plugin (" + className + ") include!");
            MSDKWebViewRet ret = new MSDKWebViewRet(15);
            onJniNotify(isToastShow, ret);
            return;
        }

        try {
            JSONObject json;
            String imgData = IT.getJsonString(jsonParam, "imgData");
            String imgLocalPath = getJsImgDataPath(imgData);
            MSDKLog.d("processWebViewShare imgLocalPath:" + imgLocalPath);
            // When the image was saved, imgData is dropped and the local path is spliced in before
            // the closing brace. For example, {"text":"hi","imgData":"..."} becomes
            // {"text":"hi","imagePath":"/path/thumb123.png"}.
            if (!TextUtils.isEmpty(imgLocalPath)) {
                json = new JSONObject(jsonParam);
                json.remove("imgData");
                MSDKLog.d("processWebViewShare remove imgdata:" + json);
                StringBuilder sb = new StringBuilder();
                sb.append(json.toString()).deleteCharAt(sb.length() - 1);
                sb.append(",").append("\"imagePath\":").append("\"" + imgLocalPath + "\"").append("}");
                jsonParam = sb.toString();
            }
            MSDKLog.d("processWebViewShare json:" + jsonParam);
            // The request is round-tripped through MSDKFriendReqInfo; channel, fromType 1 and
            // shareType are then added before the result is sent to observer 404.
            MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo(jsonParam);
            json = new JSONObject(reqInfo.toJSONString());
            json.put("channel", channel);
            json.put("fromType", 1);
            json.put("shareType", type);
            MSDKWebViewRet ret = new MSDKWebViewRet();
            ret.extraJson = json.toString();
            ret.methodNameID = EmbedWebViewManager.METHOD_EMBED_WEBVIEW;
            // 发送分享请求
            IT.onPluginRetCallback(404, ret, "");
        } catch (JSONException e) {
            MSDKLog.e("parse MSDKFriendReqInfo with json(" + jsonParam + ") error!");
            MSDKWebViewRet ret = new MSDKWebViewRet(11);
            onJniNotify(isToastShow, ret);
        }
    }

    /**
     * Failures are reported in one of two ways. With isToastShow, a toast for ret.retCode is shown
     * on the UI thread, or skipped when there is no activity. Otherwise a result is sent to the
     * webview observer, tagged with the embed webview method id.
     */
    private void onJniNotify(boolean isToastShow, final MSDKWebViewRet ret) {
        if (isToastShow) {
            // 显示Toast
            final Activity activity = MSDKPlatform.getActivity();
            if (activity == null) {
                MSDKLog.e("MSDKPlatform.getActivity() return null");
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareManager.showToast(activity.getApplicationContext(), ret.retCode);
                    }
                });
            }
        } else {
            // 回调分享结果
            MSDKLog.d("WebViewIPCActivity onJniResult:" + ret.toString());
            ret.methodNameID = EmbedWebViewManager.METHOD_EMBED_WEBVIEW;
            IT.onPluginRetCallback(EmbedWebViewManager.OBSERVER_WEBVIEW, ret, "");
        }
    }

    /**
     * The page-side handlers OnEnterForeground and OnEnterBackground receive an empty string.
     */
    public void onResume() {
        sendToJs("OnEnterForeground", "");
    }

    public void onStop() {
        sendToJs("OnEnterBackground", "");
    }

    /**
     * The JS callback is invoked before the manager closes the webview; when there is no callback
     * name, the close still happens.
     */
    private void closeWebview(String paramKey, String callback) {
        MSDKLog.d("Close embed WebView from js");
        sendToJs(callback, "");
        EmbedWebViewManager.getInstance().close();
    }

    private void GetNetworkType(String paramKey, String callback) {
        Activity context = MSDKPlatform.getActivity();
        // The network type is converted to a string and passed to the named callback function.
        String result = "" + EmbedWebViewNetwork.getNetworkType(context);
        sendToJs(callback, result);
    }

    /**
     * Decodes a base64 image, which may carry a data URL prefix, into a new file and returns its
     * absolute path. Returns an empty string on empty input or any failure.
     */
    private String getJsImgDataPath(String data) {
        String result = "";
        if (TextUtils.isEmpty(data)) {
            MSDKLog.e("data is empty");
            return result;
        }

        MSDKLog.d("imgData length is " + data.length());
        FileUtils fileUtils = new FileUtils();
        File pluginDirectory = new File(fileUtils.filePathForMSDK(false), "msdk_webview");
        MSDKLog.e("file:" + pluginDirectory.getAbsolutePath());
        // The whole msdk_webview directory is deleted first, so only the latest image is kept
        // there; if the deletion fails, nothing is written.
        if (pluginDirectory.exists() && pluginDirectory.isDirectory()) {
            if (!fileUtils.deleteDir(pluginDirectory)) {
                MSDKLog.e("create sdcard file error");
                return result;
            }
        }
        pluginDirectory.mkdirs();

        // The name is thumb plus the current time in milliseconds. The extension is png only when
        // the data mentions image/png, and jpg otherwise.
        String fileName = "thumb" + System.currentTimeMillis();
        if (data.indexOf("image/png") != -1) {
            fileName = fileName + ".png";
        } else if (data.indexOf("image/jpeg") != -1) {
            fileName = fileName + ".jpg";
        } else {
            fileName = fileName + ".jpg";
        }

        File file = new File(pluginDirectory, fileName);
        MSDKLog.d("file name:" + file.getAbsolutePath());
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            // Skips everything up to and including base64, (7 chars), so
            // data:image/png;base64,AAAA decodes AAAA; without that marker the whole string is
            // decoded.
            int index = data.indexOf("base64,");
            if (index != -1) {
                fos.write(Base64.decode(data.substring(index + 7), Base64.DEFAULT));
            } else {
                fos.write(Base64.decode(data, Base64.DEFAULT));
            }

            // The path is set only after the write succeeds; the stream is closed in finally
            // either way.
            result = file.getAbsolutePath();
        } catch (Exception e) {
            MSDKLog.e(e.getMessage());
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                MSDKLog.e(e.getMessage());
            }
        }

        return result;
    }

}
