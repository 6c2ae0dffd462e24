package com.nd.smartcan.selfimageloader;

public final class R {
    public R() {
    }
}
