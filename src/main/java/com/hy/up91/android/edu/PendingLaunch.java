package com.hy.up91.android.edu;

import android.net.Uri;

import java.util.List;

/**
 * A link target that waits for the home screen to open it: an app link (from a web page or a
 * scanned code) such as {@code oia.studyhub.example/applink/course/123}. The kind in the path
 * gives the launch type the home screen switches on: "special" (a course inside a special) 0,
 * "course" 1, "book" 2, "question" 3; the segment after it is the id.
 */
public class PendingLaunch {

    public static final int TYPE_SPECIAL_COURSE = 0;
    public static final int TYPE_COURSE = 1;
    public static final int TYPE_BOOK = 2;
    public static final int TYPE_QUESTION = 3;

    private static final String[] KINDS = {"special", "course", "book", "question"};

    private static final PendingLaunch INSTANCE = new PendingLaunch();

    public static PendingLaunch getInstance() {
        return INSTANCE;
    }

    private int launchType = -1;
    private String launchId;

    private PendingLaunch() {
    }

    /**
     * Takes the target from a link; a link without a known kind leaves nothing pending.
     */
    public void setLaunchUri(Uri uri) {
        clear();
        if (uri == null) {
            return;
        }
        // "oia.studyhub.example/applink/course/1" parses as a relative path; take its segments.
        List<String> segments = uri.getPathSegments();
        for (int i = 0; i < segments.size() - 1; i++) {
            for (int type = 0; type < KINDS.length; type++) {
                if (KINDS[type].equals(segments.get(i))) {
                    launchType = type;
                    launchId = segments.get(i + 1);
                    return;
                }
            }
        }
    }

    public boolean hasPendingLaunch() {
        return launchType >= 0;
    }

    public int getLaunchType() {
        return launchType;
    }

    public String getLaunchId() {
        return launchId;
    }

    public void clear() {
        launchType = -1;
        launchId = null;
    }
}
