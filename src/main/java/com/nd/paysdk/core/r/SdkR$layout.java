/*
 * Layout id holder, zero until SdkR.init resolves it by name.
 */
package com.nd.paysdk.core.r;

@SuppressWarnings("WeakerAccess")
public final class SdkR$layout {
    public static int nd_pay_web_dialog = 0;
}
