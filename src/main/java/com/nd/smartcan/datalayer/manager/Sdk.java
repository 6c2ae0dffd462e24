package com.nd.smartcan.datalayer.manager;

/** A module registered with the SDK manager by name. */
public interface Sdk {
}
