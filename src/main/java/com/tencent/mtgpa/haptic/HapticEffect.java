/*
 * Builds a haptic effect from a metadata block and an ordered pattern of transient or continuous
 * events, and turns it into JSON. Serialisation runs top-down: the effect asks its metadata and
 * pattern for JSON, the pattern asks each event, and a continuous event asks each of its curve
 * points. Every toString wraps that walk and, on JSONException, logs and returns an empty object
 * or array instead of throwing. createOneshotVibration assembles a ready-made effect holding one
 * transient event.
 */
package com.tencent.mtgpa.haptic;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model serialised as {"Metadata": ..., "Pattern": [...]}. Constructors store values as passed;
 * the MIN/MAX constants clamp nothing in this class.
 */
public class HapticEffect {
    /**
     * Shared by the nested classes, so all their log lines carry one tag.
     */
    private static final String TAG = "MTGPA_HapticEffect";
    public static final int MIN_INTENSITY = 0;
    public static final int MAX_INTENSITY = 100;
    public static final int MIN_FREQUENCY = 0;
    public static final int MAX_FREQUENCY = 100;
    public static final int MIN_LOOP_INTERVAL = 50;
    public static final int MAX_LOOP_INTERVAL = 1000;
    /**
     * Stored in Event.mType only; model2Json writes the string form "transient" or "continuous"
     * instead of these codes.
     */
    public static final int EVENT_TYPE_TRANSIENT = 0;
    public static final int EVENT_TYPE_CONTINUOUS = 1;
    public static final int PARAMETER_INTENSITY = 0;
    public static final int PARAMETER_FREQUENCY = 1;

    /**
     * Must be non-null before serialising: a null here makes model2Json throw
     * NullPointerException, which toString does not catch.
     */
    Metadata mMetadata;
    Pattern mPattern;

    public HapticEffect(Metadata metadata, Pattern pattern) {
        mMetadata = metadata;
        mPattern = pattern;
    }

    /**
     * Yields one event at time 0 with intensity 100 and frequency 100, under metadata version 1.
     */
    public static HapticEffect createOneshotVibration() {
        return new HapticEffect(createDefaultMetadata(), createOneshotPattern());
    }

    private static Metadata createDefaultMetadata() {
        return new Metadata(1, "2021-01-01", "Auto created by HapticEffect!");
    }

    private static Pattern createOneshotPattern() {
        TransientEvent event = new TransientEvent(0, MAX_INTENSITY, MAX_FREQUENCY);
        return new Pattern().addEvent(event);
    }

