/*
 * Server reply to the state query: a success flag, an error code, a message and the list of
 * monitor types to enable. QueryStateFetcher calls judge() on every reply before emitting it. Any
 * error_code above zero replaces the data with five default types, so consumers get a usable list
 * even when the request failed. getData() and getTypes() never return null; they return fresh
 * empty objects when nothing is set.
 */
package com.nd.pluto.apm.net.resp;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;
import com.torsavio.smartbaseutils.utils.CollectionUtils2;
import com.nd.apm.QCType;

import java.util.ArrayList;
import java.util.List;

public class QueryStateResp extends MarsNetEntity {
    private boolean success;
    private int error_code;
    private String message;
    private MonitorTypes data;

    public
    @NonNull
    MonitorTypes getData() {
        // The fresh object is not stored in the field, so changes a caller makes to it are not
        // kept.
        if (data == null) {
            return new MonitorTypes();
        }
        return data;
    }

    public void setData(MonitorTypes data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isRegistered() {
        // Only 404 counts as unregistered; 0 and any other code, for example 500, report as
        // registered.
        return error_code != 404;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("code = ").append(this.error_code).append(" ; ").append("data = ").append(
                data != null ? data.toString() : "error");
        return sb.toString();
    }

    @JsonIgnore
    public void judge() {
        // 有错误码时使用默认的监控类型
        if (this.error_code > 0) {
            // An error_code of 0 or below keeps the server's data as it is, for example -1 keeps
            // the parsed list.
            MonitorTypes data = new MonitorTypes();
            data.fillDefaultTypes();
            setData(data);
        }
    }

    public static class MonitorTypes {
        private List<String> types = new ArrayList<>();

        public void fillDefaultTypes() {
            // The list is replaced rather than appended to, so calling this twice still gives five
            // entries, not ten.
            types = new ArrayList<>();
            types.add(QCType.BLOCK.getValue());
            types.add(QCType.CRASH.getValue());
            types.add(QCType.LOADCOST.getValue());
            types.add(QCType.NETWORK.getValue());
            types.add(QCType.MEMORYLEAK.getValue());
        }

        public List<String> getTypes() {
            // Covers a null list as well as an empty one, for example when JSON sets types to
            // null.
            if (CollectionUtils2.isEmpty(types)) {
                return new ArrayList<>(0);
            }

            return types;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            for (String t : types) {
                // Each entry is followed by a comma, so ["a","b"] prints as "a,b," and an empty
                // list prints as an empty string.
                sb.append(t).append(",");
            }
            return sb.toString();
        }
    }
}
