// Stand-in for the chess engine. EngineSetInitArray is its licence check: it refuses every array
// and no key is made. Open, commands and close are recorded; the reply reports the commands.
package com.xqms.androidxqms;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    private static final List<String> commands = new ArrayList<>();
    private static boolean open;

    public static boolean EngineSetInitArray(String array) {
        Log.i("Engine", "init array refused");
        return false;
    }

    public static String EngineGetInitArray(String arg) {
        return "";
    }

    public static synchronized void EngineOpen() {
        open = true;
        commands.clear();
        Log.i("Engine", "open");
    }

    public static synchronized void EngineCmd(String command) {
        Log.i("Engine", "cmd " + command + (open ? "" : " (not open)"));
        if (open) commands.add(command);
    }

    public static synchronized String EngineReply() {
        String reply = open ? "received: " + String.join("; ", commands) : "";
        commands.clear();
        return reply;
    }

    public static synchronized void EngineClose() {
        open = false;
        Log.i("Engine", "close");
    }
}
