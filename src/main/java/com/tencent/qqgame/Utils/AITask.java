/*
 * Runs one command batch against the engine in Utils on whatever thread executes it. Operation 0
 * opens the engine and sends its set-up commands, 1 closes it, and 2 sends up to three command
 * strings in order. Any other operation only prints the start and end lines.
 */
package com.tencent.qqgame.Utils;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.qqgame.xqwza.AppActivity;
import com.xqms.androidxqms.Utils;

class AITask implements Runnable{

    private int operateID = 0;
    private String _paramStr = "";
    private String _paramStr2 = "";
    private String _paramStr3 = "";

    public AITask(int operation, String param, String param2, String param3) {
        operateID = operation;
        _paramStr = param;
        _paramStr2 = param2;
        _paramStr3 = param3;
    }

    @Override
    public void run() {
        System.out.println("AITask:线程开启");
        if (operateID == 0)
        {
            // 查询设备信息设置核心数以及哈希表大小
            Utils.EngineOpen();

            int coreCount = Runtime.getRuntime().availableProcessors();//获取核心数
            // One processor is left out of the count; on an 8-core device the command sent is "mt
            // 7", and on a 1-core device "mt 0".
            coreCount = coreCount - 1;
            System.out.println("AIManager:设置核心数" + coreCount);
            ActivityManager activityManager = (ActivityManager) AppActivity.GetAppActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            // Bytes become megabytes through two divisions by 1024. The value is only printed; the
            // hash size stays 64 whatever it is.
            long memSize = info.availMem / 1024 / 1024;//获取内存大小
            System.out.println("AIManager:可用内存" + memSize);
            int hashSize = 64;

            System.out.println("AIManager:设置哈希大小" + hashSize);
            String coreString = "mt " + coreCount;
            String hashString = "hash " + hashSize;
            Utils.EngineCmd(coreString);
            Utils.EngineCmd(hashString);

            // 设置搜索深度
            Utils.EngineCmd("setdepth 17 17 2");
        } else if (operateID == 1) {
            Utils.EngineClose();
        } else if (operateID == 2) {
            Utils.EngineCmd(_paramStr);
            // The second and third strings are sent only when non-empty; the first is always sent,
            // even when empty.
            if (_paramStr2.length() > 0)
                Utils.EngineCmd(_paramStr2);
            if (_paramStr3.length() > 0)
                Utils.EngineCmd(_paramStr3);
        }
        System.out.println("AITask:线程结束");
    }
}
