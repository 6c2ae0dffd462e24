/*
 * An ORM row in table CsLogTable that holds one collected event: its trace name, event name, type,
 * extra info, timestamp and ua. toString renders the event as a JSON-like object. The extra info
 * is placed raw under log_info, beside a quoted one-line header.
 */
package com.nd.smartcan.content.base.event;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.nd.smartcan.commons.util.helper.DateUtil;

@DatabaseTable(tableName = "CsLogTable")
public final class EventBean {
    /**
     * The ORM generates the id on insert, so it stays null on a new bean. getSaveId unboxes it, so
     * read it only after the row has been stored or loaded.
     */
    @DatabaseField(generatedId = true)
    private Integer saveId;//唯一标识id
    @DatabaseField
    private String traceName;//trace_name
    @DatabaseField
    private String eventName;//event_name
    @DatabaseField
    private String type;//type
    @DatabaseField
    private String extendInfo;//包含info
    @DatabaseField
    private long currentTimeMillis;
    @DatabaseField
    private String ua;

    public int getSaveId() {
        return saveId;
    }

    public void setSaveId(int saveId) {
        this.saveId = saveId;
    }

    public String getTraceName() {
        return traceName;
    }

    public void setTraceName(String traceName) {
        this.traceName = traceName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public void setCurrentTimeMillis(long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    @Override
    public String toString() {
        // For traceName "t", eventName "e" and type "x", the header is a quoted string of the
        // formatted time, the raw millis, then "[t-e] [x]". ua is not part of the output.
        String logHeader = String.format("\"%s %d [%s-%s] [%s]\""
                , DateUtil.getDateFormatString(currentTimeMillis, "yyyy-MM-dd HH:mm:ss:SSSZ")
                ,currentTimeMillis
                , traceName, eventName, type);
        return "{\"log_info\":"+extendInfo + ",\"log_header\":" + logHeader + "}";
    }
}
