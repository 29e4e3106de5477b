package com.tencent.gcloud.msdk.crash.bugly;

public final class R {
    public static final class string {
        public static final int app_name = 2131492903;

        private string() {
        }
    }

    private R() {
    }
}
