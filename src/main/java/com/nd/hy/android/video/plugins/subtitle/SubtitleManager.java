/*
 * Keeps one subtitle manager per key in a static map until release drops it. setSubtitleProvider
 * asks the provider for tracks and selects the first; select starts a background thread that reads
 * the track as UTF-8 text, parses it as SRT and publishes the cues only if that track is still the
 * selected one. getText then scans the published cues for the time being played.
 */
package com.nd.hy.android.video.plugins.subtitle;

import android.content.Context;

import com.nd.hy.android.commons.util.ExceptionLogger;
import com.nd.hy.android.video.core.model.Subtitle;
import com.nd.hy.android.video.plugins.subtitle.model.SubtitleCue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The subtitles of one player (by its key): the provider gives the tracks, the first one is read
 * (SRT, from a URL or a local file) off the main thread, and getText gives the cue at a time.
 */
public class SubtitleManager {

    private static final Map<String, SubtitleManager> instances = new HashMap<>();

    /**
     * Creates a manager on first use; after release the same key gets a fresh, empty manager on
     * the next call.
     */
    public static synchronized SubtitleManager getInstance(String key) {
        SubtitleManager manager = instances.get(key);
        if (manager == null) {
            manager = new SubtitleManager();
            instances.put(key, manager);
        }
        return manager;
    }

    public static synchronized void release(String key) {
        instances.remove(key);
    }

    private List<Subtitle> subtitles = new ArrayList<>();
    /**
     * Volatile so cues published by the loader thread are seen by the thread calling getText; the
     * loader replaces the list whole rather than changing it.
     */
    private volatile List<SubtitleCue> cues = Collections.emptyList();
    /**
     * The most recently chosen track, guarded by this; compared by identity so a slower earlier
     * load can't overwrite a newer choice.
     */
    private Subtitle selected;

    public void setSubtitleProvider(Context context, SubtitleProvider provider) {
        provider.provideSubtitles(new SubtitleProvider.Callback() {
            @Override
            public void onSubtitlesLoaded(List<Subtitle> list) {
                // The list is copied; when it is empty no track is selected and the current cues
                // stay as they were.
                subtitles = new ArrayList<>(list);
                if (!subtitles.isEmpty()) {
                    select(subtitles.get(0));
                }
            }
        });
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    /** Reads the track in the background; its cues replace the current ones. */
    public void select(final Subtitle subtitle) {
        synchronized (this) {
            selected = subtitle;
        }
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the calling thread; a read or parse failure, including a null URL,
                    // is logged below and leaves the earlier cues in place.
                    List<SubtitleCue> parsed = SubtitleParser.parseSrt(read(subtitle.getUrl()));
                    synchronized (SubtitleManager.this) {
                        // Example: select A, then B; if A's load finishes after B was chosen, A's
                        // cues are dropped because selected is now B.
                        if (selected == subtitle) {
                            cues = parsed;
                        }
                    }
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        }, "subtitle-loader");
        loader.start();
    }

    public void setCues(List<SubtitleCue> cues) {
        this.cues = cues;
    }

    public List<SubtitleCue> getCues() {
        return cues;
    }

    /** The text shown at the time (ms), or null between cues. */
    public String getText(long timeMs) {
        // Linear scan in list order with both ends inclusive, so at a shared boundary the earlier
        // cue wins: cues 1000–2000 and 2000–3000 give the first text at 2000.
        for (SubtitleCue cue : cues) {
            if (timeMs >= cue.getStartTime() && timeMs <= cue.getEndTime()) {
                return cue.getText();
            }
        }
        return null;
    }

    private static String read(String url) throws Exception {
        InputStream in = url.startsWith("http://") || url.startsWith("https://")
                ? new URL(url).openStream()
                : new FileInputStream(new File(url.replace("file://", "")));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The whole body is decoded at once, so a multibyte UTF-8 character split across two
            // reads stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
