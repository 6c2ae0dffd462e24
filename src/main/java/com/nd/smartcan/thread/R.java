package com.nd.smartcan.thread;

public final class R {
    public R() {
    }
}
