/*
 * Describes one unit of work for RequestManager: a process-unique id, the handler class kept by
 * name, a cancelable flag and a Bundle of typed parameters filled through chained put calls.
 * Equality and hash use only the id, so a copy restored from a Parcel matches the original in
 * RequestManager's maps.
 */
package com.nd.hy.android.hermes.frame.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一个提交给 RequestManager 的请求：处理器类型 + 参数；以唯一 id 判等，可存入 Bundle
 */
public final class Request implements Parcelable {

    /**
     * Shared by all requests in the process; incrementAndGet makes the first id 1 and keeps ids
     * distinct across threads.
     */
    private static final AtomicInteger ID_COUNTER = new AtomicInteger();

    private final int id;
    private final String handlerClassName;
    private boolean cancelable = true;
    private final Bundle params;

    public Request(Class<? extends RequestHandler> handlerClass) {
        this.id = ID_COUNTER.incrementAndGet();
        // Stored as a name rather than a Class so it can be written to a Parcel; getHandlerClass
        // resolves it again.
        this.handlerClassName = handlerClass.getName();
        this.params = new Bundle();
    }

    private Request(Parcel in) {
        id = in.readInt();
        handlerClassName = in.readString();
        cancelable = in.readInt() != 0;
        // Uses this class's loader so Serializable parameter values of app classes can be read
        // back.
        params = in.readBundle(getClass().getClassLoader());
    }

    public int getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends RequestHandler> getHandlerClass() throws ClassNotFoundException {
        // Resolves the stored name with Class.forName on every call and throws
        // ClassNotFoundException when it cannot be loaded.
        return (Class<? extends RequestHandler>) Class.forName(handlerClassName);
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public Request put(String key, int value) {
        params.putInt(key, value);
        return this;
    }

    public Request put(String key, boolean value) {
        params.putBoolean(key, value);
        return this;
    }

    public Request put(String key, String value) {
        params.putString(key, value);
        return this;
    }

    public Request put(String key, Serializable value) {
        params.putSerializable(key, value);
        return this;
    }

    public Request put(String key, long value) {
        params.putLong(key, value);
        return this;
    }

    /**
     * Stored with putInt, so the value is read back with getInt; there is no byte getter.
     */
    public Request put(String key, byte value) {
        params.putInt(key, value);
        return this;
    }

    public Request put(String key, float value) {
        params.putFloat(key, value);
        return this;
    }

    public Request put(String key, short value) {
        params.putShort(key, value);
        return this;
    }

    public Request put(String key, double value) {
        params.putDouble(key, value);
        return this;
    }

    public Request put(String key, char value) {
        params.putChar(key, value);
        return this;
    }

    /**
     * Like the other getters, this returns the Bundle default (zero, false or null) when the key
     * is absent or holds another type.
     */
    public int getInt(String key) {
        return params.getInt(key);
    }

    public String getString(String key) {
        return params.getString(key);
    }

    public boolean getBoolean(String key) {
        return params.getBoolean(key);
    }

    public char getChar(String key) {
        return params.getChar(key);
    }

    public Serializable getSerializable(String key) {
        return params.getSerializable(key);
    }

    public long getLong(String key) {
        return params.getLong(key);
    }

    public float getFloat(String key) {
        return params.getFloat(key);
    }

    public short getShort(String key) {
        return params.getShort(key);
    }

    public double getDouble(String key) {
        return params.getDouble(key);
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts: params and the cancelable flag are ignored, so two requests built
        // with identical parameters are still different.
        return o instanceof Request && ((Request) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Request{" + id + ", " + handlerClassName + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the order of reads in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(handlerClassName);
        // The flag travels as an int, 1 for true and 0 for false.
        dest.writeInt(cancelable ? 1 : 0);
        dest.writeBundle(params);
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
