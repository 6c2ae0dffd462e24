package com.nd.smartcan.frameimp.dao;

/** Turns data (JSON text, maps, lists, beans) into a string for DataRetrieveUtils. */
public interface IDataRetrieveUtils {
    String objectToString(Object data);
}
