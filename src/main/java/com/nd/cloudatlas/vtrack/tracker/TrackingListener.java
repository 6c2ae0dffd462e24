/*
 * Abstract TrackListener that holds a list of ViewEventData and its own EventDispatcher; dispatch
 * hands the view, that list and this listener to the dispatcher, while subclasses supply the event
 * name and the onTracked reaction.
 */
package com.nd.cloudatlas.vtrack.tracker;

import android.view.View;

import com.nd.cloudatlas.data.vtrack.ViewEventData;
import com.nd.cloudatlas.vtrack.EventDispatcher;
import com.nd.cloudatlas.vtrack.TrackListener;

import java.util.List;

public abstract class TrackingListener implements TrackListener {

    private final List<ViewEventData> dataList;
    private final EventDispatcher dispatcher;

    protected TrackingListener(List<ViewEventData> dataList) {
        this.dataList = dataList;
        dispatcher = new EventDispatcher();
    }

    @Override
    public abstract String getEventName();

    @Override
    public abstract void onTracked();

    @Override
    public void dispatch(View v) {
        dispatcher.dispatch(v, dataList, this);
    }

}
