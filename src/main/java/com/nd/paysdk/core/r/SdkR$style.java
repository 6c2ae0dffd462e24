/*
 * Style id holder, zero until SdkR.init resolves it by name.
 */
package com.nd.paysdk.core.r;

public final class SdkR$style {
    public static int nd_pay_progress_bar = 0;
}
