/*
 * Runs MSDK plug-ins under Robolectric from a script of one command per line: main passes its
 * arguments to the test as a system property, and run launches AppActivity and then hands each
 * line to step. step either acts out a device or app event (an installed package, an activity
 * result, a permission answer, a location, cell data, a page message, a lifecycle call) or
 * reflectively calls a plug-in method through call. After most steps it lets queued work run and
 * opens any PermissionActivity a plug-in started, keeping it so that a later grant or deny step
 * can answer it. The static plugins, permissionActivity and seq are shared by all steps; launch
 * resets all of them except seq, along with some plug-in statics. Other tests reuse launch,
 * create, step and callbacks.
 */
package com.tencent.gcloud.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.itop.gcloud.msdk.popup.IMSDKPopupWindowCallback;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.group.MSDKGroupMessage;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.core.popup.MSDKPopupCallbackProxy;
import com.tencent.gcloud.msdk.embedwebview.EmbedWebViewManager;
import com.tencent.gcloud.msdk.lbs.PermissionActivity;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.msdk.dns.core.config.DnsConfig;
import com.tencent.msdk.dns.core.ipconfig.model.IpConfig;
import com.tencent.msdk.dns.core.report.ReportParams;
import com.tencent.qqgame.xqwza.AppActivity;
import com.tencent.qqgame.xqwza.GameStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.*;
import java.util.*;

