package com.tencent.mtgpa.haptic;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.tencent.mtgpa.haptic.base.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays HE effects on the device vibrator, each as one waveform (API 26 and up). The vibrator has
 * no frequency control here, so Frequency is read past; intensities become amplitudes.
 */
public class HapticPlayer {
    private static final String TAG = "MTGPA_HapticPlayer";

    private final Vibrator mVibrator;
    private final int mMaxVersion;
    // Built by play: step lengths in ms, their amplitudes, and where the waveform ends so far.
    private final List<Long> mTimings = new ArrayList<>();
    private final List<Integer> mAmplitudes = new ArrayList<>();
    private int mEnd;

    private HapticPlayer(Context context, int maxVersion) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mMaxVersion = maxVersion;
    }

    /**
     * maxVersion is the newest HE format (Metadata Version) the player reads.
     */
    public static HapticPlayer create(Context context, int maxVersion) {
        return new HapticPlayer(context, maxVersion);
    }

    /**
     * effect is the HE JSON itself or the path of an existing .he file holding it.
     */
    public synchronized void play(String effect) {
        try {
            String json = Utils.validatePath(effect, Utils.FILE_SUFFIX)
                    ? new String(Files.readAllBytes(new File(effect).toPath()), StandardCharsets.UTF_8) : effect;
            build(new JSONObject(json));
        } catch (Exception e) {
            Log.e(TAG, "can't read haptic effect: " + e);
            return;
        }
        if (mVibrator == null || !mVibrator.hasVibrator() || mTimings.isEmpty()) {
            Log.w(TAG, "nothing to play");
            return;
        }
        long[] timings = new long[mTimings.size()];
        int[] amplitudes = new int[timings.length];
        for (int i = 0; i < timings.length; i++) {
            timings[i] = mTimings.get(i);
            amplitudes[i] = mAmplitudes.get(i);
        }
        mVibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
    }

    /**
     * Lays the first MAX_EVENT_COUNT events out in time, cut at MAX_DURATION. A transient event
     * lasts HE_PATTERN_PLAYER_DEFAULT_STOP_DURATION ms; a continuous one lasts its Duration, at
     * each curve point's intensity (times the event's) averaged with the next point's.
     */
    private void build(JSONObject he) throws JSONException {
        mTimings.clear();
        mAmplitudes.clear();
        mEnd = 0;
        int version = he.getJSONObject(Utils.HE_METADATA_KEY).getInt(Utils.HE_METADATA_VERSION_KEY);
        if (version > mMaxVersion) {
            throw new JSONException("unsupported version " + version);
        }
        JSONArray pattern = he.getJSONArray(Utils.HE_PATTERN_KEY);
        for (int i = 0; i < Math.min(pattern.length(), Utils.MAX_EVENT_COUNT); i++) {
            JSONObject event = pattern.getJSONObject(i).getJSONObject(Utils.HE_EVENT_KEY);
            String type = event.getString(Utils.HE_EVENT_TYPE_KEY);
            int start = event.getInt(Utils.HE_EVENT_RELATIVE_TIME_KEY);
            JSONObject params = event.getJSONObject(Utils.HE_EVENT_PARAMETERS_KEY);
            double level = params.getDouble(Utils.HE_EVENT_INTENSITY_KEY) / Utils.MAX_SCALE;
            if (Utils.HE_EVENT_TYPE_TRANSIENT_NAME.equals(type)) {
                step(start, start + Utils.HE_PATTERN_PLAYER_DEFAULT_STOP_DURATION, level);
                continue;
            }
            if (!Utils.HE_EVENT_TYPE_CONTINUOUS_NAME.equals(type)) {
                throw new JSONException("unknown event type " + type);
            }
            int end = start + event.getInt(Utils.HE_EVENT_DURATION_KEY);
            JSONArray curve = params.optJSONArray(Utils.HE_EVENT_CURVE_KEY);
            if (curve == null || curve.length() == 0) {
                step(start, end, level);
                continue;
            }
            for (int p = 0; p < curve.length(); p++) {
                JSONObject point = curve.getJSONObject(p);
                JSONObject next = p + 1 < curve.length() ? curve.getJSONObject(p + 1) : point;
                int to = next == point ? end : start + next.getInt(Utils.HE_EVENT_CURVE_POINT_TIME_KEY);
                step(start + point.getInt(Utils.HE_EVENT_CURVE_POINT_TIME_KEY), Math.min(to, end),
                        level * (point.getDouble(Utils.HE_EVENT_CURVE_POINT_INTENSITY_KEY)
                                + next.getDouble(Utils.HE_EVENT_CURVE_POINT_INTENSITY_KEY)) / 2);
            }
        }
    }

    /**
     * Adds [from, to) at level (0 to 1) after a silent gap; what overlaps the waveform so far or
     * lies past MAX_DURATION is dropped.
     */
    private void step(int from, int to, double level) {
        from = Math.max(from, mEnd);
        to = Math.min(to, Utils.MAX_DURATION);
        if (to <= from) {
            return;
        }
        if (from > mEnd) {
            mTimings.add((long) (from - mEnd));
            mAmplitudes.add(Utils.MIN_AMPLITUDE_VALUE);
        }
        mTimings.add((long) (to - from));
        mAmplitudes.add(Math.max(Utils.MIN_AMPLITUDE_VALUE,
                Math.min(Utils.MAX_AMPLITUDE_VALUE, (int) Math.round(level * Utils.MAX_AMPLITUDE_VALUE))));
        mEnd = to;
    }
}
