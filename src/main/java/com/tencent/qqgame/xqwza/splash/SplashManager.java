/*
 * Shows and removes a full-screen splash image over the activity's content view. It is used as a
 * lazily created singleton: startSplash reads the activity and container from AppActivity, then
 * showSplash2 paints the GL view white, adds the image and schedules a 10-second check. If the
 * game hides the splash first, hideSplash2 removes the image, restores a transparent GL background
 * and notifies the navigation bar height. Otherwise the check finds the image still present and
 * calls the native hot-update resource check. Timer callbacks hop to the UI thread, because views
 * may only be changed there.
 */
package com.tencent.qqgame.xqwza.splash;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqgame.Utils.Log;
import com.tencent.qqgame.xqwza.AppActivity;
import com.tencent.qqgame.xqwza.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashManager {
    private static SplashManager instance;
    private static String TAG = "SplashManager";
    private AppActivity appActivity;
    private ViewGroup container;

    private boolean loadedGameScene = false;
    private boolean showSplashEnoughTime = false;
    private VideoSurfaceView splashView0;
    private ImageView splashView2;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SplashManager getInstance() {
        if (instance == null) {
            instance = new SplashManager();
        }
        return instance;
    }

    /**
     * Must run before showSplash1 or showSplash2, because both use appActivity and container, and
     * those are assigned only here.
     */
    public void startSplash() {
        appActivity = AppActivity.GetAppActivity();
        container = appActivity.getContentView();
        showSplash2();
    }

    // 隐藏启动屏logo页面
    public void hideSplash2() {
        // Returns early once the image is gone. Both hide paths can therefore call this
        // repeatedly, and every call after the first does nothing.
        if (null == splashView2) {
            return;
        }
        // Undoes the white background set in showSplash2, so the GL content shows through once the
        // overlay is removed.
        appActivity.getGLSurfaceView().setBackgroundColor(Color.TRANSPARENT);
        container.removeView(splashView2);
        splashView2.setImageBitmap(null);
        // A null splashView2 is also what checkSplash2Show reads as "splash already gone", so the
        // 10-second check then does nothing.
        splashView2 = null;
        appActivity.notifyJSNavigationBarHeight();
    }

    public void hideSplash2OnShowEnoughTime() {
        showSplashEnoughTime = true;
        hideSplash2();
    }
    public void hideSplash2OnLoadedGameScene() {
        loadedGameScene = true;
        hideSplash2();
    }

    private ImageView splashImageView;

    public void showSplash1() {
        splashImageView = new ImageView(appActivity);
        splashImageView.setImageResource(R.drawable.splash2);
        splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Index -1 appends the view after the container's existing children, which draws it on top
        // of them.
        container.addView(splashImageView, -1);
        Timer showSplashTimer = new Timer();
        // After 1000 ms, the timer thread posts to the UI thread, which calls
        // hideSplash2OnShowEnoughTime. That call removes splashView2 and does not remove
        // splashImageView.
        showSplashTimer.schedule(new TimerTask() {
            public void run() {
                appActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i(TAG, "SplashManager, timer run");
                        hideSplash2OnShowEnoughTime();
                    }
                });
            }
        }, 1000);
    }

    // 第二个页面，延时10秒，还没看到游戏场景，可能某个地方出错了
    public void showSplash2() {
        // The white background sits behind the image until hideSplash2 resets it to transparent.
        appActivity.getGLSurfaceView().setBackgroundColor(Color.WHITE);
        splashView2 = new ImageView(appActivity);
        splashView2.setImageResource(R.drawable.splash2);
        // MATCH_PARENT in both dimensions makes the image fill the container. CENTER_CROP then
        // scales the image to cover the view and crops the overflow.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(splashView2, layoutParams);

        Log.i(TAG, "SplashManager, showSplash2 complete !!");
        Timer showSplashTimer = new Timer();
        // Each Timer runs on its own background thread. The check is posted back to the UI thread
        // 10000 ms after the image is added.
        showSplashTimer.schedule(new TimerTask() {
            public void run() {
                appActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i(TAG, "SplashManager, check splash2 show");
                        checkSplash2Show();
                    }
                });
            }
        }, 10000);
    }
    /**
     * Runs on the UI thread from the 10-second timer. It acts only if neither hide path has
     * removed the image by then.
     */
    void checkSplash2Show() {
        if(splashView2 == null) {
            return;
        }
        // 还有启动屏logo，检查热更新资源
        Log.w(TAG, "SplashManager, splash2 still showing! check hotupdate resource");
        jniHotUpdateResCheck();
    }
    /**
     * Declared native, so its body comes through JNI. This class only triggers it when the splash
     * image outlasts the 10-second check.
     */
    public native void jniHotUpdateResCheck();

    public interface ISplashListener {
        public void onComplete();
    }
}
