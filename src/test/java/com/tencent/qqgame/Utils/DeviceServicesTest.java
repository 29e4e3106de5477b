/*
 * Exercises the game activity's device services through GameStart. Each test launches an
 * AppActivity and runs text commands such as "JSBNativeUtils.name", "AIManager.name", "grant P" or
 * "result code resultCode path". It then checks window flags, shared preferences, permission
 * requests, started intents and the lines logged under tags read by logs. Picture picking is a
 * pick followed by a crop, each answered by a result step. Saving to the album first needs the
 * write permission. The engine works on other threads, so awaitEngine polls its log.
 */
package com.tencent.qqgame.Utils;

import static com.tencent.qqgame.xqwza.GameStart.logs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import com.tencent.qqgame.xqwza.AppActivity;
import com.tencent.qqgame.xqwza.GameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
    private static final String MIC = "android.permission.RECORD_AUDIO";

    private static boolean keptOn(AppActivity a) {
        // Reads the live window attributes, so the result follows any later setPowerScreenStatus
        // or initMSDK call.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** A real 40x30 image in the external cache. */
    private static File image(AppActivity a) throws Exception {
        File file = new File(a.getExternalCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 40x30 size is what the native pick callback later reports as width and height.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void initMsdkKeepsScreenOnAndStoresAgreement() throws Exception {
        AppActivity a = GameStart.launch(true);
        // The screen flag is cleared first, so turning it back on can only come from initMSDK.
        GameStart.run(a, "JSBNativeUtils.setPowerScreenStatus false");
        assertFalse(keptOn(a));
        assertFalse(a.isAgreePermission());
        GameStart.run(a, "JSBNativeUtils.initMSDK");
        assertTrue(keptOn(a));
        assertTrue(a.isAgreePermission());
    }

    @Test
    public void requestPermissionsWaits48Hours() throws Exception {
        AppActivity a = GameStart.launch(true);
        GameStart.run(a, "JSBNativeUtils.requestPermissions");
        SharedPreferences sp = a.getSharedPreferences("REQUEST_PERMISSION_TIME_KEY", Context.MODE_PRIVATE);
        long first = sp.getLong("REQUEST_PERMISSION_TIME_KEY", 0);
        // The stored time must be under a minute old, showing that the first call wrote it.
        assertTrue(System.currentTimeMillis() - first < 60_000);
        // The short sleep makes a second write show up as a different time.
        Thread.sleep(5);
        GameStart.run(a, "JSBNativeUtils.requestPermissions");
        assertEquals(first, sp.getLong("REQUEST_PERMISSION_TIME_KEY", 0));

        // Backdating by 49 hours passes the 48-hour wait, so the next call asks again and stores a
        // time no earlier than the first.
        long old = first - 49 * 3600_000L;
        sp.edit().putLong("REQUEST_PERMISSION_TIME_KEY", old).commit();
        GameStart.run(a, "JSBNativeUtils.requestPermissions");
        assertTrue(sp.getLong("REQUEST_PERMISSION_TIME_KEY", 0) >= first);
    }

    @Test
    public void permissionsAskedOnlyWhenMissingAndFollowGrant() throws Exception {
        AppActivity a = GameStart.launch(true);
        ShadowActivity s = shadowOf(a);
        // Nothing is granted yet, so the request names the microphone alone.
        GameStart.run(a, "JSBNativeUtils.requestMicrophonePermission");
        ShadowActivity.PermissionsRequest mic = s.getLastRequestedPermission();
        assertArrayEquals(new String[]{MIC}, mic.requestedPermissions);
        assertEquals(false, GameStart.run(a, "JSBNativeUtils.hasMicrophonePermission"));
        assertEquals(false, GameStart.run(a, "JSBNativeUtils.isMicPermissionGranted"));

        GameStart.run(a, "grant " + MIC);
        assertEquals(true, GameStart.run(a, "JSBNativeUtils.hasMicrophonePermission"));
        assertEquals(true, GameStart.run(a, "JSBNativeUtils.isMicPermissionGranted"));
        GameStart.run(a, "JSBNativeUtils.requestMicrophonePermission");
        // The same request object shows that no new request was made once the permission is held.
        assertSame(mic, s.getLastRequestedPermission());

        GameStart.run(a, "JSBNativeUtils.requestWritePermission");
        ShadowActivity.PermissionsRequest write = s.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, write.requestedPermissions);
        // Asked of the device: the answer to the microphone ended that request.
        assertArrayEquals(write.requestedPermissions, s.getNextStartedActivityForResult().intent
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Both storage permissions must be held before a repeated request is skipped.
        GameStart.run(a, "grant " + Manifest.permission.READ_EXTERNAL_STORAGE);
        GameStart.run(a, "grant " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameStart.run(a, "JSBNativeUtils.requestWritePermission");
        assertSame(write, s.getLastRequestedPermission());
    }

    @Test
    public void openPermissionSettingShowsAppDetails() throws Exception {
        AppActivity a = GameStart.launch(true);
        GameStart.run(a, "JSBNativeUtils.openPermissionSetting");
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings screen is opened for this app's own package, given as a package: URI.
        assertEquals(Uri.parse("package:com.tencent.qqgame.xqwza"), intent.getData());
    }

    @Test
    public void gvoiceInitGetsApplicationAndActivity() throws Exception {
        AppActivity a = GameStart.launch(true);
        GameStart.run(a, "JSBNativeUtils.GVoiceSDKInit");
        // GVoiceSDKInit passes the application context first and the activity itself second.
        assertEquals(List.of("init " + a.getApplicationContext() + " " + a), logs("GCloudVoiceEngine"));
    }

    @Test
    public void pickedAndCroppedPictureReachesNativeSide() throws Exception {
        AppActivity a = GameStart.launch(true);
        String png = image(a).getPath();
        GameStart.run(a, "JSBNativeUtils.pickPicture");
        ShadowActivity.IntentForResult pick = shadowOf(a).peekNextStartedActivityForResult();
        assertEquals(AppActivity.CODE_REQUEST_PICK_PICTURE, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick accepts any image type and names a file-provider URI in the external cache as
        // its output.
        assertEquals("image/*", pick.intent.getType());
        Uri pickUri = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://qqgame_xqwza.fileProvider/external_cache/pickPicture.jpg", pickUri.toString());

        // Answering the pick with RESULT_OK (-1) and the image path starts the crop.
        GameStart.run(a, "result 99999 -1 " + png);
        ShadowActivity.IntentForResult crop = shadowOf(a).peekNextStartedActivityForResult();
        assertEquals(AppActivity.CODE_REQUEST_CROP_PICTURE, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop reads from the URI the pick wrote to and writes cropPicture.jpg in the same
        // cache.
        assertEquals(pickUri, crop.intent.getData());
        File cropped = new File(a.getExternalCacheDir(), "cropPicture.jpg");
        assertEquals("content://qqgame_xqwza.fileProvider/external_cache/cropPicture.jpg",
                crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        // The native side is called only after the crop's OK result, with true, the image's 40 by
        // 30 size and the cropped file's absolute path.
        GameStart.run(a, "result 99998 -1 " + png);
        assertEquals(List.of("onPickPicture(true, 40, 30, " + cropped.getAbsolutePath() + ")"), logs("native"));
    }

    @Test
    public void cancelledPictureStepIsOnlyLogged() throws Exception {
        AppActivity a = GameStart.launch(true);
        GameStart.run(a, "JSBNativeUtils.pickPicture");
        // RESULT_CANCELED (0) on the pick ends the flow: no crop is started.
        GameStart.run(a, "result 99999 0");
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
        GameStart.run(a, "JSBNativeUtils.pickPicture");
        GameStart.run(a, "result 99999 -1 " + image(a).getPath());
        GameStart.run(a, "result 99998 0");
        // The log lines are matched exactly, including the full-width colon they contain.
        assertEquals(List.of("---onActivityResult CODE_REQUEST_PICK_PICTURE：0",
                "---onActivityResult CODE_REQUEST_CROP_PICTURE：0"), logs("pickPicture"));
        // Neither cancelled step reaches the native side.
        assertTrue(logs("native").isEmpty());
    }

    @Test
    public void saveToAlbumAsksForPermissionThenSaves() throws Exception {
        AppActivity a = GameStart.launch(true);
        String png = image(a).getPath();
        // Without the write permission the save asks for it and reports false to the native side
        // at once.
        GameStart.run(a, "JSBNativeUtils.saveImgToAlbum " + png);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertEquals(List.of("onSaveAlbum(false)"), logs("native"));

        GameStart.run(a, "grant " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameStart.run(a, "JSBNativeUtils.saveImgToAlbum " + png);
        // Once the permission is granted, the image is inserted into the external images
        // collection and true is reported.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(a.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(List.of("onSaveAlbum(false)", "onSaveAlbum(true)"), logs("native"));
    }

    /** Waits (at most 5 s) until the engine stand-in has logged LINE; the engine works on new threads. */
    private static void awaitEngine(String line) throws Exception {
        // Each pass waits 10 ms; when the line never comes, the final assertion prints the log
        // gathered so far.
        for (int i = 0; i < 500 && !logs("Engine").contains(line); i++) Thread.sleep(10);
        assertTrue(logs("Engine").toString(), logs("Engine").contains(line));
    }

    @Test
    public void engineKeepsLicenceCheckAndRunsCommands() throws Exception {
        AppActivity a = GameStart.launch(true);
        // Before openAI, initAI returns false and getAIKey gives null or empty, and the refusal is
        // the only engine log line.
        assertEquals(false, GameStart.run(a, "AIManager.initAI arg"));
        Object key = GameStart.run(a, "AIManager.getAIKey arg");
        assertTrue(key == null || "".equals(key));
        assertEquals(List.of("init array refused"), logs("Engine"));

        GameStart.run(a, "AIManager.openAI");
        awaitEngine("cmd setdepth 17 17 2");
        // The thread count sent is one less than the available processors, so 8 cores give "mt 7".
        int cores = Runtime.getRuntime().availableProcessors();
        assertEquals(List.of("init array refused", "open", "cmd mt " + (cores - 1), "cmd hash 64",
                "cmd setdepth 17 17 2"), logs("Engine"));
        // getReply joins the commands received with "; ".
        assertEquals("received: mt " + (cores - 1) + "; hash 64; setdepth 17 17 2",
                GameStart.run(a, "AIManager.getReply"));

        // The text is sent as two commands, go and depth, and the next reply lists only those two,
        // not the earlier setup commands.
        GameStart.run(a, "AIManager.sendAI go  depth");
        awaitEngine("cmd depth");
        assertEquals("received: go; depth", GameStart.run(a, "AIManager.getReply"));
        GameStart.run(a, "AIManager.closeAI");
        // closeAI also works on another thread, so its log line has to be awaited.
        awaitEngine("close");
    }
}
