package com.nd.smartcan.core.restful;

/** Turns a response's JSON into the caller's object and objects into JSON. */
public interface IJsonConverter {
    String toJson(Object obj);

    Object toObject(String strJson);
}
