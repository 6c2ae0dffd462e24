package com.nd.cloudatlas.storage;

/**
 * Small persisted texts of the collector: the running session, the server config and the visual
 * tracking config.
 */
public interface LocalStorage {
    String getSessionJson();

    void saveSessionJson(String json);

    void clearSessionJson();

    String getServerConfigJson();

    void saveServerConfigJson(String json);

    void clearServerConfigJson();

    String getVisualConfigJson();

    void saveVisualConfigJson(String json);

    void clearVisualConfigJson();

    /** Removes every stored text except those three. */
    void clearOthers();
}
