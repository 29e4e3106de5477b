/*
 * Wraps the platform text-to-speech engine for the script layer. The constructor starts the
 * engine, whose initialisation completes later in onInit; until that succeeds with Chinese
 * available, _bInited stays false and speak, stopSpeak, setPitch and setSpeed return at once. When
 * an utterance finishes, its id is sent back to the script layer on the GL thread, except for the
 * reserved id _NONE_CB. destroy stops and releases the engine, after which every call is ignored.
 */
package com.tencent.qqgame.Utils;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class TTSUtils {
    private TextToSpeech _tTTSInst = null;
    /**
     * Reused for each speak call; only the volume key is set, always to 1.
     */
    private Bundle _tParams = null;

    /**
     * Set true only in onInit and checked before every engine call.
     */
    private boolean _bInited = false;
    private Context _tContext = null;

    public TTSUtils(Context context) {
        _tParams = new Bundle();
        _tContext = context;

        initTTSEngine();
    }

    /**
     * _bInited is cleared first, so later calls return early instead of touching the released
     * engine.
     */
    public void destroy() {
        if (_tTTSInst == null) {
            return;
        }

        _bInited = false;

        _tTTSInst.stop();
        _tTTSInst.shutdown();
        _tTTSInst = null;
    }

    /**
     * QUEUE_FLUSH drops anything playing or queued, so only the newest message is heard. speed is
     * a rate multiplier where 1.0 is normal and 1.5 is half again as fast.
     */
    public void speak(String utteranceId, String msg, float speed) {
        if (!_bInited){
            return;
        }

        setSpeed(speed);
        _tParams.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1);

        _tTTSInst.speak(msg, TextToSpeech.QUEUE_FLUSH, _tParams, utteranceId);
    }

    public void stopSpeak() {
        if (!_bInited){
            return;
        }

        if (_tTTSInst.isSpeaking()) {
            _tTTSInst.stop();
        }
    }

    public void setPitch(float pitch)
    {
        if (!_bInited){
            return;
        }

        _tTTSInst.setPitch(pitch);
    }

    public void setSpeed(float speed)
    {
        if (!_bInited){
            return;
        }

        _tTTSInst.setSpeechRate(speed);
    }

    private void initTTSEngine() {
        TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = _tTTSInst.setLanguage(Locale.CHINESE);
                    // Any other setLanguage result, such as missing data or an unsupported
                    // language, leaves the engine unusable and shows the failure toast.
                    if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE) {
                        _bInited = true;
                    }
                }

                if (!_bInited) {
                    Toast.makeText(_tContext, "TTS初始化失败", Toast.LENGTH_SHORT).show();
                }
            }
        };

        _tTTSInst = new TextToSpeech(_tContext, initListener);
        initTTSEngineListener();
    }

    private void initTTSEngineListener() {
        _tTTSInst.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            // Progress callbacks arrive off the GL thread, so the script callback is posted with
            // runOnGLThread.
            @Override
            public void onDone(final String utteranceId) {
                System.out.println("utteranceId: " + utteranceId);

                // 部分cb函数不需要回传给js层，不做响应
                final String noCBHandleSign = "_NONE_CB";
                if (utteranceId.equals(noCBHandleSign)) {
                    return;
                }

                //utteranceId 就是播放语音时传入的 utteranceId
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The id goes inside double quotes as the only argument, and the guard
                        // makes the call a no-op when fdk or its TTS manager is absent.
                        Cocos2dxJavascriptJavaBridge.evalString(
                            String.format(
                                "fdk && fdk.$TTSManager && fdk.$TTSManager.onNativeTTSCallBackHandle(\"%s\")",
                                utteranceId));
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {

            }
        });
    }
}
