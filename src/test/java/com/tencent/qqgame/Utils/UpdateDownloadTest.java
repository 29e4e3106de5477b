/*
 * Checks the update download flow that JSBNativeUtils.downloadPkgByUrl starts: the enqueued
 * DownloadManager request, the progress dialog, the installer intent on success, the retry dialog
 * on failure, cancelling, and replacement when the URL changes. Progress comes from GameStart's
 * download command. It sets the last request's bytes, total size and status, notifies the
 * downloads content URI, and broadcasts completion for success or failure.
 */
package com.tencent.qqgame.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.qqgame.xqwza.AppActivity;
import com.tencent.qqgame.xqwza.GameStart;
import com.tencent.qqgame.xqwza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
    /**
     * The script call that starts a download of a.apk; the final 1000 is passed to the method as
     * given.
     */
    private static final String URL = "JSBNativeUtils.downloadPkgByUrl http://localhost/a.apk 1000";

    /** Robolectric numbers the downloads from 0. */
    private static ShadowDownloadManager downloads(AppActivity a) {
        return shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void downloadShowsProgressThenOpensInstaller() throws Exception {
        AppActivity a = GameStart.launch(true);
        GameStart.run(a, URL);
        DownloadManager.Request request = downloads(a).getRequest(0);
        assertEquals("http://localhost/a.apk", shadowOf(request).getUri().toString());
        File apk = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "qqgame_xqwza.apk");
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载进度", shadowOf(dialog).getTitle().toString());
        // Still pending, as a new download is: it goes on.
        GameStart.run(a, "download 0 2097152 1");
        assertTrue(dialog.isShowing());

        // Status 2 is STATUS_RUNNING. 524288 of 2097152 bytes is 25 percent, and both figures show
        // in MB with one decimal, 0.5 and 2.0.
        GameStart.run(a, "download 524288 2097152 2");
        assertEquals(25, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
        assertEquals("已下载: 0.5 MB / 2.0 MB", ((TextView) dialog.findViewById(R.id.percent)).getText().toString());

        // Status 8 is STATUS_SUCCESSFUL, which also broadcasts ACTION_DOWNLOAD_COMPLETE. The
        // installer is expected through a FileProvider content URI, and the dialog is expected to
        // close.
        GameStart.run(a, "download 2097152 2097152 8");
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        String uri = install.getData().toString();
        assertTrue(uri, uri.startsWith("content://qqgame_xqwza.fileProvider/"));
        assertTrue(uri, uri.endsWith("/Download/qqgame_xqwza.apk"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failureShowsRetryDialogAndRetryEnqueuesAgain() throws Exception {
        AppActivity a = GameStart.launch(true);
        GameStart.run(a, URL);
        // Status 16 is STATUS_FAILED. The failed request is expected to be removed, leaving a
        // request count of zero.
        GameStart.run(a, "download 0 2097152 16");
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载失败，未知错误", shadowOf(retry).getMessage().toString());
        assertEquals(0, downloads(a).getRequestCount());

        // press clicks the button with this label on the newest dialog that is showing.
        GameStart.run(a, "press 重试");
        assertEquals(1, downloads(a).getRequestCount());
        assertEquals("下载进度", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void failureWhilePausedShowsRetryOnResumeAndListensNoMore() throws Exception {
        AppActivity a = GameStart.launch(true);
        GameStart.run(a, URL);
        // The failure arrives while the activity is paused. The retry dialog is expected only
        // after resume and idle, and by then both the content observer and the completion receiver
        // must be unregistered.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        GameStart.run(a, "download 0 2097152 16");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        GameStart.idle();
        assertEquals("下载失败，未知错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shadowOf(a.getContentResolver()).getContentObservers(Uri.parse("content://downloads/my_downloads")).isEmpty());
        assertTrue(shadowOf(a.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }

    @Test
    public void cancelRemovesDownload() throws Exception {
        AppActivity a = GameStart.launch(true);
        GameStart.run(a, URL);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels; idle lets the posted work run before the request is
        // checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameStart.idle();
        assertNull(downloads(a).getRequest(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameUrlKeepsDownloadOtherUrlReplacesIt() throws Exception {
        AppActivity a = GameStart.launch(true);
        GameStart.run(a, URL);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A second call with the same URL is expected to enqueue nothing and to keep the same
        // dialog.
        GameStart.run(a, URL);
        assertEquals(1, downloads(a).getRequestCount());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // A new URL removes request 0 and enqueues request 1, so the request count stays at 1.
        GameStart.run(a, "JSBNativeUtils.downloadPkgByUrl http://localhost/b.apk 1000");
        assertNull(downloads(a).getRequest(0));
        assertEquals(1, downloads(a).getRequestCount());
        assertEquals("http://localhost/b.apk", shadowOf(downloads(a).getRequest(1)).getUri().toString());
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
