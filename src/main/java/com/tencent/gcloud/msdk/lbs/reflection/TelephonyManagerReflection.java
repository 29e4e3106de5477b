/*
 * Fetches the neighboring-cell list from a TelephonyManager by looking up its public
 * getNeighboringCellInfo method at run time and invoking it. If the method is absent, that
 * surfaces as a caught exception rather than a link error. Any exception, a null manager, a null
 * result or a result that is not a List gives null.
 */
package com.tencent.gcloud.msdk.lbs.reflection;

import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Reflection class to android.telephony.TelephonyManager.
 *
 */
public class TelephonyManagerReflection {

    /**
     * Calls android.telephony.TelephonyManager.getNeighboringCellInfo by reflection.
     *
     * @param telephonyManager telephonymanager
     * @return null / List of NeighboringCellInfo
     */

    @Nullable
    public static List<NeighboringCellInfo> getNeighboringCellInfo(@NonNull TelephonyManager telephonyManager) {
        // This covers callers that pass null despite the annotation; they get null back.
        if (telephonyManager != null) {
            try {
                Method neighbors = telephonyManager.getClass().getMethod("getNeighboringCellInfo");
                if (neighbors != null) {
                    Object list = neighbors.invoke(telephonyManager);
                    // The cast is unchecked: the elements are assumed to be NeighboringCellInfo
                    // and are never inspected.
                    if (list != null && (list instanceof List)) {
                        @SuppressWarnings("unchecked")
                        List<NeighboringCellInfo> infoList = (List<NeighboringCellInfo>) list;
                        return infoList;
                    }
                }

            } catch (Exception e) {
            }
        }
        return null;
    }

}
