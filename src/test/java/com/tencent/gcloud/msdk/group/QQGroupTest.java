/*
 * Checks the argument checks of every public QQGroup method listed in METHODS, under Robolectric.
 * With every field filled, each listed method must return 1 and post no callback. With one
 * required field left empty, it must return 0 and post a callback holding observer 301, that
 * method's own code and result code 11. call builds the arguments by reflection, so fields added
 * to MSDKUnionInfo or MSDKGroupInfo are filled too. Each test runs PluginExample.launch before
 * obtaining the plug-in from PluginExample.create.
 */
package com.tencent.gcloud.msdk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.gcloud.msdk.PluginExample;
import com.tencent.gcloud.msdk.api.group.MSDKGroupInfo;
import com.tencent.gcloud.msdk.api.group.MSDKGroupMessage;
import com.tencent.gcloud.msdk.api.group.MSDKUnionInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class QQGroupTest {
    /** Each method with the code of its answer to a missing argument, and the arguments it needs. */
    private static final String[][] METHODS = {
            {"createGroup", "311", "unionID unionName zoneID roleID"},
            {"bindGroup", "312", "unionID zoneID roleID groupID groupName"},
            {"getGroupList", "-", ""},
            {"getGroupState", "314", "unionID zoneID"},
            {"joinGroup", "315", "unionID zoneID roleID groupID"},
            {"unbindGroup", "316", "unionID unionName zoneID roleID"},
            {"remindToBindGroup", "317", "unionID zoneID roleID leaderID leaderRoleID"},
            {"sendGroupMessage", "318", "unionID"},
            {"getGroupRelation", "319", "groupID"},
    };

    /** The method called with complete arguments but for the one named, which is empty. */
    private static int call(QQGroup group, String method, String missing) throws Exception {
        MSDKUnionInfo u = new MSDKUnionInfo();
        MSDKGroupInfo g = new MSDKGroupInfo();
        // Each public field of both argument objects gets its own name plus "1", so unionID
        // becomes "unionID1". Every empty-field check then passes except for the field named by
        // missing. An empty missing matches no field name, so it leaves all fields filled.
        for (Object o : new Object[]{u, g}) {
            for (Field f : o.getClass().getFields()) f.set(o, f.getName().equals(missing) ? "" : f.getName() + "1");
        }
        // Methods are matched by name alone, so the first public method with that name is called
        // whatever its parameters.
        for (Method m : QQGroup.class.getMethods()) {
            Class<?>[] t = m.getParameterTypes();
            Object[] v = new Object[t.length];
            for (int i = 0; i < t.length; i++) {
                // Arguments are chosen by parameter type, and any type other than the two info
                // classes or String gets a new MSDKGroupMessage.
                v[i] = t[i] == MSDKUnionInfo.class ? u : t[i] == MSDKGroupInfo.class ? g : t[i] == String.class ? "s1" : new MSDKGroupMessage();
            }
            // The cast unboxes the result, so the method must return int or Integer; an exception
            // thrown inside it reaches the test wrapped by invoke.
            if (m.getName().equals(method)) return (int) m.invoke(group, v);
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    public void eachMethodWithCompleteArgumentsReturns1() throws Exception {
        PluginExample.launch();
        QQGroup group = (QQGroup) PluginExample.create("QQGroup");
        // The method name is the assertion message, so a failure names the method that did not
        // return 1.
        for (String[] m : METHODS) assertEquals(m[0], 1, call(group, m[0], ""));
        assertTrue(PluginExample.callbacks().isEmpty());
    }

    @Test
    public void eachMissingArgumentReturns0AndAnswers301WithTheMethodsCode() throws Exception {
        PluginExample.launch();
        QQGroup group = (QQGroup) PluginExample.create("QQGroup");
        for (String[] m : METHODS) {
            // getGroupList has no required fields and is skipped, because "".split(" ") gives one
            // empty name, which call would treat as "nothing missing".
            for (String field : m[2].isEmpty() ? new String[0] : m[2].split(" ")) {
                assertEquals(m[0] + " " + field, 0, call(group, m[0], field));
                JSONObject ret = PluginExample.lastCallback();
                // The three numbers are joined so a failure shows them together; createGroup with
                // unionID empty must give "301 311 11".
                assertEquals(m[0] + " " + field, "301 " + m[1] + " 11", ret.getInt("observerID") + " " + ret.getInt("methodNameID") + " " + ret.getInt("retCode"));
            }
        }
    }
}
