/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves. Only what the project
 * calls, doing the real work over Android SQLite: tables made from the annotations, save, delete,
 * select all, transactions.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class FlowManager {
    private static Context context;

    private static final Map<String, DatabaseDefinition> DATABASES = new HashMap<>();

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig config) {
        context = config.getContext();
        DATABASES.clear();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return context;
    }

    /**
     * The database of that name (the name in a model's @Database), opened on first use.
     */
    public static synchronized DatabaseDefinition getDatabase(String name) {
        DatabaseDefinition definition = DATABASES.get(name);
        if (definition == null) {
            definition = new DatabaseDefinition(getContext(), name, 1);
            DATABASES.put(name, definition);
        }
        return definition;
    }

}
