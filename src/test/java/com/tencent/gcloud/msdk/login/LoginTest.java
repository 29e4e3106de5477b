/*
 * Tests the QQLogin and WeChatLogin plug-ins as PluginExample creates them, under Robolectric. A
 * test launches, optionally installs the target package, starts a login or authorisation, and then
 * feeds the app's reply in as a PluginExample step. The intents those calls start are read back
 * from Robolectric shadows to check action, scope and flags. Results are read from the last
 * callback through last. Successful code replies come back on observer 109, other login replies on
 * 101, permission authorisation on 102 and logout on 108.
 */
package com.tencent.gcloud.msdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;

import com.tencent.gcloud.msdk.PluginExample;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.core.login.LoginInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A complete reply with all four keys; other tests drop one key at a time with replace,
     * leading space included.
     */
    private static final String QQ_ANSWER = "answer openid=o1 access_token=t1 pay_token=p1 expires_in=7200";

    /** Launched, with the QQ or WeChat app if named, and the plug-in as MSDK creates it. */
    private static Object plugin(String name, String app) throws Exception {
        PluginExample.launch();
        // A null app installs nothing, which the not-installed tests rely on.
        if (app != null) PluginExample.step("install " + app);
        return PluginExample.create(name);
    }

    private static MSDKLoginParams params(String permissions, int methodID) {
        MSDKLoginParams params = new MSDKLoginParams();
        // "s1" is the seqID that isTokenAutoRefreshEnabled is later queried with.
        params.seqID = "s1";
        params.methodID = methodID;
        params.permissions = permissions;
        return params;
    }

    /** The named fields of the last callback, separated by spaces. */
    private static String last(String names) throws Exception {
        JSONObject ret = PluginExample.lastCallback();
        // optString gives an empty string for an absent name, so a missing field shows as an empty
        // slot instead of throwing. The quote swap lets expected JSON be written with single
        // quotes.
        return Arrays.stream(names.split(" ")).map(ret::optString).collect(Collectors.joining(" ")).replace('"', '\'');
    }

    private static Intent started() {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void qqLoginOpensQQWithDefaultScopeAndItsAnswerComesBackAs109() throws Exception {
        ((QQLogin) plugin("QQLogin", "com.tencent.mobileqq")).login(params("", 3));
        // QQLogin starts its activity for a result on PluginExample.activity; peek leaves that
        // intent queued.
        Intent qq = shadowOf(PluginExample.activity).peekNextStartedActivityForResult().intent;
        PluginExample.step(QQ_ANSWER);

        // Empty permissions fall back to get_simple_userinfo. KEY_QRCODE is read with default
        // true, so false proves the extra was set to false.
        assertEquals("login get_simple_userinfo false", qq.getAction() + " " + qq.getStringExtra("scope") + " " + qq.getBooleanExtra("KEY_QRCODE", true));
        // Only openid and the two tokens reach pluginData; expires_in is required by the next test
        // but not passed on. login_type is 0 here and 1 after qrLogin.
        assertEquals("109 3 0 QQ 2 o1 {'openid':'o1','access_token':'t1','pay_token':'p1'} {'login_type':0}",
                last("observerID methodNameID retCode channel channelID channelOpenID pluginData extraJson"));
    }

    @Test
    public void qqQrLoginForcesQrCodeAndAnswersWithScanTypeUntilTheNextLogin() throws Exception {
        QQLogin login = (QQLogin) plugin("QQLogin", "com.tencent.mobileqq");
        login.qrLogin(params("all", 4));
        Intent qq = shadowOf(PluginExample.activity).peekNextStartedActivityForResult().intent;
        // The force-QR flag is put on the activity's own intent, and the later plain login must
        // remove it.
        assertTrue(PluginExample.activity.getIntent().getBooleanExtra("KEY_FORCE_QR_LOGIN", false));
        PluginExample.step(QQ_ANSWER);

        // The given permissions "all" are used as the scope unchanged, and KEY_QRCODE must be true
        // this time.
        assertEquals("all true", qq.getStringExtra("scope") + " " + qq.getBooleanExtra("KEY_QRCODE", false));
        assertEquals("109 4 0 {'login_type':1}", last("observerID methodNameID retCode extraJson"));
        login.login(params(null, 3));
        assertFalse(PluginExample.activity.getIntent().hasExtra("KEY_FORCE_QR_LOGIN"));
    }

    @Test
    public void qqAnswerMissingAKeyGives9999AndCancelOrErrorTheListenersAnswer() throws Exception {
        QQLogin login = (QQLogin) plugin("QQLogin", "com.tencent.mobileqq");
        // Dropping any one key gives 9999 with third code 11. Cancel gives 2 with third code 0,
        // and an error reply passes its own code 5 through as thirdCode.
        String[][] cases = {{QQ_ANSWER.replace(" openid=o1", ""), "9999 11"}, {QQ_ANSWER.replace(" access_token=t1", ""), "9999 11"},
                {QQ_ANSWER.replace(" pay_token=p1", ""), "9999 11"}, {QQ_ANSWER.replace(" expires_in=7200", ""), "9999 11"},
                {"cancel", "2 0"}, {"error 5 busy", "9999 5"}};
        for (String[] c : cases) {
            // Each case starts its own login, so every reply has a login to answer.
            login.login(params(null, 3));
            PluginExample.step(c[0]);
            assertEquals(c[0], "101 " + c[1], last("observerID retCode thirdCode"));
        }
    }

    @Test
    public void qqWithoutAppIdAnswers17With13() throws Exception {
        PluginExample.launch();
        // An app without MSDKConfig.ini, so without QQ_APP_ID.
        MSDKPlatform.setActivity(new Activity() {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(RuntimeEnvironment.getApplication()) {
                    @Override
                    public AssetManager getAssets() {
                        throw new IllegalStateException("no assets");
                    }
                };
            }
        });
        // Created after setActivity, so this plug-in works with the activity whose application
        // context throws on getAssets.
        QQLogin login = (QQLogin) PluginExample.create("QQLogin");
        login.login(params(null, 3));
        // Both calls fail at once: no package was installed and no reply step is needed.
        assertEquals("101 3 17 13", last("observerID methodNameID retCode thirdCode"));
        login.qrLogin(params(null, 4));
        assertEquals("101 4 17 13", last("observerID methodNameID retCode thirdCode"));
    }

    @Test
    public void logoutAnswers108() throws Exception {
        for (String name : new String[]{"QQLogin", "WeChatLogin"}) {
            ((LoginInterface) plugin(name, null)).logout(params(null, 0));
            // Logout answers with method ID 117 whatever methodID the params carry, here 0, for
            // both plug-ins.
            assertEquals("108 117 0", last("observerID methodNameID retCode"));
        }
    }

    @Test
    public void wechatLoginSendsAuthRequestAndItsCodeComesBackAs109() throws Exception {
        WeChatLogin login = (WeChatLogin) plugin("WeChatLogin", "com.tencent.mm");
        login.login(params(null, 3));
        // WeChatLogin starts its activity plainly, not for a result, and the intent is read from
        // the application shadow.
        Intent wechat = started();
        PluginExample.step("wechat code=c1 openId=w1");

        // With null permissions the default scope is snsapi_userinfo,snsapi_friend, and the state
        // extra carries the plug-in's name.
        assertEquals("com.tencent.mm WeChatLogin snsapi_userinfo,snsapi_friend", wechat.getPackage() + " "
                + wechat.getStringExtra("state") + " " + wechat.getStringExtra("scope"));
        assertEquals("109 3 0 WeChat 1 w1 {'code':'c1','login_type':0}",
                last("observerID methodNameID retCode channel channelID channelOpenID pluginData"));
        // A successful code login turns on token auto refresh for its seqID.
        assertTrue(login.isTokenAutoRefreshEnabled("s1"));
    }

    @Test
    public void wechatLoginAddsLoginScopesUnlessLivestream() throws Exception {
        WeChatLogin login = (WeChatLogin) plugin("WeChatLogin", "com.tencent.mm");
        // Given scopes come first and the login scopes are appended after them;
        // snsapi_channels_livestream is sent alone, as given.
        login.login(params("snsapi_base", 3));
        assertEquals("snsapi_base,snsapi_userinfo,snsapi_friend", started().getStringExtra("scope"));
        login.login(params("snsapi_channels_livestream", 3));
        assertEquals("snsapi_channels_livestream", started().getStringExtra("scope"));
    }

    @Test
    public void wechatAnswersOtherThanACode() throws Exception {
        WeChatLogin login = (WeChatLogin) plugin("WeChatLogin", "com.tencent.mm");
        // errCode -1 gives 2 with third code 0, and -2 and -5 give 26 and 9999 with the errCode
        // copied to thirdCode. A reply of type 2 or 0 without a code gives 9999. A tdi reply
        // answers 0 on observer 101.
        String[][] cases = {{"errCode=-1", "2 0"}, {"errCode=-2", "26 -2"}, {"errCode=-5", "9999 -5"},
                {"type=2", "9999 0"}, {"type=0", "9999 0"}, {"tdi=abc openId=w1", "0 0"}};
        for (String[] c : cases) {
            login.login(params(null, 3));
            PluginExample.step("wechat " + c[0]);
            assertEquals(c[0], "101 " + c[1], last("observerID retCode thirdCode"));
        }
        // After the loop the last callback is from the tdi case; its value comes back encoded in
        // channelInfo, ending in an escaped newline.
        assertEquals("WeChat 1 w1 {'tdiAuthBuffer':'YWJj\\n'}", last("channel channelID channelOpenID channelInfo"));
    }

    @Test
    public void wechatChannelPermissionAuthAnswersThrough102() throws Exception {
        WeChatLogin login = (WeChatLogin) plugin("WeChatLogin", "com.tencent.mm");
        // methodID 137 is echoed as methodNameID, and the state extra names
        // WeChatChannelPermissionAuth instead of WeChatLogin.
        login.channelPermissionAuth(params("snsapi_channels", 137));
        Intent wechat = started();
        PluginExample.step("wechat tdi=abc");

        assertEquals("WeChatChannelPermissionAuth snsapi_channels", wechat.getStringExtra("state") + " " + wechat.getStringExtra("scope"));
        assertEquals("102 137 0 {'tdiAuthBuffer':'YWJj\\n'}", last("observerID methodNameID retCode extraJson"));
    }

    @Test
    public void wechatNotInstalledAnswers15() throws Exception {
        // With no package installed, both calls answer 15 at once, each on its own observer, 101
        // and 102.
        WeChatLogin login = (WeChatLogin) plugin("WeChatLogin", null);
        login.login(params(null, 3));
        assertEquals("101 15", last("observerID retCode"));
        login.channelPermissionAuth(params(null, 137));
        assertEquals("102 15", last("observerID retCode"));
    }

    @Test
    public void wechatQrLoginShowsTheQrCode() throws Exception {
        ((WeChatLogin) plugin("WeChatLogin", null)).qrLogin("s1", "sig1", "sign1", 1700000000L, "Chess", "snsapi_login");
        // Only the first QRLogin log line is checked; the app name passed to qrLogin does not
        // appear in it.
        assertEquals("[ s1 ] showQRCode sign=sign1 timestamp=1700000000 sig=sig1 scope=snsapi_login", ShadowLog.getLogsForTag("QRLogin").get(0).msg);
    }
}
