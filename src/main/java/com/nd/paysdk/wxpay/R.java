package com.nd.paysdk.wxpay;

public final class R {}
