package com.nd.hy.android.reader.core;

import com.nd.hy.android.reader.core.model.Document;

import java.util.HashMap;
import java.util.Map;

/**
 * Reader-level actions of one reader (by host id), told to its plugins through the
 * ReaderEventDispatcher.
 */
public class ReaderCore {

    private static final Map<String, ReaderCore> instances = new HashMap<>();

    public static synchronized ReaderCore getInstance(String appId) {
        ReaderCore core = instances.get(appId);
        if (core == null) {
            core = new ReaderCore(appId);
            instances.put(appId, core);
        }
        return core;
    }

    private final String appId;

    private ReaderCore(String appId) {
        this.appId = appId;
    }

    /**
     * A renderer has its view for the document: the plugins hear that the document is open.
     * Nothing happens while no document has loaded.
     */
    public void openDocument(Document document) {
        ReaderEventDispatcher dispatcher = ReaderEventDispatcher.get(appId);
        if (document == null || dispatcher == null) {
            return;
        }
        dispatcher.onAfterDocOpen(document);
    }

    public void onToolBarActionStart() {
        ReaderEventDispatcher.get(appId).onToolBarActionStart();
    }

    public void onToolBarActionEnd() {
        ReaderEventDispatcher.get(appId).onToolBarActionEnd();
    }
}
