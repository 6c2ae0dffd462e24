package com.nd.sdp.android.support;

public final class R {
}
