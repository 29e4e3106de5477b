/*
 * Picks one screen-adaptation strategy on first use and forwards safe-inset, navigation-bar and
 * UI-visibility calls to it, logging each result. The strategy is built once and kept in a static
 * field. It is tied to the AppActivity that was current at that first call. On Android P and later
 * the notch strategy is used, then a brand-specific one if the device brand is handled, otherwise
 * the base AdaptStrategy. trySetUIVisibility does not use the cached strategy and calls a static
 * AdaptStrategy helper directly.
 */
package com.tencent.qqgame.Utils.adapt;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.tencent.qqgame.xqwza.AppActivity;

public class AdaptUtil {
    private static String TAG = "AdaptUtil";
    private static AdaptStrategy adaptStrategy;

    /**
     * 获取适配策略
     */
    private static AdaptStrategy getAdaptStrategy() {
        // The activity is fetched on every call but only used when the strategy is first created.
        // Later calls return the cached strategy, still bound to the first activity.
        AppActivity activity = AppActivity.GetAppActivity();
        if (adaptStrategy == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //刘海屏
                adaptStrategy = new AndroidPAdaptStrategy(activity);
            } else if (BrandAdaptStrategy.isHandlableBrand()) {
                adaptStrategy = new BrandAdaptStrategy(activity);
            } else {
                adaptStrategy = new AdaptStrategy(activity);
            }
        }
        return adaptStrategy;
    }

    /**
     * 获取刘海等安全距离
     */
    public static int getSafeInsetTop() {
        int topHeight = getAdaptStrategy().getSafeInsetTop();
        Log.i(TAG, "getSafeInsetTop:" + topHeight);
        return topHeight;
    }

    /**
     * 获取navigationBar高度
     */
    public static int getNavigationBarHeight() {
        int safeBottomHeight = getAdaptStrategy().getNavigationBarHeight();
        Log.i(TAG, "getNavigationBarHeight:" + safeBottomHeight);
        return safeBottomHeight;
    }


    /**
     * 刷新UI状态
     */
    public static void setUIVisibility() {
        Log.i(TAG, "setUIVisibility");
        getAdaptStrategy().setUIVisibility();
    }


    /**
     * 设置状态栏模式
     */
    public static void setStatusBarMode(int mode) {
        Log.i(TAG, "setStatusBarMode");
        getAdaptStrategy().setStatusBarMode(mode);
    }


    /**
     * 对指定Activity做刘海屏的UI显示设置
     */
    public static void trySetUIVisibility(Activity activity, int mode) {
         // Passes the given activity and mode straight through with false as the third argument,
         // so it works even before any strategy exists.
         AdaptStrategy.setUIVisibilityNotch(activity, mode,false);
    }
}
