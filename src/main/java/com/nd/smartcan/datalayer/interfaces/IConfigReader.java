package com.nd.smartcan.datalayer.interfaces;

/** Reads ${Config:filter.key} values for data layer URLs. */
public interface IConfigReader {
    String getConfig(String filter, String key, String defValue);
}
