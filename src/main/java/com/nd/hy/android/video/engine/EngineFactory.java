package com.nd.hy.android.video.engine;

import com.nd.hy.android.video.engine.model.EngineType;

/**
 * The video engine in use. Minimal (written by r1 for the course download's file filter; video
 * belongs to r2): only the engine type, the Android MediaPlayer (ORIGINAL) unless set.
 */
public class EngineFactory {

    private static EngineType engineType = EngineType.ORIGINAL;

    public static EngineType getEngineType() {
        return engineType;
    }

    public static void setEngineType(EngineType type) {
        engineType = type;
    }
}
