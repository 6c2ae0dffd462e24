/*
 * Keeps a per-engine list of playable type names, seeded from a built-in default and persisted in
 * SharedPreferences. The constructor loads the stored list and isSupported queries it. excludeType
 * removes a type from that list and saves it, so later instances for the same engine see the
 * shorter list. filterOutType only filters the given video list and leaves stored state alone.
 */
package com.nd.hy.android.video.format;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.model.EngineType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 过滤视频类型等
 */
public class VideoTypeFilter {

    /**
     * Held weakly; saveTypes and loadTypes dereference it, so the Context must still be alive when
     * they run.
     */
    private WeakReference<Context> contextRef;
    private EngineType engineType;
    private final String SUPPORTED_TYPES = "f4v,flv,mp4,mp3";
    private List<String> types;

    public VideoTypeFilter(Context context, EngineType engineType) {
        contextRef = new WeakReference<>(context);
        this.engineType = engineType;
        // Runs in the constructor, so the context must be usable at construction; the stored types
        // replace the defaults whenever the saved string is non-empty.
        types = loadTypes(splitTypes(SUPPORTED_TYPES));
    }

    public boolean isSupported(String type) {
        return containsType(type);
    }

    /**
     * Exact, case-sensitive match against the current list.
     */
    private boolean containsType(String type) {
        for (String t : types) {
            if (t.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * exclude type and filter
     *
     * @param type     type
     * @param videoUrl videoUrl
     * @return video url list
     */
    public List<Video> excludeType(String type, List<Video> videoUrl) {
        // The removal is saved before filtering, so it persists beyond this call even though only
        // the returned list is filtered.
        removeSupportedType(type);
        return filterOutType(type, videoUrl);
    }

    public List<Video> filterOutType(String type, List<Video> videos) {
        List<Video> filteredVideos = new ArrayList<>();
        for (Video video : videos) {
            // Compares by type name and builds a new list; the input list is not modified.
            if (!type.equals(video.getType().getTypeName())) {
                filteredVideos.add(video);
            }
        }
        return filteredVideos;
    }

    private void removeSupportedType(String type) {
        for (String t : types) {
            if (type.equals(t)) {
                // Breaking right after the removal ends the for-each before its iterator is
                // advanced again.
                types.remove(type);
                break;
            }
        }
        // Runs even when the type was absent, rewriting the unchanged list.
        saveTypes();
    }

    private void saveTypes() {
        SharedPreferences sharedPreferences = contextRef.get().getSharedPreferences("video_type_manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getPreferenceKey(), joinTypes(types));
        editor.apply();
    }

    public List<String> loadTypes(List<String> defaultTypes) {
        SharedPreferences sharedPreferences = contextRef.get().getSharedPreferences("video_type_manager", Context.MODE_PRIVATE);
        // An empty stored string, as when nothing was saved, falls back to the defaults; removing
        // every type therefore restores the defaults on the next load.
        String strTypes = sharedPreferences.getString(getPreferenceKey(), "");
        if (TextUtils.isEmpty(strTypes)) {
            VideoLog.logSupportedType(contextRef.get(), SUPPORTED_TYPES);
            return defaultTypes;
        } else {
            VideoLog.logSupportedType(contextRef.get(), strTypes);
            return splitTypes(strTypes);
        }
    }

    private String getPreferenceKey() {
        String preferenceKey;
        // VLC and VLC_NEW share one stored list, while ORIGINAL has its own.
        switch (engineType) {
            case VLC:
            case VLC_NEW:
                preferenceKey = "vlc_type_list";
                break;
            case ORIGINAL:
                preferenceKey = "original_type_list";
                break;
            default:
                preferenceKey = "none";
                break;
        }
        return preferenceKey;
    }

    private String joinTypes(List<String> types) {
        final String TYPE_SEPARATION = ",";
        StringBuilder joinedTypes = new StringBuilder();
        // A separator is added only between items, e.g. [f4v, mp4] becomes f4v,mp4.
        for (int i = 0; i < types.size(); i++) {
            joinedTypes.append(types.get(i));
            if (i < types.size() - 1) {
                joinedTypes.append(TYPE_SEPARATION);
            }
        }
        return joinedTypes.toString();
    }

    private List<String> splitTypes(String supportedTypes) {
        final String TYPE_SEPARATION = ",";
        // String.split drops trailing empty pieces, so a value such as mp4, gives a single item.
        String[] typesArray = supportedTypes.split(TYPE_SEPARATION);
        List<String> types = new ArrayList<>();
        Collections.addAll(types, typesArray);
        return types;
    }
}
