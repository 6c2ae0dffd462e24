/*
 * Event buffer used by the collection handler: an unbounded deque that appends at the tail.
 * DataCollectionSaveImp reads and drains it through getOriginalStorage.
 */
package com.nd.android.smartcan.datacollection;

import com.nd.android.smartcan.datacollection.help.EventInfo;
import com.nd.smartcan.commons.util.looperThread.outInterface.IBuffer;

import java.util.Deque;
import java.util.LinkedList;

/**
 * 缓存类
 */
public class DataCollectionBuffer implements IBuffer<EventInfo> {
    /**
     * Exposed raw by getOriginalStorage; the saver casts it back to a Deque.
     */
    private Deque<EventInfo> mEventInfos = new LinkedList<EventInfo>();

    @Override
    public IBuffer<EventInfo> newEmptyInstance() {
        return new DataCollectionBuffer();
    }

    @Override
    public EventInfo getValue(int index) {
        // Indexed access is unsupported and always yields null.
        return null;
    }

    /**
     * 数据添加
     * @param object
     * @return
     */
    @Override
    public boolean append(EventInfo object) {
        // The lock is on the class, so it is shared by every buffer instance. Only append takes
        // it.
        synchronized (DataCollectionBuffer.class) {
            mEventInfos.addLast(object);
        }
        return true;
    }

    @Override
    public int size() {
        return mEventInfos.size();
    }

    @Override
    public boolean biggerThan(int size) {
        // Strictly greater: with a limit of 60, it turns true only at 61 events.
        return mEventInfos.size() > size;
    }

    @Override
    public boolean clear() {
        mEventInfos.clear();
        return true;
    }

    @Override
    public boolean isEmpty() {
        return mEventInfos.isEmpty();
    }

    @Override
    public Object getOriginalStorage() {
        return mEventInfos;
    }
}
