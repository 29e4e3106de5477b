/*
 * Reads the dBm value from a CellSignalStrength passed as an Object, by invoking its public getDbm
 * method through reflection. A missing method, a failed call, a result that is not an Integer, or
 * a null argument (whose getClass call throws inside the try) all yield Integer.MAX_VALUE, the
 * same value that CellInfoReflection.UNAVAILABLE holds.
 */
package com.tencent.gcloud.msdk.lbs.reflection;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;

/**
 * Reflection helpers for android.telephony.CellSignalStrength.
 *
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class CellSignalStrengthReflection {
    /**
     *
     * @param cellSignalStrength an android.telephony.CellSignalStrength
     * @return Integer
     */
    public static int getDbm(Object cellSignalStrength) {
        try {
            Method method = cellSignalStrength.getClass().getMethod("getDbm");
            if (method != null) {
                Object result = method.invoke(cellSignalStrength);
                if (result instanceof Integer) {
                    return (int)result;
                }
            }

        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
        return Integer.MAX_VALUE;
    }
}
