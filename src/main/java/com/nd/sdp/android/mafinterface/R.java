package com.nd.sdp.android.mafinterface;

public final class R {
}