/**
 * Plays MSDK's part for its plug-ins: launches AppActivity as the start does, then runs a step per line of
 * standard input (or of exec.args, split by ';'); prints each IT.onPluginRetCallback and the stand-ins' log.
 * <pre>
 * METHOD PLUGIN ARGS  MSDK creates the plug-in by class name through MSDKModules (once) and calls it. ARGS:
 *                     login params as KEY=VALUE (permissions, methodID); else the arguments in order, the
 *                     last taking the rest (JSON: no spaces outside strings); MSDK adds seqID, observer 201
 * install PACKAGE     answer KEY=VALUE… | error CODE MSG | cancel (QQ app)   grant|deny PERMISSION
 * wechat KEY=VALUE…   WeChat app: errCode, type, code, openId, errStr, tdi    location LAT LNG
 * serving OPERATOR LAC CID  operator, GSM cell location   cell gsm|wcdma|lte|nr MCC MNC AREA ID  one more cell
 * page JSON   stop   resume   popup ACTION DATA   dns report APPID ID USER|ip FAMILY IPV4|- IPV6|-|native V
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    /**
     * Log tags that run echoes; for tag IT only the onPluginRetCallback messages pass the filter
     * in run.
     */
    private static final List<String> STAND_INS = Arrays.asList("IT", "Tencent", "IWXAPI", "WeChatAgentActivity",
            "QRLogin", "CrashReport", "BuglyLog", "MSDKCrash", "ToolBarWebView", "ShareManager", "NativeBridge", "MSDKModules");
    /**
     * Plug-ins keyed by the name typed in the step, so repeated steps reach the same instance
     * until launch clears the map.
     */
    private static final Map<String, Object> plugins = new HashMap<>();
    /**
     * The PermissionActivity that step last built; a grant or deny step answers it once and then
     * clears it.
     */
    private static Activity permissionActivity;
    /**
     * Counter behind every "seqN" id, shared by create and call, so one test's ids are not
     * consecutive per plug-in; launch does not reset it.
     */
    private static int seq;
    public static AppActivity activity;

    public static void main(String[] args) {
        // The test runs in Robolectric's class loader, so the input goes there as a system property.
        if (args.length > 0) System.setProperty("PluginExample.input", String.join(" ", args).replace(';', '\n'));
        // Runs the single test through JUnitCore so Robolectric builds the Android environment;
        // the exit code is 0 only when the test passes.
        Result result = new JUnitCore().run(PluginExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        launch();
        // Index of the first log item not yet shown; starting after launch keeps launch's own logs
        // out of the output.
        int printed = ShadowLog.getLogs().size();
        String input = System.getProperty("PluginExample.input");
        // Input from main's property wins; otherwise standard input is read as UTF-8 up to end of
        // file.
        BufferedReader in = new BufferedReader(input != null ? new StringReader(input) : new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line.trim());
            Object value;
            try {
                // A failing step prints "! " and the error and the loop goes on;
                // InvocationTargetException is unwrapped so the plug-in's own exception shows.
                value = step(line.trim());
            } catch (Exception e) {
                value = "! " + (e instanceof InvocationTargetException ? e.getCause() : e);
            }
            // Walks only the items added during this step, and printed moves past filtered-out
            // items too.
            for (List<ShadowLog.LogItem> logs = ShadowLog.getLogs(); printed < logs.size(); printed++) {
                ShadowLog.LogItem item = logs.get(printed);
                if (STAND_INS.contains(item.tag) && (!item.tag.equals("IT") || item.msg.startsWith("onPluginRetCallback")))
                    System.out.println("  " + item.tag + ": " + item.msg);
            }
            // Void calls and event steps return null and print nothing.
            if (value != null) System.out.println("= " + value);
        }
    }

    /** A new process: MSDK's queues and the plug-ins' statics as they start, AppActivity launched. */
    public static AppActivity launch() throws Exception {
        plugins.clear();
        permissionActivity = null;
        QQLifeCycleObserver.mQQMessageQueue.clear();
        WeChatAgentActivity.mWeChatMessagesQueue.clear();
        // Nulling these statics makes the next use build fresh objects, as in a new process.
        field("com.tencent.gcloud.msdk.friend.QQFriend", "mTencent").set(null, null);
        field("com.tencent.gcloud.msdk.embedwebview.EmbedWebViewManager", "sInstance").set(null, null);
        ((List<?>) field("com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive", "sObservers").get(null)).clear();
        // Keeps the launched activity in the static field that step and answerQQ act on.
        return activity = GameStart.launch(true);
    }

    /** The plug-in of that class (simple name in MSDK's plug-in packages, or full name) as MSDK creates it. */
    public static Object create(String className) throws Exception {
        // The empty prefix comes last, so className is finally tried as a full class name.
        for (String p : new String[]{"login.", "friend.", "group.", "crash.", "lbs.", "embedwebview.", ""}) {
            String name = p.isEmpty() ? className : "com.tencent.gcloud.msdk." + p + className;
            try {
                // A class with a static getInstance is used as that singleton.
                return Class.forName(name).getMethod("getInstance").invoke(null);
            } catch (NoSuchMethodException e) {
                // Otherwise MSDKModules builds it under a fresh seqN id; once a class loads,
                // either branch returns, so later prefixes are never tried.
                return MSDKModules.getInstance().getChannelInstance(Object.class, name, "seq" + ++seq, false);
            } catch (ClassNotFoundException ignored) {
            }
        }
        // Reached only when no prefix yields a loadable class.
        throw new ClassNotFoundException(className);
    }

    /** The QQ app started last answers AppActivity; returns the intent it was started with. */
    public static Intent answerQQ(int resultCode, Intent data) {
        // Pops the next activity started for result; the result goes to AppActivity's
        // onActivityResult, with -1 as RESULT_OK and 0 as RESULT_CANCELED.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(Objects.requireNonNull(started, "no QQ app to answer").intent, resultCode, data);
        return started.intent;
    }

    /** Every IT.onPluginRetCallback of this test: the ret's fields with observerID and seqID. */
    public static List<JSONObject> callbacks() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IT")) {
            // The message splits into at most four words; the first 11, 6 and 4 characters of
            // words two to four are dropped as prefixes before the observer id, seqID and JSON are
            // read.
            String[] w = item.msg.split(" ", 4);
            if (w[0].equals("onPluginRetCallback"))
                list.add(new JSONObject(w[3].substring(4)).put("observerID", Integer.parseInt(w[1].substring(11))).put("seqID", w[2].substring(6)));
        }
        return list;
    }

    /**
     * Null when this test produced no callback.
     */
    public static JSONObject lastCallback() throws Exception {
        List<JSONObject> list = callbacks();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** One step of the example's input; returns what a call returned. */
    public static Object step(String line) throws Exception {
        // w holds the command, the second word and the unsplit remainder; rest is everything after
        // the command, and Math.min guards one-word lines: for "stop", min(4, 5) gives "".
        String[] w = line.split(" ", 3);
        String rest = line.substring(Math.min(line.length(), w[0].length() + 1));
        // Parsed for every command, though only answer and wechat use it.
        JSONObject p = pairs(rest);
        Object value = null;
        switch (w[0]) {
            case "install":
                PackageInfo info = new PackageInfo();
                info.packageName = rest;
                shadowOf(activity.getPackageManager()).installPackage(info);
                break;
            case "answer": answerQQ(-1, new Intent().putExtra("response", p.toString())); break;
            case "error": answerQQ(-1, new Intent().putExtra("error", Integer.parseInt(w[1])).putExtra("message", w.length > 2 ? w[2] : "")); break;
            case "cancel": answerQQ(0, null); break;
            case "wechat":
                // errCode defaults to 0; type defaults to 2 when tdi is given, else 1.
                Intent answer = new Intent(activity, WeChatAgentActivity.class).putExtra("errCode", p.optInt("errCode"))
                        .putExtra("type", p.optInt("type", p.has("tdi") ? 2 : 1));
                for (String k : new String[]{"code", "openId", "errStr"}) if (p.has(k)) answer.putExtra(k, p.getString(k));
                // The tdi bytes use the platform's default charset.
                if (p.has("tdi")) answer.putExtra("tdiAuthBuffer", p.getString("tdi").getBytes());
                // setup takes the activity through create, start and resume so it handles the
                // answer intent.
                Robolectric.buildActivity(WeChatAgentActivity.class, answer).setup();
                break;
            case "grant": case "deny":
                // The application's permission state changes first, so later checks already see
                // it.
                if (w[0].equals("grant")) shadowOf(activity.getApplication()).grantPermissions(rest);
                else shadowOf(activity.getApplication()).denyPermissions(rest);
                // With no pending PermissionActivity, only the permission state changes.
                if (permissionActivity == null) break;
                ShadowActivity.PermissionsRequest asked = shadowOf(permissionActivity).getLastRequestedPermission();
                // One entry per requested permission, all 0 (PERMISSION_GRANTED) or all -1
                // (PERMISSION_DENIED).
                int[] results = new int[asked.requestedPermissions.length];
                Arrays.fill(results, w[0].equals("grant") ? 0 : -1);
                permissionActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                // Cleared so a second grant or deny does not answer the same request again.
                permissionActivity = null;
                break;
            case "location":
                Location l = new Location("gps");
                l.setLatitude(Double.parseDouble(w[1]));
                l.setLongitude(Double.parseDouble(w[2]));
                shadowOf((android.location.LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(l);
                break;
            case "serving": case "cell":
                // serving takes OPERATOR LAC CID as v[0..2]; cell takes TYPE MCC MNC AREA ID as
                // v[0..4].
                String[] v = rest.split(" ");
                TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
                if (w[0].equals("serving")) {
                    GsmCellLocation here = new GsmCellLocation();
                    here.setLacAndCid(Integer.parseInt(v[1]), Integer.parseInt(v[2]));
                    shadowOf(tm).setNetworkOperator(v[0]);
                    shadowOf(tm).setCellLocation(here);
                    break;
                }
                int area = Integer.parseInt(v[3]);
                // Copies the current list so each cell step adds one more cell.
                List<CellInfo> cells = new ArrayList<>(tm.getAllCellInfo());
                // AREA becomes the LAC for gsm and wcdma and the TAC for lte and nr; the nr id is
                // parsed as a long because setNci takes a long.
                cells.add(switch (v[0]) {
                    case "gsm" -> CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc(v[1]).setMnc(v[2])
                            .setLac(area).setCid(Integer.parseInt(v[4])).build()).build();
                    case "wcdma" -> CellInfoWcdmaBuilder.newBuilder().setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setMcc(v[1]).setMnc(v[2])
                            .setLac(area).setCid(Integer.parseInt(v[4])).build()).build();
                    case "lte" -> CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc(v[1]).setMnc(v[2])
                            .setTac(area).setCi(Integer.parseInt(v[4])).build()).build();
                    case "nr" -> CellInfoNrBuilder.newBuilder().setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc(v[1]).setMnc(v[2])
                            .setTac(area).setNci(Long.parseLong(v[4])).build())
                            .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-90).build()).build();
                    // An unknown type throws before anything is added.
                    default -> throw new IllegalArgumentException("cell type " + v[0]);
                });
                shadowOf(tm).setAllCellInfo(cells);
                break;
            case "page":
                // Reads the private web view of the EmbedWebViewManager singleton and fetches the
                // object registered as "msdkEmbedWebView", so rest reaches postMessage as a page
                // script would send it.
                Object js = shadowOf((WebView) field(EmbedWebViewManager.class.getName(), "mWebView").get(EmbedWebViewManager.getInstance()))
                        .getJavascriptInterface("msdkEmbedWebView");
                Method post = js.getClass().getMethod("postMessage", String.class);
                // Lets the reflective call go through even if the interface's class is not public.
                post.setAccessible(true);
                post.invoke(js, rest);
                break;
            case "stop": InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity); break;
            case "resume": InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity); break;
            case "popup":
                // Wraps an MSDKPopupCallbackProxy subclass as the handler of a dynamic
                // IMSDKPopupWindowCallback and returns what its onComplete(int, String) recorded,
                // or null if it was never called.
                String[] got = {null};
                ((IMSDKPopupWindowCallback) Proxy.newProxyInstance(PluginExample.class.getClassLoader(), new Class<?>[]{IMSDKPopupWindowCallback.class},
                        new MSDKPopupCallbackProxy() {
                            @Override
                            public void onComplete(int action, String data) {
                                got[0] = "onComplete action=" + action + " data=" + data;
                            }
                        })).onComplete(new IMSDKPopupWindowCallback.Action(Integer.parseInt(w[1])), w.length > 2 ? w[2] : "");
                // Returns early, so popup and dns skip the idle and PermissionActivity scan below.
                return got[0];
            case "dns":
                String[] a = rest.split(" ");
                Class<?> nativeConfig = Class.forName("com.tencent.msdk.dns.core.config.NativeConfig");
                if (a[0].equals("ip")) {
                    // "-" leaves the IPv4 or IPv6 entry out.
                    IpConfig c = new IpConfig(Integer.parseInt(a[1]), a[2].equals("-") ? null : new IpConfig.IpEntry(a[2], 60),
                            a[3].equals("-") ? null : new IpConfig.IpEntry(a[3], 60));
                    return "ipFamily=" + c.ipFamily + " addresses=" + Arrays.toString(c.getAddresses());
                } else if (a[0].equals("report")) {
                    // Sets the static ids and NativeConfig's userId, then returns the report
                    // parameters built from them.
                    DnsConfig.appId = a[1];
                    DnsConfig.id = a[2];
                    field(nativeConfig.getName(), "userId").set(null, a[3]);
                    return new ReportParams(activity).buildReportParams();
                }
                // "native V": the private static setter stores a[1] and the getter's return value
                // comes back.
                Method set = nativeConfig.getDeclaredMethod("setNativeValue", String.class), get = nativeConfig.getDeclaredMethod("getNativeValue");
                AccessibleObject.setAccessible(new AccessibleObject[]{set, get}, true);
                set.invoke(null, a[1]);
                return get.invoke(null);
            // Any other command is a method name, with w[1] the plug-in and w[2] its arguments.
            default: value = call(w[0], w[1], w.length > 2 ? w[2] : "");
        }
        GameStart.idle();
        // Drains every activity started since; only PermissionActivity intents are built into
        // activities, the rest are popped and dropped.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() == null || !started.getComponent().getClassName().equals(PermissionActivity.class.getName())) continue;
            System.out.println("  PermissionActivity started: " + started.getExtras());
            // setup runs its creation so it can request permissions; it is kept for the next grant
            // or deny.
            permissionActivity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        }
        return value;
    }

    private static Object call(String method, String name, String rest) throws Exception {
        Object plugin = plugins.containsKey(name) ? plugins.get(name) : create(name);
        plugins.put(name, plugin);
        // Every call takes a new seqID, whether the method uses it or not.
        String seqID = "seq" + ++seq;
        // qrLogin on WeChatLogin gets the seqID as its first argument, so the typed arguments fill
        // the later parameters.
        if (method.equals("qrLogin") && name.equals("WeChatLogin")) rest = seqID + " " + rest;
        // The first public method with that name wins; getMethods has no fixed order, so overloads
        // may resolve either way.
        for (Method m : plugin.getClass().getMethods()) {
            Class<?>[] t = m.getParameterTypes();
            if (!m.getName().equals(method)) continue;
            // A lone MSDKBaseParams parameter gets an MSDKLoginParams filled from KEY=VALUE pairs
            // plus seqID; methodID is 137 for channelPermissionAuth, 117 for logout and 0
            // otherwise.
            if (t.length == 1 && MSDKBaseParams.class.isAssignableFrom(t[0])) {
                MSDKLoginParams params = new MSDKLoginParams();
                params.methodID = method.equals("channelPermissionAuth") ? 137 : method.equals("logout") ? 117 : 0;
                IT.fromJSON(params, pairs(rest).put("seqID", seqID));
                return m.invoke(plugin, params);
            }
            // queryFriends always gets fixed arguments with observer 202, ignoring rest.
            if (method.equals("queryFriends")) return m.invoke(plugin, "", 0, 202, false, seqID, "");
            // n counts the parameters that come from text; MSDKGroupMessage and HashMap are filled
            // with new empty instances.
            int n = (int) Arrays.stream(t).filter(c -> c != MSDKGroupMessage.class && c != HashMap.class).count();
            // Splits on spaces followed by an even number of double quotes, meaning spaces outside
            // strings; the limit n keeps the remainder in the last argument; a "b c" d gives a, "b
            // c" and d.
            String[] a = rest.isEmpty() ? new String[0] : rest.split(" (?=([^\"]*\"[^\"]*\")*[^\"]*$)", n);
            // Only CrashInterface plug-ins reject too few arguments; others get defaults.
            if (a.length < n && plugin instanceof CrashInterface) throw new IllegalArgumentException(method + " takes " + n + " arguments");
            Object[] v = new Object[t.length];
            for (int i = 0, j = 0; i < t.length; i++) {
                // A missing String gets seqID the first time and "" after that, a missing int gets
                // 201, and anything else gets null; share with just "{'type':10001}" gets (info,
                // seqID, 201).
                if (t[i] == MSDKGroupMessage.class || t[i] == HashMap.class) v[i] = t[i].getConstructor().newInstance();
                else if (j >= a.length) v[i] = t[i] == String.class ? (j++ == a.length ? seqID : "") : t[i] == int.class ? (Object) 201 : null;
                else v[i] = convert(t[i], a[j++]);
            }
            return m.invoke(plugin, v);
        }
        // No public method of that name on the plug-in.
        throw new NoSuchMethodException(name + "." + method);
    }

    /**
     * Primitives and String parse directly, MSDKFriendReqInfo takes the raw text, "-" means null,
     * and any other type is built empty and filled from JSON by IT.fromJSON.
     */
    private static Object convert(Class<?> type, String text) throws Exception {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == String.class) return text;
        if (type == MSDKFriendReqInfo.class) return new MSDKFriendReqInfo(text);
        if (text.equals("-")) return null;
        Object value = type.getConstructor().newInstance();
        IT.fromJSON(value, new JSONObject(text));
        return value;
    }

    /**
     * Tokens without '=' are skipped; the key ends at the first '=', so values may contain '=',
     * all values stay strings, and a repeated key keeps its last value.
     */
    private static JSONObject pairs(String text) throws Exception {
        JSONObject json = new JSONObject();
        for (String pair : text.split(" ")) {
            if (pair.contains("=")) json.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return json;
    }

    /**
     * Declared fields only, not inherited ones; made accessible so private statics can be read and
     * reset.
     */
    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
