package com.nd.sdp.android.mafimplement;

public final class R {
}
