/*
 * Marker interface with no members, implemented by Skin.
 */
package com.nd.android.skin.observer;

public interface SkinAware {
}
