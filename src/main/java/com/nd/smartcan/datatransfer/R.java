package com.nd.smartcan.datatransfer;

public final class R {
}
