/*
 * Drives script-facing static calls through GameStart.run on a freshly launched activity and
 * checks each answer against the device's own values or against Robolectric's shadows. Encrypted
 * answers are checked by decrypting them with des under the same key, so a change to cipher mode,
 * padding or the order of query fields breaks the forum and ad tests. The speech, vibration and
 * clipboard tests check what reached the shadowed services after each call. Vibration amplitudes
 * are read through GameStart.amplitudes, which scales each step to the range 0 to 255.
 */
package com.tencent.qqgame.Utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.WindowInsets;

import com.tencent.mtgpa.haptic.HapticEffect;
import com.tencent.mtgpa.haptic.HapticPlayer;
import com.tencent.qqgame.xqwza.AppActivity;
import com.tencent.qqgame.xqwza.GameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.*;
import javax.crypto.spec.*;

@RunWith(RobolectricTestRunner.class)
public class ScriptCallsTest {
    /**
     * Decrypts data with DES under the given transformation. A null iv suits a mode that takes
     * none, such as ECB, while CBC needs the 8-byte iv. DESKeySpec reads the first 8 bytes of the
     * key, and both keys used here are exactly 8 ASCII characters.
     */
    private static String des(String mode, String key, String iv, byte[] data) throws Exception {
        SecretKey k = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF_8)));
        Cipher cipher = Cipher.getInstance(mode);
        if (iv == null) cipher.init(Cipher.DECRYPT_MODE, k);
        else cipher.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv.getBytes(UTF_8)));
        return new String(cipher.doFinal(data), UTF_8);
    }

    @Test
    public void deviceFactsAreTheDevicesValues() throws Exception {
        AppActivity a = GameStart.launch(true);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Memory is set again after launch so the expected string can use small numbers rather
        // than the gigabytes that GameStart sets up.
        memory.availMem = 1000;
        memory.totalMem = 4000;
        shadowOf(a.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);

        assertEquals(Build.BRAND, GameStart.run(a, "JSBNativeUtils.getDeviceBrand"));
        assertEquals(Build.MODEL, GameStart.run(a, "JSBNativeUtils.getDeviceName"));
        assertEquals(Build.VERSION.RELEASE, GameStart.run(a, "JSBNativeUtils.getSystemVersion"));
        assertEquals("FreeRAM: 1000B, TotalRAM: 4000B", GameStart.run(a, "JSBNativeUtils.getMemoryInfo"));
        assertEquals(cm.getActiveNetworkInfo().getTypeName(), GameStart.run(a, "JSBNativeUtils.getConnectedTypeName"));
        assertEquals(a.getWindow().getDecorView().getRootWindowInsets().getInsets(WindowInsets.Type.navigationBars())
                .bottom, GameStart.run(a, "JSBNativeUtils.getNavigationBarHeight"));
        assertEquals(Runtime.getRuntime().availableProcessors(), GameStart.run(a, "AIManager.getCoreNum"));
        assertEquals((int) a.getPackageManager().getPackageInfo(a.getPackageName(), 0).getLongVersionCode(),
                GameStart.run(a, "QQChessHelper.getAppVersionCode"));
        assertEquals(Environment.getExternalStorageDirectory().toString(),
                GameStart.run(a, "QQChessHelper.getSDCardWriteablePath"));
        // The permission is absent at first because launch empties the package's granted list. The
        // grant command then adds it both to the shadow application and to the package record.
        assertEquals(false, GameStart.run(a, "QQChessHelper.hasExternalStoragePermission"));
        GameStart.run(a, "grant android.permission.WRITE_EXTERNAL_STORAGE");
        assertEquals(true, GameStart.run(a, "QQChessHelper.hasExternalStoragePermission"));
    }

    @Test
    public void clipboardGivesEmptyThenTheCopiedText() throws Exception {
        AppActivity a = GameStart.launch(true);
        assertEquals("", GameStart.run(a, "QQChessHelper.GetClipBoardContent"));
        // The clip command takes everything after its first space, inner spaces included, as the
        // plain text.
        GameStart.run(a, "clip 炮二平五 first move");
        assertEquals("炮二平五 first move", GameStart.run(a, "QQChessHelper.GetClipBoardContent"));
    }

    @Test
    public void forumParamDecryptsToQueryWithIdsOnlyWhenSetAndDefaultLogo() throws Exception {
        AppActivity a = GameStart.launch(true);
        String key = "k3y-8byt";
        // Each case gives the call's arguments (openid, nickname, head image URL, key and two
        // IDs), the head URL expected in the query, and the ID suffix expected. In the second case
        // a double space leaves the URL empty, so the default logo is expected, and the qq ID is
        // 0, so only the weixin ID is appended.
        String[][] cases = { // arguments, head image URL, IDs
            {"o1 棋手 https://a.b/h.png?s=1 " + key + " 123 0", "https://a.b/h.png?s=1", "&qq=123"},
            {"o2 棋手  " + key + " 0 456", "https://tucao.qq.com/static/desktop/img/products/def-product-logo.png", "&weixin=456"}};
        for (String[] c : cases) {
            // The openid is the first two characters of the arguments, o1 or o2.
            String openId = c[0].substring(0, 2);
            String hex = (String) GameStart.run(a, "JSBNativeUtils.buildForumURLDesDataParam " + c[0]);
            // The expected token is the lowercase hex MD5 of the openid followed by the key. The
            // returned hex is parsed and then decrypted with DES in ECB mode.
            assertEquals("openid=" + openId + "&nickname=棋手&headimgurl=" + URLEncoder.encode(c[1], "UTF-8") + "&token="
                    + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest((openId + key).getBytes(UTF_8))) + c[2],
                    des("DES/ECB/PKCS5Padding", key, null, HexFormat.of().parseHex(hex)));
        }
    }

    @Test
    public void adInfoIsOneByteAndCbcCipherTextOrNullForAnyEmptyArgument() throws Exception {
        AppActivity a = GameStart.launch(true);
        // The answer is Base64 text: one leading byte with the value 1, followed by the CBC cipher
        // text.
        byte[] info = Base64.getDecoder().decode(
                (String) GameStart.run(a, "JSBNativeUtils.buildAdMgrDesInfo ad=1&pos=top key12345 iv876543"));
        assertEquals(1, info[0]);
        assertEquals("ad=1&pos=top", des("DES/CBC/PKCS5Padding", "key12345", "iv876543",
                Arrays.copyOfRange(info, 1, info.length)));
        // Each string leaves one argument empty: the data, the key or the iv. For dotted calls run
        // keeps the leading and trailing spaces, so the empty string reaches the method as an
        // argument.
        for (String args : new String[] {" key12345 iv876543", "ad  iv876543", "ad key12345 "}) {
            assertNull(GameStart.run(a, "JSBNativeUtils.buildAdMgrDesInfo " + args));
        }
    }

    /**
     * Robolectric's record of the text-to-speech engine the activity created last, which launch
     * has already told is initialised.
     */
    private static ShadowTextToSpeech engine() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void speakAtRateTellsScriptsWhenDoneAndStops() throws Exception {
        AppActivity a = GameStart.launch(true);
        ShadowTextToSpeech engine = engine();
        GameStart.run(a, "JSBNativeUtils.speak move1 炮二平五 1.5");
        // mParams holds the Bundle passed with the last speak; a rate of 1.5 is expected there as
        // 150.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        // An ID of _NONE_CB is expected to produce no script callback, so only move1 appears in
        // the bridge log checked below.
        GameStart.run(a, "JSBNativeUtils.speak _NONE_CB 将五进一 1.0");
        assertEquals(List.of("炮二平五", "将五进一"), engine.getSpokenTextList());
        assertEquals(List.of("fdk && fdk.$TTSManager && fdk.$TTSManager.onNativeTTSCallBackHandle(\"move1\")"),
                ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").stream().map(l -> l.msg)
                        .filter(m -> m.contains("TTS")).collect(Collectors.toList()));
        assertFalse(engine.isStopped());
        GameStart.run(a, "JSBNativeUtils.stopSpeak");
        assertTrue(engine.isStopped());
    }

    @Test
    public void withoutChineseVoiceNothingIsSpokenAndFailureToastShows() throws Exception {
        // launch(false) does not register Locale.CHINA with the shadow engine. The test then
        // expects no text spoken and the failure toast instead.
        AppActivity a = GameStart.launch(false);
        ShadowTextToSpeech engine = engine();
        GameStart.run(a, "JSBNativeUtils.speak move1 炮二平五 1.0");
        assertNull(engine.getLastSpokenText());
        assertEquals("TTS初始化失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchVibratorPlaysHePatternInlineOrFromFileAndNothingUnreadable() throws Exception {
        AppActivity a = GameStart.launch(true);
        ShadowVibrator vibrator = shadowOf(a.getSystemService(Vibrator.class));
        String call = "JSBNativeUtils.requestTouchVibrator ";
        // A path to no file must leave the vibrator idle rather than throw.
        GameStart.run(a, call + "/no/such/effect.he");
        assertFalse(vibrator.isVibrating());

        // The effect JSON is written with single quotes and turned into double quotes before the
        // call.
        GameStart.run(a, call + ("{'Metadata':{'Version':1},'Pattern':[{'Event':{'Type':'transient','RelativeTime':0,"
                + "'Parameters':{'Intensity':100,'Frequency':50}}},{'Event':{'Type':'continuous','RelativeTime':100,"
                + "'Duration':200,'Parameters':{'Intensity':50,'Frequency':50}}}]}").replace('\'', '"'));
        // Expected timings: 50 ms for the transient at full amplitude, 50 ms of silence until the
        // continuous event starts at 100, then its 200 ms. Intensity 50 scales to round(0.5 × 255)
        // = 128.
        assertArrayEquals(new long[] {50, 50, 200}, vibrator.getPattern());
        assertEquals(List.of(255, 0, 128), GameStart.amplitudes());

        File he = File.createTempFile("touch", ".he");
        Files.writeString(he.toPath(), ("{'Metadata':{'Version':2},'Pattern':[{'Event':{'Type':'continuous','RelativeTime':0,"
                + "'Duration':100,'Parameters':{'Intensity':100,'Frequency':10,'Curve':[{'Time':0,'Intensity':0.2},"
                + "{'Time':50,'Intensity':0.6},{'Time':100,'Intensity':1.0}]}}}]}").replace('\'', '"'));
        GameStart.run(a, call + he.getPath());
        // The curved event is expected as two 50 ms steps. Their amplitudes, 102 and 204, are 255
        // times the means of neighbouring curve points: (0.2+0.6)/2 = 0.4 and (0.6+1.0)/2 = 0.8.
        assertArrayEquals(new long[] {50, 50}, vibrator.getPattern());
        assertEquals(List.of(102, 204), GameStart.amplitudes());
    }

    @Test
    public void composedHapticEffectPlaysAsWaveform() throws Exception {
        AppActivity a = GameStart.launch(true);
        ShadowVibrator vibrator = shadowOf(a.getSystemService(Vibrator.class));
        // The player plays each effect from its toString form, through the same shadowed vibrator.
        HapticPlayer player = HapticPlayer.create(a, 1);
        player.play(HapticEffect.createOneshotVibration().toString());
        assertArrayEquals(new long[] {50}, vibrator.getPattern());
        assertEquals(List.of(255), GameStart.amplitudes());

        HapticEffect.Pattern pattern = new HapticEffect.Pattern().addEvent(new HapticEffect.TransientEvent(0, 50, 50))
                .addEvent(new HapticEffect.ContinuousEvent(80, 100, 100, 50).addCurvePoint(0, 0.2, 50).addCurvePoint(50, 0.6, 50));
        player.play(new HapticEffect(new HapticEffect.Metadata(1, "2026-12-17", "test"), pattern).toString());
        // The composed effect is expected as 50 ms at 128, a silent 30 ms step, then two 50 ms
        // curve steps at 102 and 153.
        assertArrayEquals(new long[] {50, 30, 50, 50}, vibrator.getPattern());
        assertEquals(List.of(128, 0, 102, 153), GameStart.amplitudes());
    }
}
