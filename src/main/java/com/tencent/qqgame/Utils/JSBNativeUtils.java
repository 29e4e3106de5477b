/*
 * Bridges calls from the game's script layer to Android features: device and network queries,
 * text-to-speech, haptics, permission requests, picture picking, cropping and saving, splash and
 * status-bar control, and two DES encoders for request parameters. All state is static, and most
 * methods dereference mContext, so setContext must run before them; downloadPkgByUrl also needs
 * setHandler first. Work that touches views or opens permission dialogs is posted with
 * runOnUiThread, while plain queries run on the calling thread. Picture and album results go back
 * through AIManager, and canPermission and requestPermissions share one time-stamp preference file
 * to space out permission requests.
 */
package com.tencent.qqgame.Utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.tencent.mtgpa.haptic.HapticPlayer;
import com.tencent.qqgame.Utils.adapt.AdaptUtil;
import com.tencent.qqgame.xqwza.AppActivity;
import com.tencent.qqgame.xqwza.GameDefine;
import com.tencent.qqgame.xqwza.splash.SplashManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class JSBNativeUtils {

    /**
     * Set by setContext; most methods use it without a null check, so calling them earlier throws
     * NullPointerException.
     */
    private static AppActivity mContext = null;
    /**
     * Receives the DOWNLOAD_PKG messages built by downloadPkgByUrl.
     */
    private static Handler mHandler = null;
    /**
     * Built once by setContext and released by destroyTTS; speak and stopSpeak forward to it.
     */
    private static TTSUtils mTTSUtils = null;
    /**
     * Stays null below API 26, and requestTouchVibrator then does nothing.
     */
    private static HapticPlayer mViberate = null;

    /**
     * Clearing the field lets a later setContext build a fresh TTSUtils.
     */
    public static void destroyTTS() {
        if (mTTSUtils != null) {
            mTTSUtils.destroy();
            mTTSUtils = null;
        }
    }

    /**
     * Default returned when no request time is stored; a stored time greater than this marks an
     * earlier request.
     */
    public static final long REQUEST_PERMISSION_TIMESTAMP = 0;

    /**
     * A second call with another activity replaces mContext but keeps helpers already built with
     * the first one, since each is created only while null.
     */
    public static void setContext(AppActivity context) {
        mContext = context;
        if (mTTSUtils == null) {
            mTTSUtils = new TTSUtils(mContext);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mViberate == null) {
            mViberate = HapticPlayer.create(mContext, 2);
        }
    }

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Asks for any outstanding permissions, keeps the screen on, then records in msdkContextSp
     * that this ran, all on the UI thread.
     */
    public static void initMSDK() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAllPermissions()) {
                    requestPermissions();
                }

                setPowerScreenStatus(true);

                // The preferences object is cached on the activity so later calls reuse it.
                if (mContext.mContextSp == null) {
                    mContext.mContextSp = mContext.getSharedPreferences("msdkContextSp",
                            Context.MODE_PRIVATE);
                }
                SharedPreferences.Editor editor = mContext.mContextSp.edit();
                editor.putBoolean("isInitMSDK", true);
                // commit writes synchronously, so the flag is stored before the Runnable ends.
                editor.commit();
            }
        });
    }

    public static void setPowerScreenStatus(boolean status) {
        mContext.setKeepScreenOn(status);
    }

    /**
     * TTSUtils ignores the call until its engine has finished initialising with Chinese available.
     */
    public static void speak(String utteranceId, String msg, float speed) {
        mTTSUtils.speak(utteranceId, msg, speed);
    }

    public static void stopSpeak() {
        mTTSUtils.stopSpeak();
    }

    /**
     * Only packages url and fileSize; the download is handled wherever mHandler processes
     * DOWNLOAD_PKG. sendMessage throws NullPointerException if setHandler has not run.
     */
    public static void downloadPkgByUrl(String url, long fileSize) {
        System.out.println("------ url: " + url);
        System.out.println("------ fileSize: " + fileSize);
        Message msg = new Message();
        msg.what = GameDefine.DOWNLOAD_PKG;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putLong("fileSize", fileSize);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public static String getDeviceId() {
        return "";
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * Model name cached on first use and shared with getNavigationBarHeight.
     */
    public static String DeviceModel;

    public static String getDeviceName() {
        if (DeviceModel == null) {
            DeviceModel = android.os.Build.MODEL;
        }
        return DeviceModel;
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Builds text such as FreeRAM: 1048576B, TotalRAM: 4294967296B, or returns an empty string
     * when the activity service is unavailable.
     */
    public static String getMemoryInfo() {
        String memoryStr = "";
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            String freeRam = "FreeRAM: " + info.availMem + "B, ";
            String totalRam = "TotalRAM: " + info.totalMem + "B";
            memoryStr = freeRam + totalRam;
        }
        return memoryStr;
    }

    /**
     * Yields the type name such as WIFI or MOBILE, or an empty string when there is no active
     * network or it is not available.
     */
    public static String getConnectedTypeName() {
        ConnectivityManager connectivityMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
        if(networkInfo != null  && networkInfo.isAvailable()) {
            return networkInfo.getTypeName();
        } else {
            return "";
        }
    }

    /**
     * Joins openid, nickname, the URL-encoded head image and a token derived from openID plus
     * msdkKey into a query string, DES-encrypts it with msdkKey through DESUtil and returns the
     * bytes as hex; a null result from DESUtil gives an empty string.
     */
    public static String buildForumURLDesDataParam(String openID, String nickName, String headImgUrl,
                                              String msdkKey, long qqID, long wxID) {
        // 生成token
        String token = StringUtil.toMd5(openID + msdkKey);

        try {
            // The fixed default image is used whenever headImgUrl is null or empty.
            String encodedUrl = "https://tucao.qq.com/static/desktop/img/products/def-product-logo.png";
            if (headImgUrl != null && headImgUrl.length() > 0) {
                encodedUrl = headImgUrl;
            }

            // If encoding throws, the exception is swallowed and headImgUrl keeps its raw,
            // unencoded value.
            headImgUrl = StringUtil.urlEncode(encodedUrl);
        } catch (Exception e) {

        }

        // 拼接参数
        String tempStr = "openid=" + openID + "&nickname=" + nickName + "&headimgurl=" + headImgUrl + "&token=" + token;
        // A zero id leaves its key out; qqID 12345 with wxID 0 appends only &qq=12345.
        if (qqID != 0)
            tempStr += "&qq=" + String.valueOf(qqID);
        if (wxID != 0)
            tempStr += "&weixin=" + String.valueOf(wxID);

        // 对参数进行加密
        byte[] desData = DESUtil.encodeUsingModeECB(msdkKey, tempStr, "DES");

        String desDataStr = "";
        if (desData != null) {
            desDataStr = StringUtil.toHexStringNew(desData);
        }

        return desDataStr;
    }

    /**
     * Returns null unless all three inputs are non-empty. Otherwise encrypts pcContent with DES in
     * CBC mode with PKCS5 padding, puts a single byte of value 1 in front and returns the whole as
     * unwrapped Base64.
     */
    public static String buildAdMgrDesInfo(String pcContent, String desKey, String desIv) {

        String resultStr = null;
        if (!TextUtils.isEmpty(pcContent)
                && !TextUtils.isEmpty(desKey)
                && !TextUtils.isEmpty(desIv)) {

            byte[] pcByte = null;

            // Any failure, such as a key shorter than 8 bytes rejected by DESKeySpec or an IV that
            // is not 8 bytes long, is printed and leaves pcByte null, so null is returned.
            try {
                // 创建一个DES密钥
                DESKeySpec desKeySpec = new DESKeySpec(desKey.getBytes());

                // DESKeySpec uses only the first 8 bytes of the key, so longer keys sharing those
                // bytes give the same cipher.
                SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);

                Cipher cipher;
                cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(desIv.getBytes());
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

                // getBytes uses the platform default charset, UTF-8 on Android. Padding fills
                // whole 8-byte blocks: 10 content bytes become 16 ciphertext bytes, and 16 become
                // 24.
                pcByte = cipher.doFinal(pcContent.getBytes());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (pcByte != null) {
                // With 16 ciphertext bytes, ret is 17 bytes: the marker 1 followed by the
                // ciphertext.
                byte[] ret = new byte[pcByte.length + 1];
                ret[0] = 1;
                System.arraycopy(pcByte, 0, ret, 1, pcByte.length);

                resultStr = Base64.encodeToString(ret, Base64.NO_WRAP);
            }

        }

        return resultStr;
    }

    /**
     * barIndex is final so the anonymous Runnable can capture it for the UI thread.
     */
    public static void setStatusBarMode(final int barIndex) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdaptUtil.setStatusBarMode(barIndex);
            }
        });
    }
    /**
     * Show and hide are both posted to the UI thread, so calls made from one other thread run
     * there in the order they were made.
     */
    public static void showSplash(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SplashManager.getInstance().showSplash2();
            }
        });
    }

    public static void hideSplash(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SplashManager.getInstance().hideSplash2OnLoadedGameScene();
            }
        });

    }

    /**
     * A fixed 68 is returned for one model and AdaptUtil decides for all others; the model is
     * cached in DeviceModel as getDeviceName does.
     */
    public static int getNavigationBarHeight(){
        Log.i("JSBNativeUtils","JSBNativeUtils.getNavigationBarHeight");
        if(DeviceModel == null ){
            DeviceModel = android.os.Build.MODEL;
        }
        if("V1916A".equals(DeviceModel)){
            return 68;
        }
        return AdaptUtil.getNavigationBarHeight();
    }


    /**
     * Before setContext or below API 26 the player is null and the call does nothing.
     */
    public static void requestTouchVibrator(String keyEffect) {
        if (mViberate != null) {
            mViberate.play(keyEffect);
        }
    }

    /**
     * Checks through PackageManager and returns false when setContext has not run, where
     * hasMicrophonePermission would catch an exception instead.
     */
    public static boolean isMicPermissionGranted() {
        if (mContext == null) {
            return false;
        } else {
            PackageManager packageManager = mContext.getPackageManager();
            if (PackageManager.PERMISSION_GRANTED ==
                packageManager.checkPermission(
                    Manifest.permission.RECORD_AUDIO, mContext.getPackageName())) {
                return true;
            }
    
            return false;
        }
    }

    static HandlerThread _NetworkTestThread;

    public static boolean checkNetworkTest() {
        return true;
    }

    /**
     * Logs the permission name followed by the raw result, 0 for granted and -1 for denied.
     */
    private static boolean hasPermission(String perm) {

        int result = ActivityCompat.checkSelfPermission(mContext, perm);
        Log.i("getRequestPermissions", perm + result);
        return result == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Allows a request only when none is stored or the stored one is at least 48 whole hours old.
     * Example: a request 47.9 hours ago gives diff/3600000 = 47 after integer truncation, so
     * false; after 48 hours it returns true.
     */
    private static boolean canPermission() {
        // 首先从更新的时间中检查，如果在48小时则无法申请
        if (mContext.mContextTimeSp == null) {
            mContext.mContextTimeSp = mContext.getSharedPreferences("REQUEST_PERMISSION_TIME_KEY",
                    Context.MODE_PRIVATE);
        }

        if (mContext.mContextTimeSp != null) {
            long oldTime = mContext.mContextTimeSp.getLong("REQUEST_PERMISSION_TIME_KEY", REQUEST_PERMISSION_TIMESTAMP);
            if (oldTime > REQUEST_PERMISSION_TIMESTAMP) {
                long currTime = System.currentTimeMillis();

                Timestamp localTimestamp = new Timestamp(currTime);
                Timestamp pastTimestamp = new Timestamp(oldTime);
                // A clock moved back before the stored time makes diff negative, hour below 48,
                // and the request is refused.
                long diff = localTimestamp.getTime() - pastTimestamp.getTime();
                // hour
                int hour = (int)(diff/(60 * 60 * 1000));
                // 接口请求时间间隔
                int REQUEST_INTERVAL = 48;

                if (hour < REQUEST_INTERVAL) {
                    Log.i("canPermission", ", false, hour:" + hour + ", oldTime:" + oldTime + ", currTime"+ currTime);
                    return false;
                }

            } else {
                long currTime = System.currentTimeMillis();

                Log.i("canPermission", "true, timeStamp=" + oldTime + ", currTime:" + currTime);
            }
        }

        return true;
    }

    /**
     * Returns null when the list is empty; callers read null as nothing left to request.
     */
    private static String[] getRequestPermissions() {
        ArrayList<String> requestPermissionList = new ArrayList<>();
        String[] requestPermissionArray = null;

        int count = requestPermissionList.size();
        Log.i("getRequestPermissions", "count:" + count);
        if (count > 0) {
            requestPermissionArray = new String[count];
            requestPermissionList.toArray(requestPermissionArray);
        }

        return requestPermissionArray;
    }
    
    /**
     * True exactly when getRequestPermissions returns null.
     */
    public static boolean hasAllPermissions() {
    	String[] permissions = getRequestPermissions();
    	
    	return permissions == null;
    }

    /**
     * Throttled by canPermission; the time is saved before asking, so the 48-hour wait starts even
     * when no permissions are requested.
     */
    public static void requestPermissions() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!canPermission()) {
                    return;
                }

                long currTime = System.currentTimeMillis();

                // 保存请求权限时间
                SharedPreferences.Editor editor = mContext.mContextTimeSp.edit();
                editor.putLong("REQUEST_PERMISSION_TIME_KEY", currTime);
                editor.commit();

                String[] requestPermissions = getRequestPermissions();
                if (requestPermissions != null) {
                    // Every permission request in this class uses request code 1.
                    ActivityCompat.requestPermissions(mContext, requestPermissions, 1);
                }
            }
        });
    }

    /**
     * Asks for read and write storage together if either is missing; nothing happens when both are
     * granted.
     */
    public static void requestWritePermission() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mContext,
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            }
        });
    }

    public static void requestMicrophonePermission() {

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mContext,
                                new String[]{
                                        Manifest.permission.RECORD_AUDIO},
                                1);
                }
            }
        });
    }

    /**
     * Any exception during the check is printed and reported as not granted.
     */
    public static boolean hasMicrophonePermission() {
        try {
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes both the application context and the activity, so setContext must run first.
     */
    public static void GVoiceSDKInit() {
        GCloudVoiceEngine.getInstance().init(mContext.getApplicationContext(), mContext);
    }

    /**
     * The pick result comes back to the activity under CODE_REQUEST_PICK_PICTURE; pickPicture.jpg
     * is the same file cropPicture later takes as its input.
     */
    public static void pickPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(getFilePickPic()));
        mContext.startActivityForResult(intent, AppActivity.CODE_REQUEST_PICK_PICTURE);
    }

    /**
     * Up to API 23 a plain file URI is returned. From API 24 a file URI put in an intent raises
     * FileUriExposedException, so a content URI comes from FileProvider. That authority must match
     * the provider declared for the app, and its paths must cover the file.
     */
    public static Uri getFileUri(File file) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            imageUri = Uri.fromFile(file);
        } else {
            imageUri = FileProvider.getUriForFile(mContext, "qqgame_xqwza.fileProvider", file);
        }

        return imageUri;
    }

    /**
     * Fixed names, so each pick or crop reuses the same file in the external cache directory.
     */
    protected static File getFilePickPic() {
        return new File(mContext.getExternalCacheDir(), "pickPicture.jpg");
    }

    protected static File getFileCropPic() {
        return new File(mContext.getExternalCacheDir(), "cropPicture.jpg");
    }

    // 打开应用权限详情授权界面
    public static void openPermissionSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mContext.getApplicationInfo().packageName, null));

        try {
            mContext.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads pickPicture.jpg and asks the crop activity to write cropPicture.jpg; the result
     * arrives under CODE_REQUEST_CROP_PICTURE.
     */
    public static void cropPicture() {
        Uri cropUri = getFileUri(getFileCropPic());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getFileUri(getFilePickPic()), "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        // The grant flags reach an extra's URI only through the clip data.
        intent.setClipData(android.content.ClipData.newRawUri("", cropUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mContext.startActivityForResult(intent, AppActivity.CODE_REQUEST_CROP_PICTURE);
    }

    public static void pickPictureComplete() {
        String path = getFileCropPic().getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile reads only the header and fills outWidth and
        // outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file leaves both sizes at -1, so failure is reported with zero
        // size and an empty path.
        if (options.outWidth > 0 && options.outHeight > 0) {
            AIManager.onPickPicture(true, options.outWidth, options.outHeight, path);
        } else {
            AIManager.onPickPicture(false, 0, 0, "");
        }
    }

    /**
     * 将图片文件保存到相册
     * @param path 图片文件路径
     */
    public static void saveImgToAlbum(String path) {

        // Without write permission the dialog is started and failure is reported at once; the
        // caller has to try again once the user grants it.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            AIManager.onSaveAlbum(false);
            return;
        }

        InputStream inputStream = null;
        try {
            File f = new File(path);
            // On API 24 and up the path must lie under a FileProvider path, otherwise
            // getUriForFile throws and the outer catch reports failure.
            Uri imageUri = getFileUri(f);

            // 拿到文件输入流
            inputStream = mContext.getContentResolver().openInputStream(imageUri);

            // 将其变成bitmap
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            // Below Android 10, insertImage returns the new image's URI string, and an empty or
            // null one means failure. From Android 10, a new media row is inserted and the bitmap
            // is written into it as JPEG at quality 90.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                // 将图片插入媒体库
                String savePath = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, "天天象棋", "截图");

                // 打印保存的路径
                Log.d("saveImgToAlbum", "savePath"+savePath);

                if (!TextUtils.isEmpty(savePath) ) {
                    Log.e("打印保存路径",savePath+"-");
                    AIManager.onSaveAlbum(true);
                }else{
                    AIManager.onSaveAlbum(false);
                }

            } else {

                ContentValues values = new ContentValues();
                Uri uri = mContext.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                );

                // A null uri from insert, or a null bitmap from decodeStream, throws here or below
                // and ends in the outer catch, which reports failure.
                Log.d("saveImgToAlbum", "savePath"+uri.getPath());

                // try-with-resources closes the output stream; the input stream is closed in the
                // finally block.
                try (OutputStream os = mContext.getContentResolver().openOutputStream(uri, "rw")) {
                    if(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                        Log.e("保存成功", "success");
                        AIManager.onSaveAlbum(true);

                    } else {
                        Log.e("保存失败", "fail");
                        AIManager.onSaveAlbum(false);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                    AIManager.onSaveAlbum(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AIManager.onSaveAlbum(false);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
