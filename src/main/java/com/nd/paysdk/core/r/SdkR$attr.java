/*
 * Declares no fields, and SdkR.init resolves no attribute ids.
 */
package com.nd.paysdk.core.r;

@SuppressWarnings("WeakerAccess")
public final class SdkR$attr {
}
