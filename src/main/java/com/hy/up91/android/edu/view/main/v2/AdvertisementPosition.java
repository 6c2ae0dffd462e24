package com.hy.up91.android.edu.view.main.v2;

/**
 * The ad positions of the home page: the first is the full-width banner at the top, the second a
 * compact banner below the entries (HomeEntryUtils.bindAdvertisement).
 */
public final class AdvertisementPosition {
    public static final int[] POSITIONS = {2, 7};

    private AdvertisementPosition() {
    }
}
