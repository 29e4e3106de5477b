/*
 * Declares an empty public class with no fields or methods.
 */
package com.tencent.gcloud.msdk.lbs.reflection;

public class CellInfoTdscdmaReflection {
}
