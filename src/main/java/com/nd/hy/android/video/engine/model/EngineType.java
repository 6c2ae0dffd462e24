/*
 * Lists the player engine kinds; getName reports both VLC kinds as "vlc", ORIGINAL as "original"
 * and NONE as "none".
 */
package com.nd.hy.android.video.engine.model;

public enum EngineType {
    VLC,
    VLC_NEW,
    ORIGINAL,
    NONE;

    public String getName() {
        String value = "none";
        switch (this) {
            case VLC:
            case VLC_NEW:
                value = "vlc";
                break;
            case ORIGINAL:
                value = "original";
                break;
        }
        return value;
    }
}
