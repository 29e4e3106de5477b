/*
 * Acts as the device for the game under Robolectric. It runs either as a JUnit test started from
 * main that reads commands from standard input, or as a helper that the other tests call. launch
 * resets the app's statics and the shared printed-state records, sets up the device and builds
 * AppActivity. run then carries out one line: either a device action (back, wait, result, grant,
 * press, clip, download) or a reflective call to a public static method on a script-facing class,
 * and it idles the main looper after any line that does not throw. printDevice compares the
 * shadows with the shown and states records so that each vibration, started activity, dialog,
 * toast and window state change prints once.
 */
package com.tencent.qqgame.xqwza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.qqgame.Utils.JSBNativeUtils;
import com.tencent.qqgame.Utils.adapt.AdaptUtil;
import com.tencent.qqgame.xqwza.splash.SplashManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The start: plays Android's part for the game under Robolectric. It launches AppActivity, prints
 * the app's log (scripts reaching the bridge and native calls included), then reads one line at a
 * time from standard input (see README); after each line it prints what reached the device.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /** What a line that returns no value gives. */
    public static final Object NOTHING = new Object();
    /**
     * Packages tried in order when a call names a class; the first one holding a matching method
     * wins.
     */
    private static final String[] SCRIPT_CLASSES = {"com.tencent.qqgame.Utils.", "com.tencent.qqgame.xqwza."};
    /** What the start has printed that the device did or showed, and the device's states as printed. */
    private static final Set<Object> shown = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * The last printed value of each named window state, so that changed prints only differences.
     */
    private static final Map<String, Object> states = new HashMap<>();

    /**
     * Runs the start test through JUnit directly so the game can be driven from a terminal.
     * Failures print their traces, and the exit code is 1 if any test failed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameStart.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Log lines go to standard output as they are logged, mixed in with the echoed commands.
        ShadowLog.stream = System.out;
        AppActivity activity = launch(true);
        printDevice(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Each line is echoed after >, its value after = unless it is NOTHING, and any exception
        // after !, so one bad line does not end the session.
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            try {
                Object value = run(activity, line.stripLeading());
                if (value != NOTHING) System.out.println("= " + value);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            printDevice(activity);
        }
    }

    /** A new process: the app's statics as they start, the device's voice, AppActivity launched. */
    public static AppActivity launch(boolean chineseVoice) throws Exception {
        // Statics survive between tests in one JVM, so each one is set back to what a new process
        // would hold before the activity is built.
        reset(AppActivity.class, "g_isGameFinished", false, "mInstance", null);
        reset(JSBNativeUtils.class, "mContext", null, "mHandler", null, "mTTSUtils", null, "mViberate", null, "DeviceModel", null);
        reset(QQChessHelper.class, "sSdDirectory", null);
        // The last process is gone: its splash timer, still pending on its own thread, finds no splash.
        Field splash = SplashManager.class.getDeclaredField("splashView2");
        splash.setAccessible(true);
        splash.set(SplashManager.getInstance(), null);
        // The instance is dropped only after its view is cleared, because getInstance above had to
        // reach the old instance.
        reset(SplashManager.class, "instance", null);
        reset(AdaptUtil.class, "adaptStrategy", null);
        // FileProvider caches its path configuration in a static map; clearing it makes the next
        // launch read the configuration again.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The package's granted list is emptied, as at install.
        setGranted(null);
        shown.clear();
        states.clear();
        device(RuntimeEnvironment.getApplication());
        // The shadow engine reports Chinese as available only when Locale.CHINA is registered
        // here.
        if (chineseVoice) ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        // setup takes the activity through create, start and resume.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The device's speech engine is ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Idle runs whatever the init callback posted to the main looper.
        idle();
        return activity;
    }

    /** Carries out one line of the start's input; returns what a script call returned. */
    public static Object run(Activity activity, String line) throws Exception {
        // Only the first space separates the command from its arguments. For example,
        // JSBNativeUtils.speak move1 X 1.5 gives the name JSBNativeUtils.speak and the rest move1
        // X 1.5.
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        // A script call keeps its trailing spaces: its last arguments may be empty.
        if (!words[0].contains(".")) rest = rest.trim();
        Object value = NOTHING;
        switch (words[0]) {
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                long millis = Long.parseLong(rest);
                // The real sleep lets work on other threads reach its time. The looper clock is
                // then moved by the same amount so that delayed main-thread tasks run.
                Thread.sleep(millis);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
                break;
            case "result":
                // At most three words: request code, result code and an optional file path, which
                // may contain spaces.
                result(activity, rest.split(" ", 3));
                break;
            case "grant":
                grant(activity, rest);
                break;
            case "press":
                press(rest);
                break;
            case "clip":
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("", rest));
                break;
            case "download":
                download(activity, rest.split(" "));
                break;
            default:
                // Any other first word is taken as Class.method.
                value = call(words[0], rest);
        }
        // Work posted by the command runs before its value is returned, script calls included.
        idle();
        return value;
    }

    private static Object call(String name, String rest) throws Exception {
        // For a name with no dot this is -1, and substring(0, -1) below throws
        // StringIndexOutOfBoundsException.
        int dot = name.lastIndexOf('.');
        for (String pkg : SCRIPT_CLASSES) {
            Class<?> cls;
            try {
                cls = Class.forName(pkg + name.substring(0, dot));
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Method method : cls.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // The split limit equals the parameter count, so extra spaces stay in the last
                // argument and trailing empty strings are kept. For example, "ad key12345 " with
                // three parameters gives ad, key12345 and an empty string. A method with no
                // parameters matches only when rest is empty.
                String[] args = rest.isEmpty() ? new String[0] : rest.split(" ", Math.max(1, types.length));
                // The first public method with the right name and argument count is taken.
                // Overloads with the same count are not told apart, and getMethods returns methods
                // in no specified order.
                if (method.getName().equals(name.substring(dot + 1)) && types.length == args.length) {
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) values[i] = convert(types[i], args[i]);
                    // The receiver is null, so only static methods can be called. An exception
                    // thrown by the method arrives wrapped in InvocationTargetException.
                    Object value = method.invoke(null, values);
                    return method.getReturnType() == void.class ? NOTHING : value;
                }
            }
        }
        // Reached when no package has the class, or when no method matches both the name and the
        // count.
        throw new NoSuchMethodException(name + " with those arguments");
    }

    /**
     * Parses text for the primitive parameter types; any other type, such as String, gets the text
     * unchanged. Bad numbers throw NumberFormatException, and Boolean.parseBoolean gives false for
     * anything other than true, in any case.
     */
    private static Object convert(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

    /** The answer of the activity started last; with a file, its content goes to EXTRA_OUTPUT. */
    private static void result(Activity activity, String[] args) throws Exception {
        // The shadow's next recorded start-for-result supplies the intent whose EXTRA_OUTPUT
        // receives the file.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (args.length > 2) {
            Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                // The named file's bytes are written to the URI that the started intent gave as
                // its output.
                out.write(Files.readAllBytes(Paths.get(args[2])));
            }
        }
        // The answer carries no data Intent; the request code and the result code come from the
        // first two words.
        shadowOf(activity).callOnActivityResult(Integer.parseInt(args[0]), Integer.parseInt(args[1]), null);
    }

    private static void grant(Activity activity, String permission) {
        // The permission is granted to the shadow application and then recorded in the package
        // info, so code that reads that list sees it too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        setGranted(permission);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Nothing more is done unless the activity still has a permission request pending.
        if (request == null || !(boolean) ReflectionHelpers.getField(activity, "mHasCurrentPermissionsRequest")) return;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Each requested permission's result is what the activity now reports, so permissions
            // not granted come back denied.
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        // Android answers through the activity's result path, which ends the pending request.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Presses the button labelled text on the dialog showing last. */
    private static void press(String text) {
        // Dialogs are searched newest first. Only the first one still showing is examined, and a
        // missing label there throws rather than trying older dialogs.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (!dialogs.get(i).isShowing()) continue;
            for (Button button : buttons(dialogs.get(i))) {
                if (button.getText().toString().equals(text)) {
                    button.performClick();
                    return;
                }
            }
            throw new IllegalArgumentException("no button " + text + " on the dialog showing");
        }
        throw new IllegalStateException("no dialog showing");
    }

    private static List<Button> buttons(Dialog dialog) {
        List<Button> buttons = new ArrayList<>();
        // BUTTON_POSITIVE is -1 and BUTTON_NEUTRAL is -3, so the loop reads the positive, negative
        // and neutral buttons in that order. A dialog that is not an AlertDialog yields no
        // buttons, and buttons with empty labels are left out.
        for (int which = AlertDialog.BUTTON_POSITIVE; which >= AlertDialog.BUTTON_NEUTRAL && dialog instanceof AlertDialog; which--) {
            Button button = ((AlertDialog) dialog).getButton(which);
            if (button != null && button.getText().length() > 0) buttons.add(button);
        }
        return buttons;
    }

    /** Prints what reached the device since the last call, one line each: what it did, and what changed. */
    private static void printDevice(Activity activity) {
        // Robolectric keeps the segments of the last vibration in this static list.
        List<?> segments = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
        // The first segment object stands for its vibration. Because shown compares by identity,
        // each vibration prints once, however many times the list is seen again.
        if (!segments.isEmpty() && shown.add(segments.get(0))) {
            System.out.println("  device: vibrate timings=" + Arrays.toString(shadowOf(activity.getSystemService(Vibrator.class))
                    .getPattern()) + " amplitudes=" + amplitudes());
        }
        // Right after launch clears states, all three window states print; after that, each prints
        // only when it changes.
        int flags = activity.getWindow().getAttributes().flags;
        changed("fullscreen", (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        changed("system UI flags", "0x" + Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));
        changed("keep screen on", (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The instrumentation shadow's list of starts-for-result is read by reflection; the shown
        // set keeps each entry from printing twice.
        List<ShadowActivity.IntentForResult> started = ReflectionHelpers.getField(
                shadowOf(InstrumentationRegistry.getInstrumentation()), "startedActivitiesForResults");
        for (ShadowActivity.IntentForResult s : started) {
            if (shown.add(s)) System.out.println("  device: activity started action=" + s.intent.getAction()
                    + " data=" + s.intent.getData() + " type=" + s.intent.getType() + " requestCode=" + s.requestCode);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!shown.add(dialog)) continue;
            List<CharSequence> labels = new ArrayList<>();
            for (Button button : buttons(dialog)) labels.add(button.getText());
            // Only AlertDialogs have a title and a message to print; other dialogs print null for
            // both.
            ShadowAlertDialog alert = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog) : null;
            System.out.println("  device: dialog title=" + (alert == null ? null : alert.getTitle())
                    + " message=" + (alert == null ? null : alert.getMessage()) + " buttons=" + labels);
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The toast text is read from a private field of the toast's shadow by reflection.
            if (shown.add(toast)) System.out.println("  device: toast " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
    }

    /** The amplitudes (0 to 255) of the device's last vibration, which Robolectric keeps as its segments. */
    public static List<Integer> amplitudes() {
        List<Integer> amplitudes = new ArrayList<>();
        for (Object segment : (List<?>) ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments")) {
            // Each StepSegment amplitude runs from 0 to 1. Multiplied by 255 and rounded, 0.5
            // gives 128 and 0.4 gives 102. A segment of any other type throws ClassCastException.
            amplitudes.add(Math.round(((StepSegment) segment).getAmplitude() * 255));
        }
        return amplitudes;
    }

    private static void changed(String name, Object value) {
        // put returns the previous value, or null the first time, so a new or changed value prints
        // and an equal one does not.
        if (!value.equals(states.put(name, value))) System.out.println("  device: " + name + "=" + value);
    }

    /** The last enqueued download reaches BYTES of TOTAL with STATUS, as DownloadManager tells it. */
    private static void download(Activity activity, String[] args) {
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Request ids 0 to 100 are scanned and the highest one present is taken; removed ids leave
        // gaps that are skipped.
        long id = -1;
        for (long i = 0; i <= 100; i++) if (manager.getRequest(i) != null) id = i;
        if (id < 0) throw new IllegalStateException("no download enqueued");
        DownloadManager.Request request = manager.getRequest(id);
        shadowOf(request).setBytesSoFar(Long.parseLong(args[0]));
        shadowOf(request).setTotalSize(Long.parseLong(args[1]));
        int status = Integer.parseInt(args[2]);
        shadowOf(request).setStatus(status);
        // Observers of the downloads URI are notified for every status, not only when the download
        // finishes.
        activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        // Only a finished download, successful or failed, also broadcasts completion with its id.
        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** The device: 4 GB of memory, half of it free, on Wi-Fi, its external storage mounted. */
    private static void device(Application app) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB in total, and 2L << 30 is 2 GiB free.
        memory.totalMem = 4L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set directly so that getTypeName reports WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The package's record of the permissions granted; null: none, as at install. */
    private static void setGranted(String permission) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // With a permission, the current list is copied and the permission appended, so granting
        // the same permission twice lists it twice.
        List<String> granted = new ArrayList<>(Arrays.asList(permission == null ? new String[0] : info.requestedPermissions));
        if (permission != null) granted.add(permission);
        info.requestedPermissions = granted.toArray(new String[0]);
    }

    /** DownloadManager's cursor, which answers getInt for sizes as the device does (Robolectric's gives the status alone). */
    @Implements(DownloadManager.class)
    public static class DownloadShadow extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The wrapper changes only getInt. For any column other than status it returns getLong
            // narrowed to int, so a size above Integer.MAX_VALUE bytes would wrap.
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    /** The device's speech engine, speaking from speak() until stop() (Robolectric's never is). */
    @Implements(TextToSpeech.class)
    public static class SpeakingShadow extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // True once any text has been spoken, provided the engine is not stopped.
            return getLastSpokenText() != null && !isStopped();
        }
    }

    /** Sets each named static field of cls to the value that follows its name. */
    public static void reset(Class<?> cls, Object... namesAndValues) throws Exception {
        // Arguments come as name and value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException at the last name, and a non-static field rejects the null
        // receiver.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Field field = cls.getDeclaredField((String) namesAndValues[i]);
            field.setAccessible(true);
            field.set(null, namesAndValues[i + 1]);
        }
    }

    /** The messages logged under tag in this test. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Messages come from Robolectric's log buffer, which ShadowLog.clear empties.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without moving its clock; delayed tasks
        // have to wait for a wait command.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
