/*
 * Bridges a reflective proxy for the popup window callback interface to a plain abstract
 * onComplete(int, String). invoke matches calls by method name, reads the public id field of the
 * Action object passed first through reflection, and forwards that id with the second argument as
 * data.
 */
package com.tencent.gcloud.msdk.core.popup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class MSDKPopupCallbackProxy implements InvocationHandler {
    private static final String METHOD_COMPLETE = "onComplete";
    /**
     * Resolved once in the static block and stays null if the Action class or its id field cannot
     * be found.
     */
    private static Field idField;
    private static Class actionClazz;
    public static int ACTION_ERROR = -1;
    public static int ACTION_SKIP = 0;
    public static int ACTION_COMMIT = 1;
    public static int ACTION_CANCEL = 2;

    static {
        try {
            actionClazz = Class.forName("com.itop.gcloud.msdk.popup.IMSDKPopupWindowCallback$Action");
            idField = actionClazz.getField("id");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        switch (methodName) {
            case METHOD_COMPLETE: {
                // Calls with fewer than two arguments are ignored, as is every method other than
                // onComplete; invoke returns null for every call.
                if (args != null && args.length >= 2) {
                    Integer actionId = (Integer) idField.get(args[0]);
                    String data = (String) args[1];
                    onComplete(actionId, data);
                }
                break;
            }
            default:
                break;
        }
        return null;
    }

    public abstract void onComplete(int action, String data);
}
