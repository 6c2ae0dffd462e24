package com.nd.cloudatlas.storage;

import java.util.List;

import com.nd.cloudatlas.data.vtrack.VTrackEvent;

/**
 * VTrack data store
 */
public interface VTrackStore {

    /**
     * query vTrack data count
     *
     * @return vTrack data count
     */
    int countAll();

    /**
     * query vtrack`s all data
     *
     * @return vtrack`s all data
     */
    List<VTrackEvent> queryEvents();

    /**
     * delete data by list data
     * @param events list data
     * @return delete count
     */
    int deleteEvents(List<VTrackEvent> events);

    int insertEvents(List<VTrackEvent> events);

    int deleteAll();
}
