package com.nd.cloudatlas.vtrack;

import android.view.View;
import android.widget.TextView;

import com.nd.cloudatlas.CloudAtlas;
import com.nd.cloudatlas.data.vtrack.ViewEventData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends a tracked view's event with its values: each value is the text of the view that its path
 * names on the same screen; then tells the listener.
 */
public class EventDispatcher {

    public void dispatch(View v, List<ViewEventData> dataList, TrackListener listener) {
        Map<String, String> params = new HashMap<>();
        if (dataList != null && v != null) {
            View root = v.getRootView();
            for (ViewEventData data : dataList) {
                if (data == null || data.getName() == null || data.getPath() == null) {
                    continue;
                }
                int id = v.getResources().getIdentifier(data.getPath(), "id", v.getContext().getPackageName());
                View target = id == 0 ? null : root.findViewById(id);
                if (target instanceof TextView) {
                    params.put(data.getName(), String.valueOf(((TextView) target).getText()));
                }
            }
        }
        CloudAtlas.trackEvent(listener.getEventName(), params);
        listener.onTracked();
    }
}
