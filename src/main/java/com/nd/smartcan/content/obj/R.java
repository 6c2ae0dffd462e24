package com.nd.smartcan.content.obj;

public final class R {
}
