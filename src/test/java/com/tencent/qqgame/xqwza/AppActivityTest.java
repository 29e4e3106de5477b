/*
 * Checks AppActivity's start and window behaviour: orientation, theme, the splash overlay,
 * keep-screen-on, the back key, and the script events that report the safe-area and navigation bar
 * heights. Before each test Robolectric's system UI is switched to show a status bar and a
 * three-button navigation bar, so the insets are non-zero, and after each test it is switched back
 * to none. Script calls are read back from the log tag that the JavaScript bridge writes to.
 */
package com.tencent.qqgame.xqwza;

import static android.view.View.*;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /** The device shows a status bar and a navigation bar (Robolectric's shows none). */
    @Before
    public void showBars() throws Exception {
        bars("STANDARD_STATUS_BAR", "THREE_BUTTON_NAVIGATION");
    }

    @After
    public void hideBars() throws Exception {
        // The bar behaviour belongs to the default display's system UI, which outlives a single
        // test, so it is set back here.
        bars("NO_STATUS_BAR", "NO_NAVIGATION_BAR");
    }

    private static void bars(String status, String navigation) throws Exception {
        // SystemUi and its nested behaviour enums are reached by name and reflection. The names
        // passed in must match static fields of SystemUi.
        Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
        callInstanceMethod(callStaticMethod(ui, "systemUiForDefaultDisplay"), "setBehavior",
                ClassParameter.from(Class.forName(ui.getName() + "$StatusBarBehavior"), getStaticField(ui, status)),
                ClassParameter.from(Class.forName(ui.getName() + "$NavigationBarBehavior"), getStaticField(ui, navigation)));
    }

    private static List<String> scripts(String part) {
        return GameStart.logs("Cocos2dxJavascriptJavaBridge").stream().filter(m -> m.contains(part)).collect(Collectors.toList());
    }

    private static String heights(int top, int bottom) {
        // Builds the exact script that a height change should emit. The navigation bar height
        // fills both height and safeBottomHeight, so heights(0, 48) means a 48-high bar with no
        // top inset.
        return "window[\"cc\"] && cc.game && cc.game.emit('NavigationBarHeightChanged', '{\"height\":" + bottom
                + ",\"safeTopHeight\":" + top + ",\"safeBottomHeight\":" + bottom + "}');";
    }

    private static void assertSplash(AppActivity a, boolean shown) {
        ViewGroup container = a.getContentView();
        // With the splash shown the content view has two children, with the splash image on top;
        // without it there is only one.
        assertEquals(shown ? 2 : 1, container.getChildCount());
        View top = container.getChildAt(container.getChildCount() - 1);
        if (shown) assertEquals(R.drawable.splash2, shadowOf(((ImageView) top).getDrawable()).getCreatedFromResId());
        // The GL view's background is white behind the splash and transparent once the splash is
        // hidden.
        assertEquals(shown ? Color.WHITE : Color.TRANSPARENT, ((ColorDrawable) a.getGLSurfaceView().getBackground()).getColor());
    }

    @Test
    public void startShowsSplashKeepsScreenOnAndSendsBarHeightsOnlyWhenChanged() throws Exception {
        AppActivity a = GameStart.launch(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(R.style.LoadGameTheme, (int) shadowOf(a).callGetThemeResId());
        assertSplash(a, true);
        assertNotEquals(0, a.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        assertSame(a, MSDKPlatform.getActivity());
        // The navigation bar shows at first; the immersive mode set after the event hides it.
        assertEquals(List.of(heights(0, 48), heights(0, 0)), scripts("NavigationBarHeightChanged"));
        // A new layout with unchanged insets must not send a third event.
        a.getContentView().requestLayout();
        GameStart.idle();
        assertEquals(2, scripts("NavigationBarHeightChanged").size());
    }

    @Test
    public void hotUpdateCheckRunsOnlyWhileSplashStaysUpTenSeconds() throws Exception {
        AppActivity a = GameStart.launch(true);
        // Ten seconds of real time and of looper time let the splash timer fire while the splash
        // is still up.
        GameStart.run(a, "wait 10000");
        assertTrue(GameStart.logs("native").contains("jniHotUpdateResCheck()"));
        GameStart.run(a, "JSBNativeUtils.hideSplash");
        assertSplash(a, false);
        GameStart.run(a, "JSBNativeUtils.showSplash");
        assertSplash(a, true);
        GameStart.run(a, "JSBNativeUtils.hideSplash");
        // The log is cleared so that the native calls during the second wait can be checked on
        // their own.
        ShadowLog.clear();
        GameStart.run(a, "wait 10000");
        // With the splash hidden, the timer is expected to log its check but make no native call.
        assertTrue(GameStart.logs("SplashManager").contains("SplashManager, check splash2 show"));
        assertEquals(List.of(), GameStart.logs("native"));
    }

    @Test
    public void backGoesToScriptsAndAfterFinishNewActivityFinishesAtOnce() throws Exception {
        AppActivity a = GameStart.launch(true);
        GameStart.run(a, "back");
        assertEquals(List.of("fdk && fdk.$SceneFrame && fdk.$SceneFrame.onKeyBackReleased();"), scripts("onKeyBack"));
        assertFalse(a.isFinishing());
        // After finish, a newly created AppActivity is expected to be finishing straight away,
        // until launch resets the app's statics.
        a.finish();
        assertTrue(Robolectric.buildActivity(AppActivity.class).create().get().isFinishing());
    }

    @Test
    public void statusBarModeFollowsIndexAndNewTopInsetReachesScripts() throws Exception {
        AppActivity a = GameStart.launch(true);
        View decor = a.getWindow().getDecorView();
        // bar masks the flags that the status bar modes change; immersive is the part that every
        // mode is expected to keep.
        int immersive = SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        int bar = immersive | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        // Mode 0 shows a transparent status bar, so the top inset becomes non-zero.
        GameStart.run(a, "JSBNativeUtils.setStatusBarMode 0");
        assertEquals(0, a.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
        assertEquals(Color.TRANSPARENT, a.getWindow().getStatusBarColor());
        assertEquals(immersive, decor.getSystemUiVisibility() & bar);
        int top = decor.getRootWindowInsets().getSystemWindowInsetTop();
        assertTrue(top > 0);

        // Mode 2 is expected to be mode 0 plus light status bar icons.
        GameStart.run(a, "JSBNativeUtils.setStatusBarMode 2");
        assertEquals(immersive | SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility() & bar);

        // Mode 1 hides the status bar. The expected events show the top inset sent once for mode 0
        // and then cleared again.
        GameStart.run(a, "JSBNativeUtils.setStatusBarMode 1");
        assertEquals(FLAG_FULLSCREEN, a.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
        assertEquals(immersive | SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & bar);
        assertEquals(List.of(heights(0, 48), heights(0, 0), heights(top, 0), heights(0, 0)),
                scripts("NavigationBarHeightChanged"));
    }
}
