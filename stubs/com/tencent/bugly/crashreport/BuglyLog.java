// Stand-in for the crash-report service's log: each level goes to android.util.Log at that level as "tag: msg".
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {
    public static void e(String tag, String msg) { Log.e("BuglyLog", tag + ": " + msg); }
    public static void w(String tag, String msg) { Log.w("BuglyLog", tag + ": " + msg); }
    public static void i(String tag, String msg) { Log.i("BuglyLog", tag + ": " + msg); }
    public static void d(String tag, String msg) { Log.d("BuglyLog", tag + ": " + msg); }
    public static void v(String tag, String msg) { Log.v("BuglyLog", tag + ": " + msg); }
}
