package com.tencent.qqgame.Utils;

/**
 * The game's log: each call goes to android.util.Log with the same tag and message.
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    /**
     * Logs one start-up timing item, the step's name with its time in milliseconds.
     */
    public static void AddReportItem(String key, String value, boolean flag) {
        android.util.Log.i("AddReportItem", key + "=" + value);
    }
}
