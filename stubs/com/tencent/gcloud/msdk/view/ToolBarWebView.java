// Stand-in for MSDK's web view with a tool bar: a WebView that logs what reaches it; the tool bar is only logged.
package com.tencent.gcloud.msdk.view;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class ToolBarWebView extends WebView {
    public ToolBarWebView(Context context) {
        super(context);
    }

    public void setToolBarEnable(boolean enable) { Log.d("ToolBarWebView", "setToolBarEnable " + enable); }
    @Override public void loadUrl(String url) { Log.d("ToolBarWebView", "loadUrl " + url); super.loadUrl(url); }
    @Override public void goBack() { Log.d("ToolBarWebView", "goBack"); super.goBack(); }
    @Override public void goForward() { Log.d("ToolBarWebView", "goForward"); super.goForward(); }
}
