/*
 * Drives the embedded web view the way a page would, through the "page" step, which calls the JS
 * interface's postMessage, plus the stop and resume lifecycle steps. The tests then check the web
 * view actions logged under ToolBarWebView, the processing results in MSDKLog and the plug-in
 * callbacks from PluginExample.callbacks.
 */
package com.tencent.gcloud.msdk.embedwebview;

import static com.tencent.qqgame.xqwza.GameStart.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.tencent.gcloud.msdk.PluginExample;
import com.tencent.gcloud.msdk.view.ToolBarWebView;
import com.tencent.qqgame.xqwza.AppActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmbedWebViewTest {
    private static final String URL = "https://example.com/";

    /**
     * Each message becomes one "page" step, so each one is followed by the idle and permission
     * scan of step.
     */
    private static void page(String... messages) throws Exception {
        for (String message : messages) PluginExample.step("page " + message);
    }

    @Test
    public void pageMessagesActOnTheWebViewAndLifecycleReachesThePage() throws Exception {
        AppActivity activity = PluginExample.launch();
        // A connected Wi-Fi network, for which getNetworkType is expected to answer net('1').
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        EmbedWebViewManager.getInstance().openUrl(URL);
        String nativeCall = "{\"MsdkMethod\":\"jsCallNative\",\"data\":\"x\"}";
        page("{\"MsdkMethod\":\"goBack\"}", "{\"ITOPMethod\":\"goForward\"}", "{\"MsdkMethod\":\"getNetworkType\",\"Callback\":\"net\"}",
                "{\"MsdkMethod\":\"setFullScreen\",\"isFullScreen\":true}", "{\"MsdkMethod\":\"setFullScreen\",\"isFullScreen\":false}",
                nativeCall, "{\"MsdkMethod\":\"shareWebView\",\"channel\":\"QQ\",\"title\":\"t\"}",
                "{\"MsdkMethod\":\"sendMsgWebView\",\"channel\":\"QQ\",\"title\":\"t\"}");
        PluginExample.step("stop");
        PluginExample.step("resume");
        // After this message no ToolBarWebView is left among the content view's children, as
        // checked below.
        page("{\"MsdkMethod\":\"closeWebView\",\"Callback\":\"closed\"}");

        // jsCallNative, shareWebView and sendMsgWebView add no web view action here; they show up
        // as callbacks instead.
        assertEquals(Arrays.asList("loadUrl " + URL, "goBack", "goForward", "loadUrl javascript:net('1')", "setToolBarEnable false",
                "setToolBarEnable true", "loadUrl javascript:OnEnterBackground('')", "loadUrl javascript:OnEnterForeground('')",
                "loadUrl javascript:closed('')"), logs("ToolBarWebView"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) assertFalse(content.getChildAt(i) instanceof ToolBarWebView);
        List<JSONObject> callbacks = PluginExample.callbacks();
        // jsCallNative gives observer 401 with method 414 and the raw message as extraJson;
        // shareWebView and sendMsgWebView give observer 404 with shareType 102 and 103.
        assertEquals(3, callbacks.size());
        assertEquals(401, callbacks.get(0).getInt("observerID"));
        assertEquals(414, callbacks.get(0).getInt("methodNameID"));
        assertEquals(nativeCall, callbacks.get(0).getString("extraJson"));
        for (int i = 1; i <= 2; i++) {
            JSONObject share = new JSONObject(callbacks.get(i).getString("extraJson"));
            assertEquals(404, callbacks.get(i).getInt("observerID"));
            assertEquals("QQ", share.getString("channel"));
            assertEquals("t", share.getString("title"));
            assertEquals(101 + i, share.getInt("shareType"));
        }
    }

    @Test
    public void emptyOversizedOrMethodlessMessagesFailUnknownIsLoggedMissingChannelGives15() throws Exception {
        PluginExample.launch();
        EmbedWebViewManager.getInstance().openUrl(URL);
        // 3145728 characters, that is 3 × 1024 × 1024, make the padded message oversized.
        char[] pad = new char[3145728];
        Arrays.fill(pad, 'x');
        page("", "{\"MsdkMethod\":\"goBack\",\"pad\":\"" + new String(pad) + "\"}", "{\"Callback\":\"cb\"}",
                "{\"MsdkMethod\":\"noSuchMethod\"}", "{\"MsdkMethod\":\"shareWebView\",\"channel\":\"NoSuch\"}");

        List<String> results = new ArrayList<>();
        // Drops the first 26 characters of each result line, leaving only the logged result.
        for (String line : logs("MSDKLog")) if (line.startsWith("processJsMessage result")) results.add(line.substring(26));
        // Empty, oversized and method-less messages give false; the unknown method and the unknown
        // channel give true.
        assertEquals(Arrays.asList("false", "false", "false", "true", "true"), results);
        assertTrue(logs("MSDKLog").contains("can not find cmd"));
        // The goBack inside the oversized message never reached the web view.
        assertEquals(Arrays.asList("loadUrl " + URL), logs("ToolBarWebView"));
        JSONObject ret = PluginExample.lastCallback();
        assertEquals(1, PluginExample.callbacks().size());
        assertEquals(401, ret.getInt("observerID"));
        assertEquals(15, ret.getInt("retCode"));
    }
}
