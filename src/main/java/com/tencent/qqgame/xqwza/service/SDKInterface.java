/*
 * Declares the callbacks an SDK integration receives: setup through init with a Context and the GL
 * surface view, then each Activity lifecycle, back-press, configuration, saved-state, new-intent
 * and activity-result event, mirroring the matching Activity methods.
 */
package com.tencent.qqgame.xqwza.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public interface SDKInterface {
     void init(Context appActivity);
     void setGLSurfaceView(GLSurfaceView glsurfaceview);
     void onStart();
     void onRestart();
     void onStop();
     void onDestroy();
     void onPause();
     void onResume();
     void onBackPressed();
     void onConfigurationChanged(Configuration newConfig);
     void onSaveInstanceState(Bundle outState);
     void onRestoreInstanceState(Bundle savedInstanceState);
     void onNewIntent(Intent intent);
     void onActivityResult(int requestCode, int resultCode, Intent data);
}
