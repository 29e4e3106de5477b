/*
 * Reflection helpers for an android.telephony.CellInfo passed as an Object, plus sentinel
 * constants. getCellIdentity and getCellSignalStrength each invoke the public no-argument method
 * of the same name on the runtime class. Each returns null when the method is missing, when the
 * call throws, or when the result is null or of the wrong type. Neither method keeps state.
 */
package com.tencent.gcloud.msdk.lbs.reflection;

import android.os.Build;
import android.telephony.CellSignalStrength;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;

/**
 * Reflection helpers for android.telephony.CellInfo
 * and associated constants.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class CellInfoReflection {
    /**
     * Marks a value that could not be read. It equals the failure value returned by the numeric
     * getters in the other reflection helpers.
     */
    public static final int UNAVAILABLE = Integer.MAX_VALUE;
    public static final int UNKNOWN_RSSI = 99;
    // value from CellLocation
    public static final int UNKNOWN_CID = -1;

    /**
     * @param clz class to compare with android.telephony.CellInfo
     * @return whether clz is android.telephony.CellInfo
     */
    public static boolean instanceOf(@NonNull Class clz) {
        try {
            if (clz == Class.forName("android.telephony.CellInfo")) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Nullable
    public static Object getCellIdentity(@NonNull Object cellInfo) {
        try {
            Method method = cellInfo.getClass().getMethod("getCellIdentity");
            if (method != null) {
                // Because the call goes through the runtime class, any subclass override of
                // getCellIdentity is what runs.
                Object cellIdentity = method.invoke(cellInfo);
                if (cellIdentity != null) {
                    return cellIdentity;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Nullable
    public static CellSignalStrength getCellSignalStrength(@NonNull Object cellInfo) {
        try {
            Method method = cellInfo.getClass().getMethod("getCellSignalStrength");
            if (method != null) {
                Object cellSignalStrength = method.invoke(cellInfo);
                // The instanceof check also rejects null, so a null strength returns null.
                if (cellSignalStrength instanceof CellSignalStrength) {
                    return (CellSignalStrength) cellSignalStrength;
                }
            }

        } catch (Exception e) {
            return null;
        }
        return null;
    }

}
