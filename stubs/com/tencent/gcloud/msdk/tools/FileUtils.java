// Stand-in for MSDK's file helper: MSDK's folder in the app's files, and a folder delete.
package com.tencent.gcloud.msdk.tools;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

import java.io.File;

public class FileUtils {
    public String filePathForMSDK(boolean flag) {
        return new File(MSDKPlatform.getContext().getFilesDir(), "msdk").getAbsolutePath();
    }

    public boolean deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory() ? !deleteDir(f) : !f.delete()) return false;
            }
        }
        return dir.delete();
    }
}
