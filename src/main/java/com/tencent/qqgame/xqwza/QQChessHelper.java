/*
 * Static helpers on top of Cocos2dxHelper: an external storage path cached once, a write-storage
 * permission check, the clipboard's first text item, and the app version code. Each returns a
 * fallback instead of throwing on the failure cases it handles.
 */
package com.tencent.qqgame.xqwza;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.tencent.qqgame.Utils.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class QQChessHelper extends Cocos2dxHelper {
	private static String sSdDirectory;

	public static String getSDCardWriteablePath() {
		// The path is cached only when storage is mounted. If it is unmounted, the call returns
		// null and checks again next time; once cached, the path is never rechecked.
		if( sSdDirectory == null &&
			Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ) {
			sSdDirectory = Environment.getExternalStorageDirectory().toString();
		}
		return sSdDirectory;
	}

	public static boolean hasExternalStoragePermission() {
		// Any exception here, including one from getting the activity, yields false.
		try {
			int ret = ActivityCompat.checkSelfPermission(AppActivity.GetAppActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			return ret == PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

    public static String GetClipBoardContent() {
        String s = "";
        ClipboardManager clipboard = (ClipboardManager)QQChessHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return s;
        }
        // Only the first clip item is read. A missing clip, zero items, or null or empty text all
        // return an empty string.
        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            s = item.getText() == null ? "" : item.getText().toString();
            if (TextUtils.isEmpty(s)) {
                return "";
            }
            Log.v("GetClipBoardContent", "获取剪贴板内容:" + s);
            return s;
        }
        return "";
    }

	//获取 apk 对外的版本号
	public static int getAppVersionCode() {
		// Stays 1 if the package lookup fails.
		int versionCode = 1;
		try {
			versionCode = Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}
}
