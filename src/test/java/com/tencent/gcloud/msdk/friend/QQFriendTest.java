/*
 * Tests the QQFriend plug-in by checking the intent it starts and the last plug-in callback.
 * friend launches, can install package com.tencent.mobileqq and creates the plug-in through
 * PluginExample. answered reads the intent started for result before the "answer" step pops and
 * answers it. ret reduces the last callback to "observer method retCode thirdMsg" for compact
 * assertions.
 */
package com.tencent.gcloud.msdk.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.tencent.gcloud.msdk.PluginExample;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.qqgame.xqwza.GameStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class QQFriendTest {
    /**
     * Tail of a type 10006 or 10007 request with a link and mini-program fields; tests cut parts
     * of it or switch its program type from 2 to 1.
     */
    private static final String MINI = ",'link':'http://h/a','extraJson':'{\"mini_appid\":\"m1\",\"mini_path\":\"p\",\"mini_program_type\":2}'}";

    private static QQFriend friend(boolean qqInstalled) throws Exception {
        PluginExample.launch();
        if (qqInstalled) PluginExample.step("install com.tencent.mobileqq");
        return (QQFriend) PluginExample.create("QQFriend");
    }

    /** QQ answers; returns the intent QQ was started with. */
    private static Intent answered() throws Exception {
        // Peeked before the answer step pops it, so the intent can still be checked afterwards.
        Intent qq = shadowOf(PluginExample.activity).peekNextStartedActivityForResult().intent;
        PluginExample.step("answer");
        return qq;
    }

    private static String ret() throws Exception {
        JSONObject ret = PluginExample.lastCallback();
        // optString gives "" when thirdMsg is absent, hence the trailing space in expectations
        // such as "201 214 0 ".
        return ret.getInt("observerID") + " " + ret.getInt("methodNameID") + " " + ret.getInt("retCode") + " " + ret.optString("thirdMsg");
    }

    @Test
    public void shareReachesQQWithTheLinkAndGameDataAndQQsAnswerIsSuccess() throws Exception {
        friend(true).share(new MSDKFriendReqInfo("{'type':10001,'link':'http://h/a','extraJson':'{\"game_data\":\"g1\"}'}"), "s1", 201);
        Intent qq = answered();

        // The game_data value is expected appended to the link as a gamedata query parameter.
        assertEquals("shareToQzone 1 http://h/a?gamedata=g1", qq.getAction() + " " + qq.getIntExtra("req_type", 0) + " " + qq.getStringExtra("targetUrl"));
        assertEquals("201 211 0 onSuccess", ret());
    }

    @Test
    public void eachTypeReachesTheQQCallWithItsBundle() throws Exception {
        QQFriend friend = friend(true);
        // Columns: the call, the request, the expected action, the extra to read and its expected
        // value as text, so a list shows as "[a, b]".
        String[][] cases = {
                {"share", "{'type':10000,'title':'t'}", "publishToQzone", "req_type", "3"},
                {"share", "{'type':10002,'imagePath':'/i/a.png,/i/b.png'}", "publishToQzone", "imageUrl", "[/i/a.png, /i/b.png]"},
                {"share", "{'type':10003,'link':'http://h/a','imagePath':'/i/a.png','thumbPath':'/i/t.png'}", "shareToQzone", "imageUrl", "[/i/a.png]"},
                {"share", "{'type':10005,'mediaPath':'/v.mp4'}", "publishToQzone", "videoPath", "/v.mp4"},
                {"share", "{'type':10006" + MINI, "shareToQzone", "mini_program_type", "2"},
                {"send", "{'type':10001,'link':'http://h/a','thumbPath':'http://h/t.png'}", "shareToQQ", "imageUrl", "http://h/t.png"},
                {"send", "{'type':10002,'imagePath':'/i/a.png'}", "shareToQQ", "imageLocalUrl", "/i/a.png"},
                {"send", "{'type':10004,'mediaPath':'http://h/m.mp3'}", "shareToQQ", "audio_url", "http://h/m.mp3"},
                {"send", "{'type':10008,'extraJson':'{}'}", "shareToQQ", "share_to_qq_ark_info", "{}"},
                {"send", "{'type':10006" + MINI, "shareToQQ", "req_type", "7"},
                {"send", "{'type':10016,'extraJson':'{\"serviceID\":\"5\",\"extraJson\":\"x\"}'}", "callCommonChannelApi", "src_id", "5"},
        };
        for (String[] c : cases) {
            if (c[0].equals("share")) friend.share(new MSDKFriendReqInfo(c[1]), "s1", 201);
            else friend.sendMessage(new MSDKFriendReqInfo(c[1]), "s1", 201);
            Intent qq = answered();
            assertEquals(c[1], c[2] + " " + c[4], qq.getAction() + " " + qq.getExtras().get(c[3]));
            // Method id 211 for share and 212 for sendMessage, both with retCode 0.
            assertEquals(c[1], "201 " + (c[0].equals("share") ? 211 : 212) + " 0 onSuccess", ret());
        }
        // Type 10007 with mini_program_type 1 starts a plain activity rather than one for result,
        // and type 1 is expected to appear as "develop".
        friend.sendMessage(new MSDKFriendReqInfo("{'type':10007" + MINI.replace("2}", "1}")), "s1", 201);
        Intent qq = shadowOf(PluginExample.activity).getNextStartedActivity();
        assertEquals("startMiniApp m1 develop", qq.getAction() + " " + qq.getStringExtra("mini_program_appid") + " " + qq.getStringExtra("mini_program_type"));
    }

    @Test
    public void sharedImagesAreDownloadedFirst() throws Exception {
        // The bytes served for /a.png.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==");
        // Port 0 lets the system pick a free local port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            friend(true).share(new MSDKFriendReqInfo("{'type':10002,'imagePath':'http://127.0.0.1:" + server.getAddress().getPort() + "/a.png'}"), "s1", 201);
            // Polls up to 100 times, 50 ms apart, until the download finishes and the share
            // activity starts.
            for (int i = 0; i < 100 && shadowOf(PluginExample.activity).peekNextStartedActivityForResult() == null; i++) {
                Thread.sleep(50);
                GameStart.idle();
            }
        } finally {
            // Stopped even when the share or the wait fails.
            server.stop(0);
        }
        String image = answered().getStringArrayListExtra("imageUrl").get(0);
        assertTrue(image, new File(image).isFile());
    }

    @Test
    public void unsupportedMissingOrNotInstalledAnswerTheirCodes() throws Exception {
        // Each case is a step and the expected prefix of ret: before the install every call gets
        // 15; afterwards unsupported types get 7 and the missing user gets 11, with queryFriends
        // on the fixed observer 202.
        String[][] cases = {
                {"share QQFriend {'type':10001}", "201 211 15"},
                {"sendMessage QQFriend {'type':10001}", "201 212 15"},
                {"addFriend QQFriend {'user':'o2'}", "201 214 15"},
                {"install com.tencent.mobileqq", ""}, // QQ is there from here on
                {"share QQFriend {'type':10004}", "201 211 7"},
                {"sendMessage QQFriend {'type':10000}", "201 212 7"},
                {"addFriend QQFriend {'title':'t'}", "201 214 11"},
                {"queryFriends QQFriend", "202 213 7"},
                {"sendToGameCenter QQFriend {}", "201 215 7"},
        };
        friend(false);
        for (String[] c : cases) {
            PluginExample.step(c[0]);
            // Only the prefix is compared, so thirdMsg is ignored, and the install case's empty
            // prefix always matches.
            assertEquals(c[0], c[1], ret().substring(0, c[1].length()));
        }
        // A mini program without its appid, path or link.
        for (String cut : new String[]{"\"mini_appid\":\"m1\",", ",\"mini_path\":\"p\"", ",'link':'http://h/a'"}) {
            PluginExample.step("share QQFriend {'type':10006" + MINI.replace(cut, ""));
            // 10 is the length of "201 211 11".
            assertEquals(cut, "201 211 11", ret().substring(0, 10));
            PluginExample.step("sendMessage QQFriend {'type':10006" + MINI.replace(cut, ""));
            assertEquals(cut, "201 212 11", ret().substring(0, 10));
        }
    }

    @Test
    public void withoutActivityQQFriendIsCreatedAndAnswers17() throws Exception {
        PluginExample.launch();
        GameStart.reset(MSDKPlatform.class, "sActivity", null);
        ((QQFriend) PluginExample.create("QQFriend")).addFriend(new MSDKFriendReqInfo("{'user':'o2'}"), "s1", 201);
        // The plug-in is still created and answers with retCode 17 and that thirdMsg.
        assertEquals("201 214 17 current activity is null", ret());
    }

    @Test
    public void addFriendOpensQQsFriendPage() throws Exception {
        friend(true).addFriend(new MSDKFriendReqInfo("{'user':'o2','title':'t','desc':'hi'}"), "s1", 201);
        // addFriend starts a plain activity and answers 0 at once, with no result to wait for.
        Intent qq = shadowOf(PluginExample.activity).getNextStartedActivity();

        assertEquals("makeFriend o2 t hi", qq.getAction() + " " + qq.getStringExtra("fopen_id") + " "
                + qq.getStringExtra("friend_label") + " " + qq.getStringExtra("add_msg"));
        assertEquals("201 214 0 ", ret());
    }

    @Test
    public void onlySilentInviteIsForTheBackendAndOnlyAddFriendNeedsOpenid2Uid() throws Exception {
        QQFriend friend = friend(false);
        // Of these cases, only method 212 with type 20003 is for the backend, and only method 214
        // needs openid2uid.
        assertTrue(friend.isBackendSupported(212, 20003, "s1"));
        assertFalse(friend.isBackendSupported(212, 10001, "s1"));
        assertFalse(friend.isBackendSupported(213, 20003, "s1"));
        assertTrue(friend.needOpenid2Uid(214, null, "s1"));
        assertFalse(friend.needOpenid2Uid(212, null, "s1"));
    }
}
