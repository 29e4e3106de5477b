package com.tencent.qqgame.Utils.adapt;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Screen adaptation below API 28 on a device with no known notch. Subclasses change the safe top
 * inset only.
 */
public class AdaptStrategy {
    /**
     * The status bar mode, the game's index: 1 hides the status bar (fullscreen, as the theme
     * starts and as AppActivity.onStart sets it), 0 shows it with light icons over the game,
     * 2 shows it with dark icons.
     */
    private static final int STATUS_BAR_HIDDEN = 1;
    private static final int STATUS_BAR_DARK = 2;

    private static int sStatusBarMode = STATUS_BAR_HIDDEN;
    protected Activity mActivity;

    public AdaptStrategy(Activity activity) {
        mActivity = activity;
    }

    /**
     * The status bar's height.
     */
    public int getSafeInsetTop() {
        Resources res = mActivity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The height of the navigation bar that shows now, 0 when none shows.
     */
    public int getNavigationBarHeight() {
        View decorView = mActivity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Rect frame = new Rect();
            decorView.getWindowVisibleDisplayFrame(frame);
            return Math.max(0, decorView.getHeight() - frame.bottom);
        }
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
        }
        return insets.getSystemWindowInsetBottom();
    }

    /**
     * Immersive: the current status bar mode, with the navigation bar hidden until swiped in.
     */
    public void setUIVisibility() {
        setUIVisibilityNotch(mActivity, sStatusBarMode, true);
    }

    public void setStatusBarMode(int mode) {
        setUIVisibilityNotch(mActivity, mode, true);
    }

    /**
     * Lays the game out under the notch (short edges, from API 28) and the status bar, shows the
     * status bar as mode says, and hides the navigation bar when immersive.
     */
    public static void setUIVisibilityNotch(Activity activity, int mode, boolean immersive) {
        sStatusBarMode = mode;
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (mode == STATUS_BAR_HIDDEN) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
            if (mode == STATUS_BAR_DARK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        if (immersive) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
