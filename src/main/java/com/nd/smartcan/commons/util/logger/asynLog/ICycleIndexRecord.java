package com.nd.smartcan.commons.util.logger.asynLog;

/** Keeps which of the rotating log files is current and how much of it is written. */
public interface ICycleIndexRecord {
    void addCycleIndex(int addValue);

    int getCycleIndex();

    void setExistFileLength(long length);
}
