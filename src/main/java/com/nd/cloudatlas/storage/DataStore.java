package com.nd.cloudatlas.storage;

import com.nd.cloudatlas.data.BaseRecord;
import com.nd.cloudatlas.data.CollectedData;
import com.nd.cloudatlas.data.ErrorInfo;
import com.nd.cloudatlas.data.Event;
import com.nd.cloudatlas.data.Session;

/**
 * Data Store for cloud atlas data
 */
public interface DataStore {

    /**
     * Save (insert) the session data to data store.
     *
     * @param session the session data
     * @return the id in the data store, negative for failure
     */
    long insertSession(Session session);

    /**
     * Save (insert) the event data to data store.
     *
     * @param event the event to report
     * @return the id in the data store, negative for failure
     */
    long insertEvent(Event event);

    /**
     * Save (insert) the error data to data store.
     *
     * @param error the error to report
     * @return the id in the data store, negative for failure
     */
    long insertError(ErrorInfo error);

    /**
     * Save (insert) the sdk`s base record to data store.
     *
     * @param baseRecord sdk`s base record
     * @return the id in the data store, negative for failure
     */
    long insertDevice(BaseRecord baseRecord);

    /**
     * delete the stored rows of all session, event, error and baseRecord data contained in collectedData.
     *
     * @param collectedData data whose rows are deleted
     * @return deleted row count
     */
    int deleteAll(CollectedData collectedData);

    /**
     * query session、event、error、baseRecord data to CollectedData object
     *
     * @return query data
     */
    CollectedData queryAll();


    /**
     * return session、event、error、baseRecord count
     *
     * @return query data count
     */
    int countAll();
}
