package com.nd.cloudatlas.net;

import com.nd.cloudatlas.data.CollectedData;
import com.nd.cloudatlas.data.ServerConfig;
import com.nd.cloudatlas.data.vtrack.VTrackEvent;

import java.util.List;

/**
 * The collector's server calls; each returns null or false on failure.
 */
public interface ServerClient {
    ServerConfig fetchServerConfig();

    boolean uploadData(CollectedData data);

    boolean uploadSnapshot(String snapshot);

    String fetchVisualConfig();

    List<VTrackEvent> fetchBindEvents(String packageName, String versionName);

    String uploadFile(String filePath);
}
