/*
 * Main Cocos2d-x activity for the game. A static block loads native libraries before any instance
 * is created. onCreate rejects duplicate launches, shows the splash and initialises the GCloud
 * SDK; each lifecycle callback is then forwarded to GCloudAppLifecycle. Forwarding also goes to
 * the UpdateManager once a DOWNLOAD_PKG message has created it. The static g_isGameFinished flag
 * is set by finish() and shared by all instances: once set, later onCreate calls finish
 * immediately and the layout and visibility callbacks return early. Safe-area heights are pushed
 * to JS from a global-layout listener, and only when they change.
 */
package com.tencent.qqgame.xqwza;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.qqgame.Utils.CommonUtils;
import com.tencent.qqgame.Utils.JSBNativeUtils;
import com.tencent.qqgame.Utils.JSEventManager;
import com.tencent.qqgame.Utils.Log;
import com.tencent.qqgame.Utils.UpdateManager;
import com.tencent.qqgame.Utils.adapt.AdaptUtil;
import com.tencent.qqgame.xqwza.splash.SplashManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Cocos2dxActivity {

    /**
     * SharedPreferences file name and boolean key read by isAgreePermission; the flag counts as
     * false when the key is absent.
     */
    public static final String AGREE_PERMISSION_SP = "msdkContextSp";
    public static final String AGREE_PERMISSION_KEY = "isInitMSDK";
    static {
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("MSDKCore");
        loadPluginByReflection("tersafe");
        loadPluginByReflection("httpdns");
        loadPluginByReflection("HttpDnsPlugin");
        loadPluginByReflection("GVoice");
        loadPluginByReflection("gcloudcore");
        loadPluginByReflection("Bugly");
        loadPluginByReflection("itophttpdns");
    }

    /**
     * Per-instance guard so the one-time setup in onStart runs on the first start only, not on
     * every return from the background.
     */
    private boolean isFirstStart = false;

    public static final String TGPA_ID = "200194";
    public SharedPreferences mContextSp;

    private UpdateManager downloader = null;
    /**
     * Both cached heights start at -1, so the first notifyJSNavigationBarHeight call differs from
     * any real height and always dispatches.
     */
    private int _safeTopHeight = -1;
    private int _safeBottomHeight = -1;
    /**
     * Set only at the end of a valid onCreate; UIEventHandle drops download messages while it is
     * null.
     */
    public static AppActivity mInstance;
    /**
     * Static, so it outlives this activity for the life of the process. No shown code clears it
     * after finish() sets it.
     */
    private static boolean g_isGameFinished = false;

    /**
     * Request codes matched in onActivityResult to chain the pick step into the crop step.
     */
    public static final int CODE_REQUEST_PICK_PICTURE = 99999;
    public static final int CODE_REQUEST_CROP_PICTURE = 99998;
    public SharedPreferences mContextTimeSp;

    private final int PermissionRequestCode = 100;
    public static AppActivity GetAppActivity(){
        // The cast assumes the Cocos2d-x context is an AppActivity.
        return (AppActivity) getContext();
    }

    /**
     * 获取cocos2dx的UI容器
     * */
    public ViewGroup getContentView()
    {
        return mFrameLayout;
    }

    public static boolean GetIsAppFinished(){
        return g_isGameFinished;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is set before super.onCreate. isPad always returns false, so this is always
        // portrait.
        setRequestedOrientation(isPad() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        long lBeginTime = 0l;
        // Theme, orientation fix and the duplicate check run before super.onCreate, and only when
        // the game has not already finished.
        if (!g_isGameFinished) {
            lBeginTime = System.currentTimeMillis();
            setTheme(R.style.LoadGameTheme);
            CommonUtils.fixOrientation(this);
            inValidInstance = isInvalidInstance();
        }

        // super.onCreate must run even on the finishing path, because Android rejects an onCreate
        // that skips it.
        super.onCreate(savedInstanceState);
        if (g_isGameFinished) {
            finish();
            return;
        }

        // By this point lBeginTime always holds the start timestamp, since the finished path has
        // already returned.
        Log.AddReportItem("onCreate-begin", "" + lBeginTime, false);
        lBeginTime = System.currentTimeMillis();
        // A duplicate instance skips the splash, SDK init and mInstance assignment; onDestroy
        // skips its cleanup for the same flag.
        if (inValidInstance) return;
        SplashManager.getInstance().startSplash();

        Log.AddReportItem("onCreate-splash2", "" + lBeginTime, false);
        Log.AddReportItem("onCreate-msdk-begin","" + System.currentTimeMillis(),false);

        initGCloudSDK(savedInstanceState);

        Log.AddReportItem("onCreate-end","" + System.currentTimeMillis(),false);

        mInstance = this;
        android.util.Log.i("Chess", "---AppActivity onCreate end");
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Log.d("Chess", "---AppActivity onCreateView");
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        android.util.Log.i("Chess", "---AppActivity onResume begin");
        super.onResume();

        GCloudAppLifecycle.Instance.onResume();

        if (downloader != null)
            downloader.onResume();
        Log.d("Chess", "---AppActivity onResume end");
    }

    @Override
    protected void onPause() {
        android.util.Log.i("Chess", "---AppActivity onPause begin");
        super.onPause();

        GCloudAppLifecycle.Instance.onPause();
        if (downloader != null)
            downloader.onPause();

        Log.d("Chess", "---AppActivity onPause end");
    }

    @Override
    protected void onDestroy() {
        Log.d("Chess", "---AppActivity onDestroy begin");
        super.onDestroy();
        // Mirrors onCreate: an invalid instance never initialised TTS or GCloud, so nothing is
        // torn down.
        if (inValidInstance) return;
        JSBNativeUtils.destroyTTS();

        GCloudAppLifecycle.Instance.onDestroy();
        Log.d("Chess", "---AppActivity onDestroy end");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Chess", "---AppActivity onActivityResult begin");
        super.onActivityResult(requestCode, resultCode, data);

        // A successful pick starts the crop step, and a successful crop completes the flow; a
        // cancelled or failed result is only logged. Every result, these included, is still
        // forwarded to GCloud and the downloader below.
        if (requestCode == CODE_REQUEST_PICK_PICTURE) {
            if (resultCode == RESULT_OK) {
                JSBNativeUtils.cropPicture();
            } else {
                Log.d("pickPicture", "---onActivityResult CODE_REQUEST_PICK_PICTURE：" + resultCode);
            }
        } else if (requestCode == CODE_REQUEST_CROP_PICTURE) {
            if (resultCode == RESULT_OK) {
                JSBNativeUtils.pickPictureComplete();
            } else {
                Log.d("pickPicture", "---onActivityResult CODE_REQUEST_CROP_PICTURE：" + resultCode);
            }
        }

        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
        if (downloader != null)
            downloader.onActivityResult(requestCode, resultCode, data);
        Log.d("Chess", "---AppActivity onActivityResult end");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("Chess", "---AppActivity onNewIntent begin");
        super.onNewIntent(intent);

        GCloudAppLifecycle.Instance.onNewIntent(intent);
        Log.d("Chess", "---AppActivity onNewIntent end");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.d("Chess", "---AppActivity onRequestPermissionsResult begin");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        if (downloader != null)
            downloader.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("Chess", "---AppActivity onRequestPermissionsResult end");
    }

    @Override
    protected void onStart() {
        Log.d("Chess", "---AppActivity onStart begin");
        super.onStart();
        // One-time setup, in this order: notch UI mode 1, the layout listener (so it is registered
        // once per instance), the JS bridge handler and context, screen kept on, then GCloud
        // onStart.
        if (!isFirstStart) {
            Log.AddReportItem("onStart-begin", "" + System.currentTimeMillis(), false);
            isFirstStart = true;
            AdaptUtil.trySetUIVisibility(this, 1);
            listenNavigationBarState();

            // The handler is created here on the main thread, so its messages are handled on that
            // thread's looper.
            JSBNativeUtils.setHandler(new UIEventHandle());
            JSBNativeUtils.setContext(this);
            // 设置不熄屏
            setKeepScreenOn(true);
            GCloudAppLifecycle.Instance.onStart();
            Log.AddReportItem("onStart-end", "" + System.currentTimeMillis(), false);
        }
        Log.d("Chess", "---AppActivity onStart end");
    }

    @Override
    protected void onRestart() {
        Log.d("Chess", "---AppActivity onRestart begin");
        super.onRestart();

        GCloudAppLifecycle.Instance.onRestart();
        Log.d("Chess", "---AppActivity onRestart end");
    }

    @Override
    protected void onStop() {
        Log.d("Chess", "---AppActivity onStop begin");
        super.onStop();
        GCloudAppLifecycle.Instance.onStop();
        Log.i("Chess", "---AppActivity onStop end");
    }
    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so the system never closes the activity on back; the
        // JS scene handles it on the GL thread. The expression checks each object exists before
        // calling it.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("fdk && fdk.$SceneFrame && fdk.$SceneFrame.onKeyBackReleased();");
            }
        });
    }

    /**
     * Handles only DOWNLOAD_PKG and ignores every other code. The message Bundle must carry "url"
     * as a String and "fileSize" as a long, which are passed to ShowUpdateInfo on the UI thread.
     */
    public class UIEventHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == GameDefine.DOWNLOAD_PKG) {

                if (mInstance != null) {
                    Bundle bundle = msg.getData();
                    final String url = bundle.getString("url");
                    final long fileSize = bundle.getLong("fileSize");
                    mInstance.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            mInstance.ShowUpdateInfo(url, fileSize);
                        }
                    });
                }
            }
        }
    }

    /**
     * An instance is treated as a duplicate when it is not the root of its task, or when some task
     * already has AppActivity as its base.
     */
    protected boolean isInvalidInstance() {
        if (!isTaskRoot() || isActivityCreated()) {
            return true;
        }
        return false;
    }


    public boolean isActivityCreated() {
        final String SINGLE_TOP_ACTIVITY_CLASS_NAME = AppActivity.class.getName();
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 tasks. For example, a task whose base is AppActivity and whose
        // numActivities is 2 makes this return true; one with numActivities of 1 does not.
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
            android.util.Log.i("TestCreate", "--------------------------start---------------------------------");
            android.util.Log.i("TestCreate", "topActivity.classname=" + taskInfo.topActivity.getClassName());
            android.util.Log.i("TestCreate", "baseActivity.classname=" + taskInfo.baseActivity.getClassName());
            android.util.Log.i("TestCreate", "info.numActivities=" + taskInfo.numActivities);
            android.util.Log.i("TestCreate", "--------------------------end---------------------------------");
            if (taskInfo.numActivities > 1 && taskInfo.baseActivity.getClassName().equals(SINGLE_TOP_ACTIVITY_CLASS_NAME)) {
                android.util.Log.i("TestCreate", "isSingleTopActivityCreated:true");
                return true;
            }
        }
        android.util.Log.i("TestCreate", "isSingleTopActivityCreated:false");
        return false;
    }

    public static void loadPluginByReflection(String plugin) {
        try {
            Class<?> cls = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method method = cls.getDeclaredMethod("loadLibrary", String.class);
            // loadLibrary is static, so the receiver passed to invoke is ignored.
            method.invoke(cls, plugin);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                System.loadLibrary(plugin);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public void initGCloudSDK(Bundle savedInstanceState) {
        // Observers are registered by class name before GCloud onCreate, so they receive that
        // call; permissions are requested before the SDK initialises.
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.tdm.gcloud.lifecycle.PluginReportLifecycle");

        GCloudSDKRequestDynamicPermissions();
        // 初始化 SDK
        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);
    }

    /**
     * Keeps only non-null permissions that are not yet granted and requests them in a single call.
     * A null or empty list, or one that is fully granted, sends no request.
     */
    private void RequestPermission(Activity activity, List<String> permissionList, int requestCode) {
        if (activity == null || permissionList == null) {
            return;
        }

        List<String> requestPermissionList = new ArrayList<>();
        for (int i = 0; i < permissionList.size(); i++) {
            String permission = permissionList.get(i);
            if (permission != null) {
                if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionList.add(permission);
                }
            }
        }
        if (requestPermissionList.size() > 0) {
            String[] permissions = requestPermissionList
                    .toArray(new String[requestPermissionList.size()]);

            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public void GCloudSDKRequestDynamicPermissions() {
        List<String> permissionList = new ArrayList<>();
        // The list is passed empty, so RequestPermission finds nothing to request.
        RequestPermission(this, permissionList, PermissionRequestCode);
    }

    public void ShowUpdateInfo(String url, long fileSize){
        // The downloader is created on the first update request, and from then on it also receives
        // the resume, pause, result and permission callbacks.
        if (downloader == null){
            downloader = new UpdateManager(this);
        }
        downloader.startDownload(url, fileSize);
    }

    private void listenNavigationBarState() {
        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener fires on every layout pass; after finish() it does nothing.
                        if (GetIsAppFinished()) {
                            return;
                        }
                        Log.i("adapt", "onGlobalLayout");
                        notifyJSNavigationBarHeight();
                    }
                });
    }

    public void notifyJSNavigationBarHeight() {
        try{
            int safeTopHeight = AdaptUtil.getSafeInsetTop();
            int safeBottomHeight = AdaptUtil.getNavigationBarHeight();
            // Dispatches only when a height changes. For example, top 80 and bottom 0 dispatch
            // against the initial -1 values; a later pass with the same 80 and 0 is skipped; a
            // bottom of 120 dispatches again.
            if (_safeTopHeight != safeTopHeight
                    || _safeBottomHeight != safeBottomHeight) {
                Log.i("adapt", "safeTopHeight:" + safeTopHeight);
                Log.i("adapt", "safeBottomHeight:" + safeBottomHeight);
                JSEventManager.dispatchNavigationBarHeightChanged(
                        safeTopHeight, safeBottomHeight);
                setUIVisibility();
                // The cache is updated only after a successful dispatch, so an exception leaves
                // the old values and the next layout pass retries.
                _safeTopHeight = safeTopHeight;
                _safeBottomHeight = safeBottomHeight;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isAgreePermission(){
       // The preferences are opened lazily on the first call and reused afterwards.
       if(mContextSp == null){
            mContextSp = getSharedPreferences(AGREE_PERMISSION_SP, Context.MODE_PRIVATE);
      }

     return (mContextSp != null && mContextSp.getBoolean(AGREE_PERMISSION_KEY, false));
    }

    @Override
    public void setUIVisibility() {
        // Overrides the Cocos2d-x visibility refresh to route it through the cached adaptation
        // strategy, unless the game has finished.
        if (GetIsAppFinished()) {
            return;
        }
        AdaptUtil.setUIVisibility();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        Log.d("Chess", "finish begin");
        // The flag is set before super.finish so that callbacks still pending, and any later
        // onCreate, see the game as finished.
        g_isGameFinished = true;
        super.finish();
    }

    private boolean isPad() {
        return false;
    }
}
