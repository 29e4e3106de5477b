// Stand-in for the Cocos engine's activity: builds the frame layout around the view from
// onCreateView(), runs "GL thread" work in order on the main looper and loads the native library.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class Cocos2dxActivity extends Activity {
    private static Activity sContext;
    protected FrameLayout mFrameLayout;
    protected boolean inValidInstance;
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private boolean mPaused = true;

    static {
        // A copy per class loader, so that each Robolectric sandbox can bind the native methods.
        try {
            // Unlike the Cocos engine's activity, which loads its native library by name during
            // onCreate, this stub loads the file named by the cocos.native system property when
            // the class itself loads.
            Path lib = Files.createTempFile("cocos2djs", ".so");
            Files.copy(new File(System.getProperty("cocos.native")).toPath(),
                    lib, StandardCopyOption.REPLACE_EXISTING);
            System.load(lib.toAbsolutePath().toString());
        } catch (Exception | UnsatisfiedLinkError e) {
            android.util.Log.w("Cocos2dxActivity", "native library not loaded: " + e);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }

    public void setKeepScreenOn(boolean value) {
        if (value) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * The body is empty in this stub, whereas the engine's activity sets the window's system UI
     * flags here.
     */
    public void setUIVisibility() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
    }
}
