/*
 * Drawable id holder, zero until SdkR.init resolves it by name.
 */
package com.nd.paysdk.core.r;

@SuppressWarnings("WeakerAccess")
public final class SdkR$drawable {
    public static int nd_pay_progress_large = 0;
}
