/*
 * Hands out the playback engine: createEngine always builds an MPEngine and calls create() on it
 * before returning, whatever engineType holds. getEngineType and getEngine both return that same
 * static field, which starts as ORIGINAL.
 */
package com.nd.hy.android.video.engine;

import android.content.Context;

import com.nd.hy.android.video.engine.model.EngineType;
import com.nd.hy.android.video.engine.mp.MPEngine;

/**
 * Chooses the playback engine. Only the system MediaPlayer engine (ORIGINAL) is built in.
 */
public final class EngineFactory {

    private static EngineType engineType = EngineType.ORIGINAL;

    private EngineFactory() {
    }

    public static EngineType getEngineType() {
        return engineType;
    }

    public static EngineType getEngine() {
        return engineType;
    }

    public static BaseVideoEngine createEngine(Context context) {
        BaseVideoEngine engine = new MPEngine(context);
        engine.create();
        return engine;
    }
}
