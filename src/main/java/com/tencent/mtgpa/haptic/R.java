package com.tencent.mtgpa.haptic;

public final class R {
    private R(){
    }
}