    /**
     * For the one-shot effect the pattern part comes out as
     * [{"Event":{"Type":"transient","RelativeTime":0,"Parameters":{"Intensity":100,"Frequency":100}}}].
     */
    public JSONObject model2Json() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Metadata", mMetadata.model2Json());
        jsonObject.put("Pattern", mPattern.model2Json());
        return jsonObject;
    }

    @Override
    public String toString() {
        // Starting from an empty object means a failed conversion prints {} rather than null.
        JSONObject result = new JSONObject();
        try {
            result = model2Json();
        } catch (JSONException e) {
            Log.e(TAG, "convert haptic effect model to json exception!");
        }
        return result.toString();
    }

    public static class Metadata {
        int mVersion;
        String mCreated;
        String mDescription;

        public Metadata(int version, String created, String description) {
            mVersion = version;
            mCreated = created;
            mDescription = description;
        }

        public JSONObject model2Json() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Version", mVersion);
            jsonObject.put("Created", mCreated);
            jsonObject.put("Description", mDescription);
            return jsonObject;
        }

        @Override
        public String toString() {
            JSONObject result = new JSONObject();
            try {
                result = model2Json();
            } catch (JSONException e) {
                Log.e(TAG, "convert metadata model to json exception!");
            }
            return result.toString();
        }
    }

    public static class Pattern {
        /**
         * Incremented with each addEvent, so it matches mEventList.size() while only addEvent
         * changes the list; it is never written to JSON.
         */
        int mEventCount;
        List<Event> mEventList;

        public Pattern() {
            mEventCount = 0;
            mEventList = new ArrayList<>();
        }

        /**
         * Returns this so calls can be chained; a null event is accepted here but makes model2Json
         * throw NullPointerException later.
         */
        public Pattern addEvent(Event event) {
            ++mEventCount;
            mEventList.add(event);
            return this;
        }

        /**
         * Keeps insertion order and wraps each event in a one-key {"Event": ...} object; an empty
         * pattern yields [].
         */
        public JSONArray model2Json() throws JSONException {
            JSONArray jsonArray = new JSONArray();
            for (Event event : mEventList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Event", event.model2Json());
                jsonArray.put(jsonObject);
            }
            return jsonArray;
        }

        @Override
        public String toString() {
            JSONArray result = new JSONArray();
            try {
                result = model2Json();
            } catch (JSONException e) {
                Log.e(TAG, "convert pattern model to json exception!");
            }
            return result.toString();
        }
    }

    /**
     * Shared fields for both event kinds; each subclass sets mType and writes only the fields its
     * kind uses.
     */
    public static abstract class Event {
        int mType;
        int mRelativeTime;
        int mIntensity;
        int mFreq;
        int mDuration;

        abstract JSONObject model2Json() throws JSONException;
    }

    public static final class TransientEvent extends Event {
        public TransientEvent(int relativeTime, int intensity, int freq) {
            mType = EVENT_TYPE_TRANSIENT;
            mRelativeTime = relativeTime;
            mIntensity = intensity;
            mFreq = freq;
            // Duration is fixed at 0 and left out of this event's JSON.
            mDuration = 0;
        }

        /**
         * Writes intensity and frequency under a nested "Parameters" object rather than at the top
         * level.
         */
        @Override
        public JSONObject model2Json() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Type", "transient");
            jsonObject.put("RelativeTime", mRelativeTime);
            JSONObject parameterObject = new JSONObject();
            parameterObject.put("Intensity", mIntensity);
            parameterObject.put("Frequency", mFreq);
            jsonObject.put("Parameters", parameterObject);
            return jsonObject;
        }

        @Override
        public String toString() {
            JSONObject result = new JSONObject();
            try {
                result = model2Json();
            } catch (JSONException e) {
                Log.e(TAG, "convert transient event model to json exception!");
            }
            return result.toString();
        }
    }

    public static class ContinuousEvent extends Event {
        List<CurvePoint> mPointList;
        /**
         * Counts points the same way mEventCount counts events and is likewise not serialised.
         */
        int mPointNum;

        public ContinuousEvent(int relativeTime, int duration, int intensity, int freq) {
            mType = EVENT_TYPE_CONTINUOUS;
            mRelativeTime = relativeTime;
            mDuration = duration;
            mIntensity = intensity;
            mFreq = freq;
            mPointList = new ArrayList<>();
            mPointNum = 0;
        }

        /**
         * Points are appended unsorted and serialised in the order added; intensity is a double
         * here, unlike the integer intensity of events.
         */
        public ContinuousEvent addCurvePoint(int time, double intensity, int freq) {
            ++mPointNum;
            mPointList.add(new CurvePoint(time, intensity, freq));
            return this;
        }

        /**
         * Unlike the transient form, this also writes "Duration" and a "Curve" array beside
         * intensity and frequency.
         */
        @Override
        public JSONObject model2Json() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Type", "continuous");
            jsonObject.put("RelativeTime", mRelativeTime);
            jsonObject.put("Duration", mDuration);
            JSONObject parameterObject = new JSONObject();
            parameterObject.put("Intensity", mIntensity);
            parameterObject.put("Frequency", mFreq);
            // An event with no curve points still writes "Curve": [].
            JSONArray pointArray = new JSONArray();
            for (CurvePoint point : mPointList) {
                pointArray.put(point.model2Json());
            }
            parameterObject.put("Curve", pointArray);
            jsonObject.put("Parameters", parameterObject);
            return jsonObject;
        }

        @Override
        public String toString() {
            JSONObject result = new JSONObject();
            try {
                result = model2Json();
            } catch (JSONException e) {
                Log.e(TAG, "convert continuous event model to json exception!");
            }
            return result.toString();
        }

        /**
         * One sample of the continuous curve, with its time, intensity and frequency.
         */
        public static class CurvePoint {
            int mTime;
            double mIntensity;
            int mFreq;

            public CurvePoint(int time, double intensity, int freq) {
                mTime = time;
                mIntensity = intensity;
                mFreq = freq;
            }

            /**
             * Intensity is written as a JSON number that may be fractional, for example 0.5.
             */
            public JSONObject model2Json() throws JSONException {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Time", mTime);
                jsonObject.put("Intensity", mIntensity);
                jsonObject.put("Frequency", mFreq);
                return jsonObject;
            }

            @Override
            public String toString() {
                JSONObject result = new JSONObject();
                try {
                    result = model2Json();
                } catch (JSONException e) {
                    Log.e(TAG, "convert curve point model to json exception!");
                }
                return result.toString();
            }
        }
    }
}
