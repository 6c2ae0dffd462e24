/*
 * Declares no fields, because ChannelConfigLoader looks up its raw resources by name itself.
 */
package com.nd.paysdk.core.r;

public final class SdkR$raw {
}
