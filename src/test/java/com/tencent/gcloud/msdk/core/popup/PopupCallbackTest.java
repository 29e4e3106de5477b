/*
 * Checks that a dynamic IMSDKPopupWindowCallback whose handler is an MSDKPopupCallbackProxy
 * subclass passes each onComplete's Action to the subclass as an int id, with the data string
 * unchanged.
 */
package com.tencent.gcloud.msdk.core.popup;

import static org.junit.Assert.assertEquals;

import com.itop.gcloud.msdk.popup.IMSDKPopupWindowCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class PopupCallbackTest {
    @Test
    public void popupAnswerReachesTheSubclassAsActionIdAndData() {
        StringBuilder got = new StringBuilder();
        IMSDKPopupWindowCallback popup = (IMSDKPopupWindowCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMSDKPopupWindowCallback.class}, new MSDKPopupCallbackProxy() {
                    @Override
                    public void onComplete(int action, String data) {
                        got.append(action).append(' ').append(data).append(';');
                    }
                });
        popup.onComplete(new IMSDKPopupWindowCallback.Action(MSDKPopupCallbackProxy.ACTION_COMMIT), "{\"k\":1}");
        popup.onComplete(new IMSDKPopupWindowCallback.Action(MSDKPopupCallbackProxy.ACTION_CANCEL), "");
        // The expected text has 1 and 2 as the ids of ACTION_COMMIT and ACTION_CANCEL, in call
        // order, and the empty data kept as empty.
        assertEquals("1 {\"k\":1};2 ;", got.toString());
    }
}
