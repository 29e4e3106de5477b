// Stand-in for the GCloud core's lifecycle hub: creates the named observers and hands every
// activity lifecycle call on to them.
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();
    private final List<Observer> observers = new ArrayList<>();

    public interface Observer {
        default void onCreate(Activity activity, Bundle savedInstanceState) {}
        default void onStart() {}
        default void onRestart() {}
        default void onResume() {}
        default void onPause() {}
        default void onStop() {}
        default void onDestroy() {}
        default void onNewIntent(Intent intent) {}
        default void onActivityResult(int requestCode, int resultCode, Intent data) {}
        default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
    }

    public void addObserverByName(String className) {
        for (Observer o : observers) {
            if (o.getClass().getName().equals(className)) return;
        }
        try {
            Observer observer = (Observer) Class.forName(className).getConstructor().newInstance();
            observers.add(observer);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.i("GCloudAppLifecycle", "observer skipped: " + className);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (Observer o : observers) o.onCreate(activity, savedInstanceState);
    }

    public void onStart() {
        for (Observer o : observers) o.onStart();
    }

    public void onRestart() {
        for (Observer o : observers) o.onRestart();
    }

    public void onResume() {
        for (Observer o : observers) o.onResume();
    }

    public void onPause() {
        for (Observer o : observers) o.onPause();
    }

    public void onStop() {
        for (Observer o : observers) o.onStop();
    }

    public void onDestroy() {
        for (Observer o : observers) o.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        for (Observer o : observers) o.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Observer o : observers) o.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Observer o : observers) o.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
