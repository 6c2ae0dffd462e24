/*
 * Resource ids filled by SdkR.init; each stays 0 until that call.
 */
package com.nd.paysdk.resources;

public final class StringIds {

    public static int initFailedResId;

    public static int networkErrorResId;

    public static int chargeDataInvalidResId;
}
