/*
 * Reads fields of an android.telephony.CellIdentityNr that callers pass as a plain Object, using
 * reflection. Each getter looks up a public no-argument method by name on the object's runtime
 * class, invokes it, and returns the result only when it has the expected boxed type. Any failure
 * is swallowed: string getters then return null, and numeric getters return Integer.MAX_VALUE.
 * instanceOf lets a caller confirm the class before using the getters, and the class keeps no
 * state.
 */
package com.tencent.gcloud.msdk.lbs.reflection;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;

/**
 * Reflection helpers for android.telephony.CellIdentityNr.
 */
@RequiresApi(Build.VERSION_CODES.Q)
public class CellIdentityNrReflection {
    /**
     * @param clz class to compare with android.telephony.CellIdentityNr
     * @return whether clz is android.telephony.CellIdentityNr
     */
    public static boolean instanceOf(@NonNull Class clz) {
        try {
            // If the class cannot be loaded, Class.forName throws, and the catch turns that into
            // false.
            if (clz == Class.forName("android.telephony.CellIdentityNr")) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Nullable
    public static String getMccString(@NonNull Object cellIdentityNr) {
        try {
            // getMethod finds only public methods, including inherited ones. A missing name throws
            // NoSuchMethodException and ends in the catch.
            Method method = cellIdentityNr.getClass().getMethod("getMccString");
            if (method != null) {
                Object result = method.invoke(cellIdentityNr);
                // A result that is not a String, including null, falls through to the final null
                // return.
                if (result instanceof String) {
                    return (String) result;
                }
            }

        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Nullable
    public static String getMncString(@NonNull Object cellIdentityNr) {
        try {
            Method method = cellIdentityNr.getClass().getMethod("getMncString");
            if (method != null) {
                Object result = method.invoke(cellIdentityNr);
                if (result instanceof String) {
                    return (String) result;
                }
            }

        } catch (Exception e) {
            return null;
        }
        return null;
    }


    public static int getTac(@NonNull Object cellIdentityNr) {
        try {
            Method method = cellIdentityNr.getClass().getMethod("getTac");
            if (method != null) {
                Object result = method.invoke(cellIdentityNr);
                // Checking for Integer before unboxing avoids a ClassCastException, or a
                // NullPointerException from a null result.
                if (result instanceof Integer) {
                    return (int) result;
                }
            }

        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
        return Integer.MAX_VALUE;
    }

    public static long getNci(@NonNull Object cellIdentityNr) {
        try {
            Method method = cellIdentityNr.getClass().getMethod("getNci");
            if (method != null) {
                Object result = method.invoke(cellIdentityNr);
                if (result instanceof Long) {
                    return (long) result;
                }
            }

        } catch (Exception e) {
            // The failure value is Integer.MAX_VALUE widened to long, which is 2147483647, not
            // Long.MAX_VALUE.
            return Integer.MAX_VALUE;
        }
        return Integer.MAX_VALUE;
    }

}
