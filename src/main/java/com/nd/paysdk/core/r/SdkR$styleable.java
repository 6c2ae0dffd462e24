/*
 * Holds an id of resource type style, which SdkR.init fills by name.
 */
package com.nd.paysdk.core.r;

@SuppressWarnings("WeakerAccess")
public final class SdkR$styleable {
    public static int nd_pay_dialog_default;
}
