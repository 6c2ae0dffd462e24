/*
 * Holds per-id state for a video with an attached document: the active flag, the document, the
 * display mode and an enabled flag. It forwards page navigation to the reader of the DocPlugin
 * stored as "@+id/video_doc" in the plugin container with the same id. Instances live in a static
 * map; Builder.build adds them and release removes them. getInstance falls back to the last built
 * id.
 */
package com.nd.hy.android.video.doc;

import com.nd.hy.android.plugin.frame.PluginContainer;
import com.nd.hy.android.plugin.frame.core.PluginManager;
import com.nd.hy.android.plugin.frame.core.PluginRegistry;
import com.nd.hy.android.reader.Reader;
import com.nd.hy.android.reader.ReaderDelegate;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.video.doc.model.VideoDisplayMode;
import com.nd.hy.android.video.doc.plugins.video.DocPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 教育视频幕集合管理类
 * </p>
 */
public class DocVideoController {

    private static Map<String, DocVideoController> instances = new HashMap<>();
    private boolean docActive = false;
    private Document document;


    private VideoDisplayMode displayMode = VideoDisplayMode.VIDEO;
    private boolean enabled = true;
    private String  id;

    public static class Builder {
        private String docId;

        public Builder(String docId) {
            this.docId = docId;
        }

        /**
         * Replaces any existing controller for docId with a new one, and makes docId the fallback
         * key for getInstance.
         */
        public DocVideoController build() {
            currentId = docId;
            instances.put(docId, new DocVideoController(docId));
            return instances.get(docId);
        }
    }

    private static String currentId;
    public static DocVideoController getInstance(String docId) {
        // If docId was never built or was released, this returns the controller of the last built
        // id. That is null when that controller was released too.
        return instances.containsKey(docId) ? instances.get(docId) : instances.get(currentId);
    }

    private DocVideoController(String id) {
        this.id = id;
    }

    /**
     * Throws NullPointerException when no container exists for id. Returns null when no plugin has
     * that id, and throws ClassCastException when the plugin found is not a DocPlugin.
     */
    public DocPlugin getDocPlugin() {
        PluginContainer pluginContainer = PluginManager.getInstance().getContainer(id);
        PluginRegistry registry = pluginContainer.getRegistry();
        return (DocPlugin) registry.getPlugin("@+id/video_doc");
    }

    public boolean getDocActive() {
        return docActive;
    }

    public void setDocActive(boolean docActive) {
        this.docActive = docActive;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }


    /**
     * Returns the reader's getPageCount value, or 0 without a reader. getInstance(id) resolves to
     * this instance while it is still in the map.
     */
    public int getPlaybackPosition() {
        Reader readerPlayer = getInstance(id).getDocPlugin().getReaderPlayer();
        return readerPlayer != null ? readerPlayer.getPageCount() : 0;
    }

    /**
     * The argument goes to gotoPage as a page number; with no reader, nothing happens.
     */
    public void seekTo(int msec) {
        Reader readerPlayer = getInstance(id).getDocPlugin().getReaderPlayer();
        if (readerPlayer != null) {
            readerPlayer.gotoPage(msec);
        }

    }

    /**
     * Returns the reader's getPageNumber value, or 0 when there is no reader.
     */
    public int getDuration() {
        Reader readerPlayer = getInstance(id).getDocPlugin().getReaderPlayer();
        return readerPlayer != null ? readerPlayer.getPageNumber() : 0;
    }

    public VideoDisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(VideoDisplayMode displayMode) {
        this.displayMode = displayMode;
    }


    /**
     * The active flag and VIDEO_AND_DOC mode are set before the plugin opens, so both already hold
     * while open runs.
     */
    public void open2(ReaderDelegate videoContext) {
        setDocActive(true);
        displayMode = VideoDisplayMode.VIDEO_AND_DOC;
        getDocPlugin().open(videoContext);
    }


    /**
     * Only removes the map entry and leaves currentId unchanged, so fallback lookups may still
     * target this id and get null.
     */
    public void release() {
        instances.remove(id);
    }

    public long getPluginTime() {
        return getDocPlugin().getTime();
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
