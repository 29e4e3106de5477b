/*
 * Keeps at most one embedded web view at a time over the current activity. openUrl and close both
 * do their work on the main thread, so mWebView and mJsProcessor are only created, read and
 * cleared there. Page messages cross from the JavaScript thread through JsBridge to the main
 * thread before they reach the processor. Activity onResume and onStop calls are passed to the
 * processor while a page is open. sendJsToGame turns a page message into a web view result for the
 * game's plugin callback.
 */
package com.tencent.gcloud.msdk.embedwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.view.ToolBarWebView;

/**
 * Holds the embedded web view laid over the game activity, with the EmbedJsProcessor that acts on
 * the page's messages. The page posts its messages to the JavaScript object "msdkEmbedWebView"
 * (postMessage(json)); they are handled on the UI thread.
 */
public class EmbedWebViewManager {

    private static final String JS_INTERFACE_NAME = "msdkEmbedWebView";
    static final int OBSERVER_WEBVIEW = 401;
    static final int METHOD_EMBED_WEBVIEW = 414;

    private static EmbedWebViewManager sInstance;

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * openUrl, close or postMessage.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private ToolBarWebView mWebView;
    private EmbedJsProcessor mJsProcessor;

    public static synchronized EmbedWebViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new EmbedWebViewManager();
        }
        return sInstance;
    }

    // Opens url over the whole activity; a page already open is closed first.
    public void openUrl(final String url) {
        final Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            MSDKLog.e("openUrl, MSDKPlatform.getActivity() is null");
            return;
        }
        runOnUiThread(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {
                // Removing first keeps a single web view; without it a second openUrl would stack
                // another full-screen view over the first and lose the reference to it.
                removeWebView();
                MSDKLog.d("open embed WebView : " + url);
                mWebView = new ToolBarWebView(activity);
                // The processor belongs to this view and is replaced together with it.
                mJsProcessor = new EmbedJsProcessor(mWebView);
                mWebView.getSettings().setJavaScriptEnabled(true);
                // The bridge is registered before loadUrl so the page's scripts can reach
                // msdkEmbedWebView from the first load.
                mWebView.addJavascriptInterface(new JsBridge(), JS_INTERFACE_NAME);
                activity.addContentView(mWebView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mWebView.loadUrl(url);
            }
        });
    }

    public void close() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeWebView();
            }
        });
    }

    private void removeWebView() {
        if (mWebView == null) {
            return;
        }
        MSDKLog.d("close embed WebView");
        // The view is detached before destroy; a view that was never attached has no parent and
        // skips this.
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
        mWebView = null;
        // With the processor cleared, later postMessage, onResume and onStop calls do nothing
        // until a new page opens.
        mJsProcessor = null;
    }

    // A jsCallNative message goes on to the game, whole, as the extraJson of a web view result.
    public void sendJsToGame(String jsonMessage) {
        MSDKLog.d("sendJsToGame : " + jsonMessage);
        MSDKWebViewRet ret = new MSDKWebViewRet();
        ret.methodNameID = METHOD_EMBED_WEBVIEW;
        ret.extraJson = jsonMessage;
        IT.onPluginRetCallback(OBSERVER_WEBVIEW, ret, "");
    }

    public void onResume() {
        if (mJsProcessor != null) {
            mJsProcessor.onResume();
        }
    }

    public void onStop() {
        if (mJsProcessor != null) {
            mJsProcessor.onStop();
        }
    }

    private void runOnUiThread(Runnable runnable) {
        // On the main thread the work runs at once, so the view is in place when openUrl returns;
        // from any other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mUiHandler.post(runnable);
        }
    }

    private class JsBridge {
        // Called on the web view's JavaScript thread.
        @JavascriptInterface
        public void postMessage(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A message queued before close ran finds the processor null and is dropped.
                    if (mJsProcessor != null) {
                        MSDKLog.d("processJsMessage result : " + mJsProcessor.processJsMessage(message));
                    }
                }
            });
        }
    }
}
