// Stand-in for MSDK's popup window callback: the popup answers with onComplete(action, data).
package com.itop.gcloud.msdk.popup;

public interface IMSDKPopupWindowCallback {
    void onComplete(Action action, String data);

    class Action {
        public int id;

        public Action(int id) {
            this.id = id;
        }
    }
}
