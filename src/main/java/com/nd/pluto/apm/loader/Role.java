package com.nd.pluto.apm.loader;

/**
 * Who started or stopped a loader: the app's user call or the server state (system). A stop by a
 * role of lower value than the loader's current one is ignored.
 */
public enum Role {
    NONE(0), USER(1), SYSTEM(2);

    private final int value;

    Role(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
