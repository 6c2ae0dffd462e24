package com.nd.cloudatlas.vtrack;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.cloudatlas.CloudAtlas;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks a view as the event of the given id, with the view's text (and, when asked, the texts of
 * its children) as the event's "text" value.
 */
public class ViewTracker {

    public void track(View view, String eventId, boolean includeChildren) {
        if (view == null || eventId == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        collect(view, includeChildren, text);
        Map<String, String> params = new HashMap<>();
        params.put("text", text.toString());
        CloudAtlas.trackEvent(eventId, params);
    }

    private void collect(View view, boolean includeChildren, StringBuilder text) {
        if (view instanceof TextView) {
            if (text.length() > 0) text.append(' ');
            text.append(((TextView) view).getText());
        } else if (includeChildren && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), true, text);
            }
        }
    }
}
