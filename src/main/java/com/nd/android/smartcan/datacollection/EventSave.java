package com.nd.android.smartcan.datacollection;

import com.nd.android.smartcan.datacollection.help.EventInfo;

import java.util.Deque;

/** Stores a batch of collected events (taking them off the deque). */
public interface EventSave {
    void save(Deque<EventInfo> deque);
}
