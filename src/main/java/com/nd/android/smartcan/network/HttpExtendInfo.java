package com.nd.android.smartcan.network;

/** Which HTTP engine configuration and scene a request uses. */
public class HttpExtendInfo {
    private final String engineId;
    private final String scene;

    public HttpExtendInfo(String engineId, String scene) {
        this.engineId = engineId;
        this.scene = scene;
    }

    public String getEngineId() {
        return engineId;
    }

    public String getScene() {
        return scene;
    }
}
