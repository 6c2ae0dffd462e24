package com.nd.paysdk.outer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean ENCRYPT_MODE = false;
    public static final boolean IGNORE_REINFORCE = false;
    // Placeholder key
    public static final byte[] DES_KEY = new byte[24];
    public static final String APPLICATION_ID = "com.nd.paysdk.outer";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 301;
    public static final String VERSION_NAME = "3.0.1";
    public static final String SDK_VERSION = "3.0.1.190710";
    public static final String FLAVOR = "";
}
