/*
 * Plain serializable holder for one paper record: an int id, an int mode, a TimeHandler, an int
 * position and a string named timeHandlerCache, each exposed through a getter and setter.
 */
package com.up91.android.exercise.service.model.paper;

import com.up91.android.exercise.service.model.TimeHandler;

import java.io.Serializable;

/***
 *PaperRecord 基本数据：id、模式、计时器等
 *     
 */
public class PaperRecord implements Serializable {

    private int paperRecordId;

    private int mode;

    /**
     * Java serialization writes this field with the rest of the record, so a non-null TimeHandler
     * has to be Serializable as well or writing the record fails.
     */
    private TimeHandler timeHandler;

    private int position;

	private String timeHandlerCache;

    public int getPaperRecordId() {
        return paperRecordId;
    }
    public void setPaperRecordId(int paperRecordId) {
        this.paperRecordId = paperRecordId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public TimeHandler getTimeHandler() {
        return timeHandler;
    }

    public void setTimeHandler(TimeHandler timeHandler) {
        this.timeHandler = timeHandler;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public void saveToDb(){

    }

    public static PaperRecord loadFromDb(int id) {
        return null;
    }

    public String getTimeHandlerCache() {
        return timeHandlerCache;
    }

    public void setTimeHandlerCache(String timeHandlerCache) {
        this.timeHandlerCache = timeHandlerCache;
    }
}
