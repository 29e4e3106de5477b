package com.tencent.qqgame.Utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;

public class CommonUtils {

    /**
     * Android 8.0 refuses a fixed orientation on a translucent or floating activity and throws in
     * onCreate. There only, such an activity's orientation is cleared; elsewhere nothing changes.
     */
    public static void fixOrientation(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return;
        }
        // Attribute ids in ascending order, as obtainStyledAttributes wants them.
        TypedArray ta = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        boolean translucentOrFloating = ta.getBoolean(0, false) || ta.getBoolean(1, false);
        ta.recycle();
        if (!translucentOrFloating) {
            return;
        }
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ((ActivityInfo) field.get(activity)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
