package com.tencent.qqgame.Utils.adapt;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * API 28 and up: the system reports the display cutout.
 */
public class AndroidPAdaptStrategy extends AdaptStrategy {

    public AndroidPAdaptStrategy(Activity activity) {
        super(activity);
    }

    /**
     * The cutout's safe top inset, or the status bar's height where it shows and is taller.
     */
    @Override
    public int getSafeInsetTop() {
        WindowInsets insets = mActivity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return Math.max(cutout == null ? 0 : cutout.getSafeInsetTop(), insets.getSystemWindowInsetTop());
    }
}
