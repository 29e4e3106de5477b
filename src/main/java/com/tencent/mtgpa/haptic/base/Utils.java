/*
 * Constants for HE haptic pattern files: key names for metadata, pattern, event and curve-point
 * fields, the two event type names, the ".he" suffix and numeric limits on duration, event count,
 * amplitude and scale. Two helpers check a path, first by its suffix and then by whether it exists
 * on disk.
 */
package com.tencent.mtgpa.haptic.base;

import android.text.TextUtils;

import java.io.File;

public class Utils {

    public static final String HE_EVENT_TYPE_TRANSIENT_NAME = "transient";
    public static final String HE_EVENT_TYPE_CONTINUOUS_NAME = "continuous";

    // HE file keys
    public static final String HE_METADATA_KEY = "Metadata";
    public static final String HE_METADATA_VERSION_KEY = "Version";
    public static final String HE_METADATA_DESCRIPTION_KEY = "Description";
    public static final String HE_METADATA_CREATED_KEY = "Created";

    public static final String HE_PATTERN_KEY = "Pattern";
    public static final String HE_EVENT_KEY = "Event";
    public static final String HE_EVENT_TYPE_KEY = "Type";
    public static final String HE_EVENT_RELATIVE_TIME_KEY = "RelativeTime";
    public static final String HE_EVENT_PARAMETERS_KEY = "Parameters";
    public static final String HE_EVENT_DURATION_KEY = "Duration";
    public static final String HE_EVENT_FREQUENCY_KEY = "Frequency";
    public static final String HE_EVENT_INTENSITY_KEY = "Intensity";
    public static final String HE_EVENT_CURVE_KEY = "Curve";
    public static final String HE_EVENT_CURVE_POINT_TIME_KEY = "Time";
    public static final String HE_EVENT_CURVE_POINT_INTENSITY_KEY = "Intensity";
    public static final String HE_EVENT_CURVE_POINT_FREQUENCY_KEY = "Frequency";

    public static final String FILE_SUFFIX = ".he";

    public static final int MAX_DURATION = 30000;
    public static final int MAX_EVENT_COUNT = 16;
    public static final int MIN_AMPLITUDE_VALUE = 0;
    public static final int MAX_AMPLITUDE_VALUE = 255;
    public static final int MAX_SCALE = 100;

    public static final int HE_PATTERN_PLAYER_DEFAULT_STOP_DURATION = 50;

    public static boolean fileMatchSuffix(String path, String suffix) {
        // Null, empty or whitespace-only paths give false. Only the path is lower-cased, so the
        // suffix must be lower case: " a.HE " trims to "a.he" and matches ".he", but ".HE" never
        // matches anything.
        return !(TextUtils.isEmpty(path) || TextUtils.isEmpty(path.trim())) && path.trim().toLowerCase().endsWith(suffix);
    }

    public static boolean validatePath(String path, String suffix) {
        if (!fileMatchSuffix(path, suffix)) {
            return false;
        }
        // Reached only after the suffix check passes; File.exists() is also true for a directory
        // with that name.
        return new File(path).exists();
    }
}
