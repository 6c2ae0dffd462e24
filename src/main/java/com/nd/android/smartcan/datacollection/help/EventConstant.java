package com.nd.android.smartcan.datacollection.help;

/** Names of the data collection thread and store. */
public final class EventConstant {
    public static final String NAME_DATA_COLLECTION_THREAD = "SmartcanDataCollectionThread";
    public static final String NAME_DATA_COLLECTION = "smartcan_data_collection";

    private EventConstant() {
    }
}
