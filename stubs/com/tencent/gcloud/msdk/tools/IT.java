// Stand-in for MSDK's internal tools: logs each plug-in callback (tag "IT": observer, seqID, ret as JSON), reads
// assets/MSDKConfig.ini (key=value lines), and does the plain JSON, string, image and report work the names say.
package com.tencent.gcloud.msdk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IT {
    private static final String TAG = "IT";

    public static void onPluginRetCallback(int observerID, MSDKRet ret, String seqID) {
        Log.i(TAG, "onPluginRetCallback observerID=" + observerID + " seqID=" + seqID + " ret=" + ret);
    }

    public static String getConfig(String key, String def) {
        Context context = MSDKPlatform.getContext();
        if (context == null) return def;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(context.getAssets().open("MSDKConfig.ini"), "UTF-8"))) {
            for (String line; (line = r.readLine()) != null; ) {
                int i = line.indexOf('=');
                if (i > 0 && line.substring(0, i).trim().equals(key)) return line.substring(i + 1).trim();
            }
        } catch (Exception e) {
            Log.e(TAG, "MSDKConfig.ini: " + e);
        }
        return def;
    }

    public static boolean getConfig(String key, boolean def) {
        String value = getConfig(key, null);
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public static String getConfigChannelID(String def) { return getConfig("CHANNEL_ID", def); }
    public static boolean getDebugConfig(String name, boolean def) { return getConfig("DEBUG_" + name, def); }

    public static void reportPlugin(String msdkVersion, String plugin, String pluginVersion, String seqID, String extra) {
        Log.d(TAG, "reportPlugin " + plugin + " " + pluginVersion + " msdk " + msdkVersion + " seqID=" + seqID + " " + extra);
    }

    public static void reportLog(String type, String seqID, String json) { Log.d(TAG, "reportLog " + type + " seqID=" + seqID + " " + json); }
    public static String getRetMsg(int retCode) { return "retCode " + retCode; }
    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
    public static boolean isNonEmpty(String s) { return !isEmpty(s); }
    public static boolean isEmpty(Collection<?> c) { return c == null || c.isEmpty(); }
    public static boolean isEmpty(Map<?, ?> m) { return m == null || m.isEmpty(); }
    public static String getAppName(Context c) { return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString(); }
    public static String getModel() { return Build.MODEL; }

    private static JSONObject json(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static String getJsonString(String json, String key) { return json(json).optString(key, ""); }
    public static int getJsonInt(String json, String key) { return json(json).optInt(key); }
    public static boolean getJsonBoolean(String json, String key) { return json(json).optBoolean(key); }

    public static String addQueryParameter(String url, String key, String value) {
        if (isEmpty(url) || isEmpty(value)) return url;
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    public static JSONObject toJSON(Object o) {
        JSONObject json = new JSONObject();
        for (Field f : o.getClass().getFields()) {
            try {
                if (!Modifier.isStatic(f.getModifiers())) json.put(f.getName(), f.get(o));
            } catch (Exception ignored) {
            }
        }
        return json;
    }

    public static void fromJSON(Object o, JSONObject json) {
        for (Field f : o.getClass().getFields()) {
            try {
                if (!Modifier.isStatic(f.getModifiers()) && json.has(f.getName()))
                    f.set(o, f.getType() == int.class ? (Object) json.optInt(f.getName()) : json.optString(f.getName()));
            } catch (Exception ignored) {
            }
        }
    }

    // Downloads on a worker thread; a URL that can't be read maps to null.
    public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> callback, final String... urls) {
        new Thread(() -> {
            HashMap<String, Bitmap> result = new HashMap<>();
            for (String url : urls) {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.e(TAG, "queryBitmap " + url + ": " + e);
                }
                result.put(url, bitmap);
            }
            callback.onNotify(result);
        }).start();
    }

    public static File saveBitmapToLocal(Context context, Bitmap bitmap, String dir, String prefix, int quality) {
        File file = new File(new File(context.getCacheDir(), dir), prefix + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            Log.e(TAG, "saveBitmapToLocal " + file + ": " + e);
        }
        return file;
    }
}
