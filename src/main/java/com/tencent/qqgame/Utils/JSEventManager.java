/*
 * Sends native events to the script layer by building one line of JavaScript that emits the event
 * on cc.game and evaluating it on the GL thread. dispatchNavigationBarHeightChanged packs the bar
 * heights into JSON and goes through dispatchEvent, sending nothing while the activity is paused.
 */
package com.tencent.qqgame.Utils;

import com.tencent.qqgame.xqwza.AppActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class JSEventManager {

    /**
     * The JSON is placed inside single quotes, so listeners get it as a string to parse; the guard
     * makes the script a no-op when cc or cc.game is absent.
     */
    public static void dispatchEvent(String eventName, JSONObject data) {
        final String jsCode = String.format("window[\"cc\"] && cc.game && cc.game.emit('%s', '%s');", eventName, data.toString());
        Log.i("jsEvent,call code:",jsCode);
        // Evaluation is queued on the GL thread where the script engine runs, so this can be
        // called from any thread.
        AppActivity.mInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d("evalString","Cocos2dxJavascriptJavaBridge.evalString begin");
                Cocos2dxJavascriptJavaBridge.evalString(
                       jsCode
                );
                Log.i("evalString","Cocos2dxJavascriptJavaBridge.evalString end!!");

            }
        });

    }

    /**
     * Example: topBarHeight 40 and bottomBarHeight 96 send height 96, safeTopHeight 40 and
     * safeBottomHeight 96; height repeats the bottom value.
     */
    public static void dispatchNavigationBarHeightChanged(int topBarHeight,int bottomBarHeight){
        // While paused the event is dropped, so the script side keeps its last value until a later
        // call.
        if (AppActivity.mInstance.isPaused()){
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("height",bottomBarHeight);
            jsonObject.put("safeTopHeight",topBarHeight);
            jsonObject.put("safeBottomHeight",bottomBarHeight);
        }catch ( Exception e){
            e.printStackTrace();
            return;
        }
        dispatchEvent(JSEvents.NAVIGATION_BAR_HEIGHT_CHANGED,jsonObject);

    }
}
