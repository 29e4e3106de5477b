/*
 * Reads the notch height on Huawei, Xiaomi, Oppo and Vivo devices through each brand's own system
 * hooks. The safe top inset is the larger of that height and the status bar height.
 * isHandlableBrand uses the same lower-cased manufacturer test as getNotchHeight, so every brand
 * it accepts reaches one branch there.
 */
package com.tencent.qqgame.Utils.adapt;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;

/**
 * Below API 28, the brands that tell of their notch in their own way.
 */
public class BrandAdaptStrategy extends AdaptStrategy {

    public BrandAdaptStrategy(Activity activity) {
        super(activity);
    }

    private static String brand() {
        // Lower-cased so matching ignores case; a null manufacturer matches no brand.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
    }

    public static boolean isHandlableBrand() {
        String brand = brand();
        return brand.contains("huawei") || brand.contains("xiaomi") || brand.contains("oppo")
                || brand.contains("vivo");
    }

    /**
     * The notch's height where the brand reports one and it is taller than the status bar.
     */
    @Override
    public int getSafeInsetTop() {
        // E.g. a 72 px status bar and an 80 px notch give 80; a brand reporting no notch gives 0,
        // so the status bar height wins.
        return Math.max(super.getSafeInsetTop(), getNotchHeight());
    }

    private int getNotchHeight() {
        String brand = brand();
        Resources res = mActivity.getResources();
        try {
            if (brand.contains("huawei")) {
                // The system class is found by reflection; where it is absent, the exception is
                // caught and 0 is returned.
                Class<?> util = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
                if ((Boolean) util.getMethod("hasNotchInScreen").invoke(null)) {
                    // Element 1 of the returned array is taken.
                    return ((int[]) util.getMethod("getNotchSize").invoke(null))[1];
                }
            } else if (brand.contains("xiaomi")) {
                int id = res.getIdentifier("notch_height", "dimen", "android");
                return id > 0 ? res.getDimensionPixelSize(id) : 0;
            } else if (brand.contains("oppo")) {
                if (mActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                    // This brand reports only whether a notch exists, so a fixed 80 is returned.
                    return 80;
                }
            } else if (brand.contains("vivo")) {
                Class<?> feature = Class.forName("android.util.FtFeature");
                if ((Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(null, 0x20)) {
                    // 27 is scaled by the display density and rounded; at density 3 this gives 81.
                    return Math.round(27 * res.getDisplayMetrics().density);
                }
            }
        } catch (Exception e) {
            // Any reflection or cast failure falls through to 0, leaving the status bar height.
            e.printStackTrace();
        }
        return 0;
    }
}
